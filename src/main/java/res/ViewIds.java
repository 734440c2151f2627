package res;

import com.belritro.recipe.R;

/**
 * View ids used by the image viewer. imageView and progressBar are the names ImageViewPager uses
 * for the same views ImageWatchActivity reaches as image_view and progress_layout.
 */
public final class ViewIds {
    public static final int view_pager = R.id.view_pager;
    public static final int indicator_layout = R.id.indicator_layout;
    public static final int image_view = R.id.image_view;
    public static final int progress_layout = R.id.progress_layout;
    public static final int imageView = R.id.image_view;
    public static final int progressBar = R.id.progress_layout;

    private ViewIds() {
    }
}
