package res;

import com.belritro.recipe.R;

/**
 * Layouts of the image viewer: the screen and one pager page.
 */
public final class LayoutIds {
    public static final int activity_image_watch = R.layout.activity_image_watch;
    public static final int imageItem = R.layout.image_watch_item;

    private LayoutIds() {
    }
}
