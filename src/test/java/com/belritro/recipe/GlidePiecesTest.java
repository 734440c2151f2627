/*
 * Drives the app's Glide pieces through Glide's own interfaces under Robolectric with native
 * graphics, so Bitmaps hold real pixels and WebP compression works. Keys are checked against the
 * digests Glide's SafeKeyGenerator makes for Glide's own keys. Resources and decoders are checked
 * for what they hand back. The animated-WebP decoders are fed headers built by webp().
 * RequestCoordinator runs over FakeRequest primaries and thumbnails whose call counts the tests
 * read back. ImageHeaderParserChain reads through counting Parser fakes over a stream from
 * unmarkable().
 */
package com.belritro.recipe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.ImageHeaderParser.ImageType;
import com.bumptech.glide.load.ImageHeaderParserChain;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;
import com.bumptech.glide.load.engine.cache.SafeKeyGenerator;
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.transition.Transition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.key.EmptySignature;
import app.key.ObjectKey;
import app.matcher.NoTransition;
import app.resource.ResourceWrapper;
import drawable.AnimatedWebpDecoder;
import drawable.DrawableDecoder;
import request.RequestCoordinator;
import resource.ByteArrayResource;

/** The Glide extension pieces, each driven through the Glide interface it implements. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlidePiecesTest {

    @Test
    public void keysMatchByKeyAndDigestLikeGlides() {
        // Equality goes by the wrapped object's equals, not identity: new String("a") is a
        // different object from the literal but compares and hashes the same.
        assertEquals(new ObjectKey("a"), new ObjectKey(new String("a")));
        assertEquals(new ObjectKey("a").hashCode(), new ObjectKey(new String("a")).hashCode());
        assertNotEquals(new ObjectKey("a"), new ObjectKey("b"));
        // Glide's disk cache names files by the key's digest.
        SafeKeyGenerator names = new SafeKeyGenerator();
        // SafeKeyGenerator digests whatever a key writes into the disk-cache key. Equal names
        // therefore mean the app's ObjectKey writes the same bytes as Glide's ObjectKey for "a",
        // so both share cache files.
        assertEquals(names.getSafeKey(new com.bumptech.glide.signature.ObjectKey("a")),
                names.getSafeKey(new ObjectKey("a")));
        assertNotEquals(names.getSafeKey(new ObjectKey("a")), names.getSafeKey(new ObjectKey("b")));
        // The signature is one shared instance, and its digest matches Glide's own empty
        // signature.
        assertSame(EmptySignature.getInstance(), EmptySignature.getInstance());
        assertEquals(names.getSafeKey(com.bumptech.glide.signature.EmptySignature.obtain()),
                names.getSafeKey(EmptySignature.getInstance()));
    }

    @Test
    public void resourcesAndDecodersHandBackWhatTheyHold() throws IOException {
        byte[] bytes = {1, 2, 3};
        // The resource returns the very array it was given, and its size is the array length, 3.
        Resource<byte[]> array = new ByteArrayResource(bytes);
        assertSame(bytes, array.get());
        assertEquals(3, array.getSize());
        assertEquals(byte[].class, array.getResourceClass());
        // A wrapped String "x" reports size 1 and String as its class.
        Resource<String> wrapped = new ResourceWrapper<>("x");
        assertEquals("x", wrapped.get());
        assertEquals(1, wrapped.getSize());
        assertEquals(String.class, wrapped.getResourceClass());

        // A false result tells the target to set the resource itself, without any animation. The
        // factory hands back the same transition whatever data source or first-resource flag it is
        // given.
        Transition<Object> transition = NoTransition.getFactory().create(DataSource.REMOTE, true);
        assertFalse(transition.transition("image", null));
        assertSame(transition, NoTransition.getFactory().create(DataSource.MEMORY_CACHE, false));

        // 10 x 20 pixels at 4 bytes each for ARGB_8888 gives the 800-byte size checked below.
        Bitmap bitmap = Bitmap.createBitmap(10, 20, Bitmap.Config.ARGB_8888);
        BitmapDrawable source = new BitmapDrawable(null, bitmap);
        ResourceDecoder<Drawable, Drawable> decoder = new DrawableDecoder();
        assertTrue(decoder.handles(source, new Options()));
        // The 1 x 1 size asked for is ignored: the size still comes from the full 10 x 20 bitmap,
        // so the decoder does not scale.
        Resource<Drawable> resource = decoder.decode(source, 1, 1, new Options());
        // Each get() is a new drawable over the same bitmap, so callers share no bounds.
        Drawable got = resource.get();
        assertNotSame(source, got);
        assertSame(bitmap, ((BitmapDrawable) got).getBitmap());
        assertEquals(10 * 20 * 4, resource.getSize());
        assertEquals(BitmapDrawable.class, resource.getResourceClass());
        // A null source gives a null resource instead of an exception.
        assertNull(decoder.decode(null, 1, 1, new Options()));
    }

    /** RIFF/WEBP header with one chunk (VP8X or VP8L) whose first payload byte is flags. */
    private static byte[] webp(String chunk, int flags) {
        // 30 bytes in all: 12 for RIFF, size and WEBP, 8 for the chunk tag and its size, and 10
        // for the payload. The RIFF size field is therefore 30 - 8 = 22, counting every byte after
        // itself. The order is little-endian, as RIFF requires. Only the first payload byte is
        // set; the rest stay zero.
        ByteBuffer b = ByteBuffer.allocate(30).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(22).put("WEBP".getBytes()).put(chunk.getBytes()).putInt(10).put((byte) flags);
        return b.array();
    }

    /**
     * Both the stream and the buffer decoder accept only a VP8X header with flags 0x02. A VP8X
     * header with 0x10 instead, and a plain VP8L header, are both refused by handles().
     */
    @Test
    public void animatedWebpDecoderTakesOnlyAnimatedWebp() throws IOException {
        List<ImageHeaderParser> parsers = Collections.singletonList(new DefaultImageHeaderParser());
        ResourceDecoder<InputStream, Drawable> stream = AnimatedWebpDecoder.streamDecoder(parsers, new LruArrayPool());
        ResourceDecoder<ByteBuffer, Drawable> buffer = AnimatedWebpDecoder.byteBufferDecoder(parsers, new LruArrayPool());
        Options options = new Options();
        byte[] animated = webp("VP8X", 0x02);
        assertTrue(stream.handles(new ByteArrayInputStream(animated), options));
        assertTrue(buffer.handles(ByteBuffer.wrap(animated), options));
        assertFalse(stream.handles(new ByteArrayInputStream(webp("VP8X", 0x10)), options));
        assertFalse(buffer.handles(ByteBuffer.wrap(webp("VP8L", 0)), options));
        // A still WebP that reaches decode anyway is refused, not wrapped as an animation.
        ByteArrayOutputStream still = new ByteArrayOutputStream();
        // A real 8 x 8 lossless WebP from Bitmap.compress, which is a still image.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.WEBP_LOSSLESS, 100, still);
        assertThrows(IOException.class, () -> buffer.decode(ByteBuffer.wrap(still.toByteArray()), 8, 8, options));
    }

    /**
     * Counts begin, clear and pause calls. resourceSet lets a test mark the request as having
     * shown something. The other state queries always answer false, so every answer checked in the
     * tests comes from the coordinator's own bookkeeping.
     */
    private static class FakeRequest implements Request {
        int begins, clears, pauses;
        boolean resourceSet;

        public void begin() { begins++; }
        public void clear() { clears++; }
        public void pause() { pauses++; }
        public boolean isRunning() { return false; }
        public boolean isComplete() { return false; }
        public boolean isCleared() { return false; }
        public boolean isAnyResourceSet() { return resourceSet; }
        public boolean isEquivalentTo(Request other) { return other == this; }
    }

    @Test
    public void coordinatorLetsThumbnailSetImageOnlyUntilPrimarySucceeds() {
        FakeRequest primary = new FakeRequest(), thumb = new FakeRequest();
        // A null parent makes this coordinator its own root. The Object is the lock its methods
        // share.
        RequestCoordinator c = new RequestCoordinator(new Object(), null);
        // The first request is the primary and the second the thumbnail; begin() starts both once.
        c.setRequests(primary, thumb);
        c.begin();
        assertEquals(1, thumb.begins);
        assertEquals(1, primary.begins);
        assertTrue(c.isRunning());
        assertTrue(c.canSetImage(thumb));
        assertTrue(c.canSetImage(primary));
        // Before any result, only the primary may report status changes and clears upward; the
        // thumbnail may do neither.
        assertTrue(c.canNotifyStatusChanged(primary));
        assertFalse(c.canNotifyStatusChanged(thumb));
        assertTrue(c.canNotifyCleared(primary));
        assertFalse(c.canNotifyCleared(thumb));
        c.onRequestSuccess(thumb);
        // With the thumbnail's resource set, the coordinator is still not complete, and the
        // primary may no longer report a status change.
        thumb.resourceSet = true;
        assertFalse(c.isComplete());
        assertFalse(c.canNotifyStatusChanged(primary));
        // Pausing keeps the finished thumbnail; the paused primary may not report a clear.
        c.pause();
        assertEquals(0, thumb.pauses);
        assertEquals(1, primary.pauses);
        assertFalse(c.canNotifyCleared(primary));
        // Primary success completes the coordinator. From then on only the primary may set the
        // image, and it may report a clear again.
        c.onRequestSuccess(primary);
        assertTrue(c.isComplete());
        assertFalse(c.canSetImage(thumb));
        assertTrue(c.canSetImage(primary));
        assertTrue(c.canNotifyCleared(primary));
        // The thumbnail is not cleared by the primary's success; only the explicit clear() below
        // clears both, once each.
        assertEquals(0, thumb.clears);
        c.clear();
        assertTrue(c.isCleared());
        assertEquals(1, thumb.clears);
        assertEquals(1, primary.clears);
    }

    /**
     * Two coordinators share one lock, and the child serves as the root's primary. Only outcomes
     * of the child's own primary travel up to the root.
     */
    @Test
    public void coordinatorPassesOnlyPrimaryOutcomesToParent() {
        Object lock = new Object();
        FakeRequest primary = new FakeRequest(), thumb = new FakeRequest(), outerThumb = new FakeRequest();
        RequestCoordinator root = new RequestCoordinator(lock, null);
        RequestCoordinator child = new RequestCoordinator(lock, root);
        child.setRequests(primary, thumb);
        root.setRequests(child, outerThumb);
        root.begin();
        // getRoot walks the parent links up to the top coordinator.
        assertSame(root, child.getRoot());
        // A failed inner thumbnail leaves the root running.
        child.onRequestFailed(thumb);
        assertTrue(root.isRunning());
        child.onRequestSuccess(primary);
        assertTrue(root.isComplete());
        // The unfinished outer thumbnail is cleared, the failed inner one left alone.
        assertEquals(1, outerThumb.clears);
        assertEquals(0, thumb.clears);
        // After clear and a new begin, failure of the inner primary reaches the root, which then
        // is neither running nor complete.
        root.clear();
        root.begin();
        child.onRequestFailed(primary);
        assertFalse(root.isRunning());
        assertFalse(root.isComplete());
    }

    /**
     * firstByte starts at -2 so it differs both from an unread state and from the -1 that read()
     * gives at end of stream. calls counts every lookup, stream or buffer.
     */
    private static class Parser implements ImageHeaderParser {
        final ImageType type;
        final int orientation;
        int calls, firstByte = -2;

        Parser(ImageType type, int orientation) {
            this.type = type;
            this.orientation = orientation;
        }

        private void read(InputStream is) throws IOException {
            calls++;
            firstByte = is.read();
            // Each stream lookup consumes three bytes. The next parser sees 7 again only if the
            // chain rewinds to the start; otherwise it would see 10.
            is.skip(2);
        }

        public ImageType getType(InputStream is) throws IOException { read(is); return type; }
        public ImageType getType(ByteBuffer buffer) { calls++; return type; }
        public int getOrientation(InputStream is, ArrayPool pool) throws IOException { read(is); return orientation; }
        public int getOrientation(ByteBuffer buffer, ArrayPool pool) { calls++; return orientation; }
    }

    /**
     * Reports no mark support, so the chain cannot count on the caller's stream to rewind and must
     * handle the rewinding itself.
     */
    private static InputStream unmarkable() {
        return new FilterInputStream(new ByteArrayInputStream(new byte[]{7, 8, 9, 10})) {
            @Override
            public boolean markSupported() {
                return false;
            }
        };
    }

    @Test
    public void headerLookupTakesFirstKnownAnswerFromStreamStart() throws IOException {
        Parser unknown = new Parser(ImageType.UNKNOWN, -1), png = new Parser(ImageType.PNG, 6), jpeg = new Parser(ImageType.JPEG, 3);
        List<ImageHeaderParser> parsers = Arrays.asList(unknown, png, jpeg);
        ArrayPool pool = new LruArrayPool();
        // The unknown parser answers UNKNOWN, so the chain asks png next and takes PNG. Both saw
        // 7, the first byte, so the stream was rewound between them.
        assertEquals(ImageType.PNG, ImageHeaderParserChain.getTypeFromStream(parsers, unmarkable(), pool));
        assertEquals(7, unknown.firstByte);
        assertEquals(7, png.firstByte);
        // Back to the -2 sentinel, so the orientation pass has to read afresh.
        unknown.firstByte = png.firstByte = -2;
        assertEquals(6, ImageHeaderParserChain.getOrientationFromStream(parsers, unmarkable(), pool));
        assertEquals(7, unknown.firstByte);
        assertEquals(7, png.firstByte);
        // jpeg is never asked, because png's answer of 6 ends the search.
        assertEquals(0, jpeg.calls);
        assertEquals(ImageType.UNKNOWN, ImageHeaderParserChain.getTypeFromStream(parsers, null, pool));
        assertEquals(-1, ImageHeaderParserChain.getOrientationFromStream(parsers, null, pool));
        assertEquals(ImageType.UNKNOWN, ImageHeaderParserChain.getTypeFromBuffer(parsers, null));
        assertEquals(-1, ImageHeaderParserChain.getOrientationFromBuffer(parsers, null, pool));
        // Two calls each for the type and orientation passes make 4. The null stream and buffer
        // lookups therefore reached no parser and gave UNKNOWN and -1 directly.
        assertEquals(4, unknown.calls + png.calls);
    }
}
