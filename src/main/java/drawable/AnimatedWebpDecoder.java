/*
 * Adds animated WebP support to Glide on API 28 and above, using the platform ImageDecoder. Two
 * ResourceDecoder adapters, one for ByteBuffer input and one for InputStream input, each wrap
 * their own core instance. handles reads the image header with the configured parsers and accepts
 * only ANIMATED_WEBP, and decode turns the input into an ImageDecoder source and decodes it. The
 * resulting AnimatedImageDrawable is wrapped in a resource that reports an estimated size and
 * stops the animation when Glide recycles it.
 */
package drawable;

import com.bumptech.glide.util.ByteBufferUtil;
import com.bumptech.glide.util.Util;

import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.bumptech.glide.load.resource.DefaultOnHeaderDecodedListener;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.ImageHeaderParserUtils;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

@RequiresApi(28)
//Decoder的定义
public final class AnimatedWebpDecoder {
    private final List<ImageHeaderParser> parsers;
    private final ArrayPool arrayPool;

    /**
     * Private, so cores are built only by the two static factories, each pairing one core with one
     * adapter.
     */
    private AnimatedWebpDecoder(List<ImageHeaderParser> parsers, ArrayPool arrayPool) {
        this.parsers = parsers;
        this.arrayPool = arrayPool;
    }

    //对数据进行解码
    Resource<Drawable> decodeDrawable(@NonNull ImageDecoder.Source source, int width, int height,
                                      @NonNull Options options) throws IOException {
        // The listener applies Glide's requested width, height and options to the decoder once the
        // header is read.
        Drawable result = ImageDecoder.decodeDrawable(source, new DefaultOnHeaderDecodedListener(width, height, options));
        if (result instanceof AnimatedImageDrawable) {
            //返回动图资源
            return new AnimatedDrawableResource((AnimatedImageDrawable) result);
        } else {
            // Any other drawable type, such as a still image, is rejected, so Glide's decode fails
            // with an IOException.
            throw new IOException("Received unexpected drawable type for animated webp, failing: " + result);
        }
    }

    //返回ByteBuffer级别的解码器
    public static ResourceDecoder<ByteBuffer, Drawable> byteBufferDecoder(
            List<ImageHeaderParser> parsers, ArrayPool byteArrayPool) {
        return new ByteBufferDecoder(new AnimatedWebpDecoder(parsers, byteArrayPool));
    }

    private boolean isAnimatedWebp(ImageHeaderParser.ImageType imageType) {
        return imageType == ImageHeaderParser.ImageType.ANIMATED_WEBP;
    }

    //返回流级别的解码器
    public static ResourceDecoder<InputStream, Drawable> streamDecoder(
            List<ImageHeaderParser> parsers, ArrayPool arrayPool) {
        return new StreamDecoder(new AnimatedWebpDecoder(parsers, arrayPool));
    }

    boolean isAnimatedWebpStream(InputStream is) throws IOException {
        // The array pool is passed in so that reading the header from the stream can borrow byte
        // arrays.
        return isAnimatedWebp(ImageHeaderParserUtils.getType(parsers, is, arrayPool));
    }

    boolean isAnimatedWebpBuffer(ByteBuffer byteBuffer) throws IOException {
        return isAnimatedWebp(ImageHeaderParserUtils.getType(parsers, byteBuffer));
    }

    private static final class ByteBufferDecoder implements ResourceDecoder<ByteBuffer, Drawable> {
        private final AnimatedWebpDecoder decoder;

        ByteBufferDecoder(AnimatedWebpDecoder decoder) {
            this.decoder = decoder;
        }

        @Override
        public Resource<Drawable> decode(
                @NonNull ByteBuffer source, int width, int height, @NonNull Options options)
                throws IOException {
            ImageDecoder.Source imageSource = ImageDecoder.createSource(source);
            return decoder.decodeDrawable(imageSource, width, height, options);
        }

        @Override
        public boolean handles(@NonNull ByteBuffer source, @NonNull Options options)
                throws IOException {
            // Only the header is inspected, and the answer decides whether Glide sends this input
            // to decode.
            return decoder.isAnimatedWebpBuffer(source);
        }
    }

    private static final class StreamDecoder implements ResourceDecoder<InputStream, Drawable> {
        private final AnimatedWebpDecoder decoder;

        StreamDecoder(AnimatedWebpDecoder decoder) {
            this.decoder = decoder;
        }

        @Override
        public Resource<Drawable> decode(
                @NonNull InputStream source, int width, int height, @NonNull Options options)
                throws IOException {
            // The whole stream is read into a ByteBuffer first, because the source is built from a
            // buffer here.
            ImageDecoder.Source imageSource = ImageDecoder.createSource(ByteBufferUtil.fromStream(source));
            return decoder.decodeDrawable(imageSource, width, height, options);
        }

        @Override
        public boolean handles(@NonNull InputStream source, @NonNull Options options)
                throws IOException {
            return decoder.isAnimatedWebpStream(source);
        }
    }

    //资源的定义

    private static final class AnimatedDrawableResource implements Resource<Drawable> {
        private final AnimatedImageDrawable drawable;

        AnimatedDrawableResource(AnimatedImageDrawable wrapped) {
            drawable = wrapped;
        }

        /**
         * Example: a 200 by 100 animation gives 200 * 100 * 4 * 2 = 160000 bytes.
         */
        @Override
        public int getSize() {
            //按ARGB_8888估算大小，再乘以2
            return drawable.getIntrinsicWidth()
                    * drawable.getIntrinsicHeight()
                    * Util.getBytesPerPixel(Bitmap.Config.ARGB_8888)
                    * 2;
        }

        @Override
        public void recycle() {
            // Stops playback and drops the callbacks, so the recycled drawable no longer animates
            // or notifies anything.
            drawable.stop();
            drawable.clearAnimationCallbacks();
        }

        @NonNull
        @Override
        public Class<Drawable> getResourceClass() {
            return Drawable.class;
        }

        @NonNull
        @Override
        public AnimatedImageDrawable get() {
            // Returns the same instance on every call, unlike DrawableResource, which hands out a
            // new drawable from the constant state.
            return drawable;
        }
    }
}
