/*
 * Resource wrapper for a plain Drawable. Its inherited get hands out a copy from the constant
 * state when one exists.
 */
package drawable;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.Resource;

/** 包装Drawable的资源 */
final class SimpleDrawableResource extends DrawableResource<Drawable> {

    private SimpleDrawableResource(Drawable drawable) {
        super(drawable);
    }

    @Nullable
    static Resource<Drawable> wrap(@Nullable Drawable drawable) {
        // Null in gives null out.
        return drawable != null ? new SimpleDrawableResource(drawable) : null;
    }

    /**
     * Math.max keeps the size at least 1. For example, a width of -1 and a height of 50 give -200,
     * which is reported as 1.
     */
    @Override
    public int getSize() {
        //大小为宽*长*4字节 每个像素占4字节（rgba）
        return Math.max(1, drawable.getIntrinsicWidth() * drawable.getIntrinsicHeight() * 4);
    }

    @NonNull
    @Override
    public Class<Drawable> getResourceClass() {
        // Reports the runtime class, such as BitmapDrawable, rather than Drawable itself.
        return (Class<Drawable>) drawable.getClass();
    }

    @Override
    public void recycle() {

    }
}
