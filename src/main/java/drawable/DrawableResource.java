package drawable;

import com.bumptech.glide.util.Preconditions;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Initializable;
import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.resource.gif.GifDrawable;

/**
 * A base {@link Resource} class for {@link Drawable}s.
 *
 * @param <T> The type of {@link Drawable} wrapped by this resource.
 */
public abstract class DrawableResource<T extends Drawable> implements Resource<T>, Initializable {
    protected final T drawable;

    public DrawableResource(T drawable) {
        this.drawable = Preconditions.checkNotNull(drawable);
    }

    /**
     * Returns a new {@link android.graphics.drawable.Drawable} created from the wrapped drawable's
     * {@link android.graphics.drawable.Drawable.ConstantState}, or the wrapped drawable itself if it
     * has no constant state.
     */
    @NonNull
    @Override
    public final T get() {
        // A fresh drawable from the constant state keeps callers from sharing bounds or alpha with
        // the cached one.
        Drawable.ConstantState state = drawable.getConstantState();
        if (state == null) {
            // Without a constant state, every caller shares this one drawable.
            return drawable;
        }
        @SuppressWarnings("unchecked")
        T result = (T) state.newDrawable();
        return result;
    }

    @Override
    public void initialize() {
        // Prepares the bitmap or first GIF frame for drawing ahead of time; other drawable types
        // are skipped.
        if (drawable instanceof BitmapDrawable) {
            ((BitmapDrawable) drawable).getBitmap().prepareToDraw();
        } else if (drawable instanceof GifDrawable) {
            ((GifDrawable) drawable).getFirstFrame().prepareToDraw();
        }
    }
}
