package res;

import com.belritro.recipe.R;

/**
 * Exit animation of the image viewer when it closes without source rectangles.
 */
public final class AnimIds {
    public static final int exit = R.anim.image_watch_exit;

    private AnimIds() {
    }
}
