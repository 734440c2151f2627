/*
 * Checks CategoryDao against the category database shipped with the app. It covers the level-1 and
 * level-0 lists in sort order, the children of several parents, single-row fields, and empty
 * results for an unused level and a leaf. The second test plants an empty category.db in the files
 * directory and still expects the full shipped data.
 */
package database;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import model.Category;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class CategoryDaoTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Joins names with commas so that a whole ordered list is compared in one assertion; an empty
     * list gives an empty string.
     */
    private static String names(List<Category> categories) {
        return categories.stream().map(c -> c.name).collect(Collectors.joining(","));
    }

    @Test
    public void levelsAndChildrenComeFromTheShippedDatabaseInSortOrder() {
        CategoryDao dao = new CategoryDao(context);
        assertEquals("菜式,三餐,食材,烘焙,人群,养生,节日,口味,饮品,菜系,工艺", names(dao.getCategoriesByLevel(1)));
        List<Category> hot = dao.getCategoriesByLevel(0);
        assertEquals("最新,最热,家常菜,下饭菜,宴客菜,素食,减肥餐,快手菜", names(hot));
        // Index 7 is the last of the eight level-0 entries, and its sort value 8 matches that
        // position.
        Category quick = hot.get(7);
        assertEquals(301, quick.cid);
        assertEquals(3, quick.type);
        assertEquals(8, quick.sort);
        assertEquals(0, dao.getCategoriesByLevel(9).size());

        List<Category> dishes = dao.getCategoriesByParent(9);
        assertEquals("热菜,凉菜,汤羹,主食,小吃,甜品", names(dishes));
        assertEquals(20, dishes.get(0).id);
        assertEquals(111, dishes.get(0).cid);
        assertEquals(2, dishes.get(0).level);
        assertEquals(9, dishes.get(0).parentid);
        assertEquals("荤菜,素菜", names(dao.getCategoriesByParent(11)));
        assertEquals("畜肉,禽蛋,水产", names(dao.getCategoriesByParent(59)));
        assertEquals("猪肉,排骨,牛肉,羊肉", names(dao.getCategoriesByParent(60)));
        // Parent 61 has no children, so the query returns an empty list rather than null.
        assertEquals(0, dao.getCategoriesByParent(61).size());
    }

    @Test
    public void anUnmarkedCopyIsReplacedByTheShippedDatabase() {
        File db = new File(context.getFilesDir(), "category.db");
        // Creates a valid SQLite file with no tables in it, which is the unmarked copy the DAO
        // must replace.
        SQLiteDatabase.openOrCreateDatabase(db, null).close();
        // The counts 11 and 6 match the lists in the first test, so the whole shipped data is
        // back.
        assertEquals(11, new CategoryDao(context).getCategoriesByLevel(1).size());
        assertEquals(6, new CategoryDao(context).getCategoriesByParent(9).size());
    }
}
