/*
 * Holds one row of the category table, filled column by column by CategoryDao.
 */
package model;

public class Category {
    public int id;
    public int cid;
    public String name;
    public int level;
    public int parentid;
    public int type;
    public int sort;

    @Override
    public String toString() {
        return "id = " + id + " cid = " + cid + " parentid = " + parentid + " name = " + name;
    }
}
