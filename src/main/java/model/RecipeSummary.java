/*
 * Serializable holder for a recipe's summary fields, all strings except the two ints displayW and
 * displayH.
 */
package model;

import java.io.Serializable;

public class RecipeSummary implements Serializable{
    public String id;
    public String title;
    public String cover;
    public String message;
    public String mscover;
    public String fcover;
    public String username;
    public String uid;
    public String tips;
    public String mainingredient;
    public int displayW;
    public int displayH;
}
