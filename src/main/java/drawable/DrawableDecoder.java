/*
 * Passes an already decoded Drawable through Glide unchanged by wrapping it in a
 * SimpleDrawableResource, and accepts every input.
 */
package drawable;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;

import com.bumptech.glide.load.engine.Resource;

/** 直接包装Drawable的decoder */
public class DrawableDecoder implements ResourceDecoder<Drawable,Drawable> {
    @Nullable
    @Override
    public Resource<Drawable> decode(
            @NonNull Drawable source, int width, int height, @NonNull Options options) {
        // A null source gives a null resource through wrap.
        return SimpleDrawableResource.wrap(source);
    }

    @Override
    public boolean handles(@NonNull Drawable source, @NonNull Options options) {
        //默认可以处理
        return true;
    }
}
