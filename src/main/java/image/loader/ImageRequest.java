/*
 * Holds the settings for one image load and passes itself to ImageLoader.display when load is
 * called. Each setter returns the same request, so calls chain and end with load.
 * getPlaceholderDrawable decides which placeholder, if any, applies.
 */
package image.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ImageRequest {

    public Context context;
    public ImageView target;
    public String url;
    public Bitmap bitmap;
    public ImageLoadListener listener;

    public int placeholderResId;
    public Drawable placeholder;
    public boolean fade;

    /**
     * This default stays unless setMaxAge replaces it.
     */
    public long maxAge = 259200000;

    public ImageRequest(Context context) {
        this.context = context;
    }

    /**
     * Checks sources in a fixed order: resource id, then placeholder drawable, then bitmap, else
     * null. The id counts only when above zero, so the default 0 means unset. For example, with id
     * 0 and both placeholder and bitmap set, placeholder wins.
     */
    public Drawable getPlaceholderDrawable() {
        if (placeholderResId > 0) {
            // A positive id requires a non-null context, since its resources are read here.
            return context.getResources().getDrawable(placeholderResId);
        } else if (placeholder != null) {
            return placeholder;
        } else if (bitmap != null) {
            return new BitmapDrawable(context.getResources(), bitmap);
        } else {
            return null;
        }
    }

    /**
     * Call this after the setters, because it hands over the request as it stands at that moment.
     */
    public void load() {
        ImageLoader.display(this);
    }

    public ImageRequest setMaxAge(long maxAge) {
        this.maxAge = maxAge;
        return this;
    }

    public ImageRequest setPlaceholder(Drawable placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    public ImageRequest setPlaceholderResId(int placeholderResId) {
        this.placeholderResId = placeholderResId;
        return this;
    }

    public ImageRequest enableFade() {
        this.fade = true;
        return this;
    }

    public ImageRequest setListener(ImageLoadListener listener) {
        this.listener = listener;
        return this;
    }

    public ImageRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    public ImageRequest setTarget(ImageView view) {
        this.target = view;
        return this;
    }

}
