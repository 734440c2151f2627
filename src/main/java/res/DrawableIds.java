package res;

import com.belritro.recipe.R;

/**
 * Page indicator dots of the image viewer.
 */
public final class DrawableIds {
    public static final int dot_selected = R.drawable.dot_selected;
    public static final int dot_normal = R.drawable.dot_normal;

    private DrawableIds() {
    }
}
