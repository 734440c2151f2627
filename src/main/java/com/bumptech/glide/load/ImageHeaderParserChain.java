/*
 * Asks a list of ImageHeaderParser objects for an image's type or orientation, from one of three
 * sources: a rewindable file descriptor, an InputStream or a ByteBuffer. Each public method wraps
 * its source in a small TypeReader or OrientationReader that prepares the source for a single
 * parser, then hands it to firstType or firstOrientation. Those walk the list in order and stop at
 * the first decided answer. Streams are marked once before the loop and reset after every parser;
 * descriptors give each parser its own stream and are rewound after it. An exception from any
 * parser ends the whole search and reaches the caller.
 */
package com.bumptech.glide.load;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

/**
 * Tries each ImageHeaderParser in list order and returns the first answer that is not "unknown";
 * later parsers are then never called.
 */
public final class ImageHeaderParserChain {

    /**
     * One parser attempt that yields an int, where -1 means this parser could not decide and the
     * next one is tried.
     */
    private interface OrientationReader {
        /**
         * Implemented by anonymous classes in the getOrientationFrom methods; an IOException
         * thrown here stops firstOrientation and propagates to the public caller.
         */
        int getOrientation(@NonNull ImageHeaderParser imageHeaderParser) throws IOException;
    }

    /**
     * One parser attempt that yields an ImageType, where UNKNOWN means the next parser is tried.
     */
    private interface TypeReader {
        /**
         * A null result would not equal UNKNOWN, so firstType would return it as the answer;
         * implementations must always give a value.
         */
        @NonNull
        ImageHeaderParser.ImageType getType(@NonNull ImageHeaderParser imageHeaderParser) throws IOException;
    }

    /**
     * Each parser gets a fresh stream over the descriptor, so bytes one parser consumed never
     * shift where the next one starts.
     */
    @NonNull
    @RequiresApi(21)
    public static ImageHeaderParser.ImageType getTypeFromDescriptor(@NonNull List<ImageHeaderParser> parsers, @NonNull final ParcelFileDescriptorRewinder rewinder, @NonNull final ArrayPool byteArrayPool) throws IOException {
        // rewindAndGet is called before each stream is opened, so the first parser also starts at
        // the beginning wherever the descriptor was left.
        return firstType(parsers, new TypeReader() {
            @Override
            @NonNull
            public ImageHeaderParser.ImageType getType(@NonNull ImageHeaderParser parser) throws IOException {
                InputStream is = null;
                try {
                    is = new RecyclableBufferedInputStream(new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
                    ImageHeaderParser.ImageType type = parser.getType(is);
                    // Close errors are swallowed so that a failed close does not replace the
                    // answer the parser already gave.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                    // Rewind the descriptor for the next parser
                    rewinder.rewindAndGet();
                    return type;
                } catch (Throwable th) {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e2) {
                        }
                    }
                    // The descriptor is rewound on failure too, before the throwable is rethrown,
                    // so later readers still start at the beginning.
                    rewinder.rewindAndGet();
                    throw th;
                }
            }
        });
    }

    /**
     * The reset after each parser means the stream handed to the next parser, and back to the loop
     * at the end, starts at the marked position.
     */
    @NonNull
    public static ImageHeaderParser.ImageType getTypeFromStream(@NonNull List<ImageHeaderParser> parsers, @Nullable InputStream is, @NonNull final ArrayPool byteArrayPool) throws IOException {
        // A null stream gives UNKNOWN without consulting any parser.
        if (is == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        // Mark and reset need mark support, which the pooled buffered wrapper provides when the
        // source lacks it.
        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, byteArrayPool);
        }
        // Mark so every parser can reset the stream to its start
        is.mark(5242880);
        // The read limit is 5 * 1024 * 1024 = 5242880 bytes; a parser that reads past it may make
        // the reset below throw.
        final InputStream markedStream = is;
        // markedStream is a final copy because the anonymous reader must capture it and is itself
        // is reassigned above.
        return firstType(parsers, new TypeReader() {
            @Override
            @NonNull
            public ImageHeaderParser.ImageType getType(@NonNull ImageHeaderParser parser) throws IOException {
                try {
                    return parser.getType(markedStream);
                } finally {
                    // The reset is in finally, so the next parser and the caller see the marked
                    // start even when a parser throws.
                    markedStream.reset();
                }
            }
        });
    }

    /**
     * Takes no ArrayPool, since a buffer needs no wrapper and no per-parser preparation.
     */
    @NonNull
    public static ImageHeaderParser.ImageType getTypeFromBuffer(@NonNull List<ImageHeaderParser> parsers, @Nullable final ByteBuffer buffer) throws IOException {
        if (buffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        return firstType(parsers, new TypeReader() {
            @Override
            @NonNull
            public ImageHeaderParser.ImageType getType(@NonNull ImageHeaderParser parser) throws IOException {
                // Every parser receives the same buffer object, and its position is not restored
                // between parsers here.
                return parser.getType(buffer);
            }
        });
    }

    /**
     * This is the int counterpart of getTypeFromDescriptor and gives -1 when no parser produces a
     * value.
     */
    @RequiresApi(21)
    public static int getOrientationFromDescriptor(@NonNull List<ImageHeaderParser> parsers, @NonNull final ParcelFileDescriptorRewinder rewinder, @NonNull final ArrayPool byteArrayPool) throws IOException {
        // Same open, close and rewind sequence as getTypeFromDescriptor; byteArrayPool is also
        // passed to each parser's getOrientation.
        return firstOrientation(parsers, new OrientationReader() {
            @Override
            public int getOrientation(@NonNull ImageHeaderParser parser) throws IOException {
                InputStream is = null;
                try {
                    is = new RecyclableBufferedInputStream(new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
                    int orientation = parser.getOrientation(is, byteArrayPool);
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                    // Rewind the descriptor for the next parser
                    rewinder.rewindAndGet();
                    return orientation;
                } catch (Throwable th) {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e2) {
                        }
                    }
                    rewinder.rewindAndGet();
                    throw th;
                }
            }
        });
    }

    /**
     * A null stream gives -1 without consulting any parser.
     */
    public static int getOrientationFromStream(@NonNull List<ImageHeaderParser> parsers, @Nullable InputStream is, @NonNull final ArrayPool byteArrayPool) throws IOException {
        if (is == null) {
            return -1;
        }
        // Wrapping, the mark limit and the reset in finally follow getTypeFromStream.
        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, byteArrayPool);
        }
        // Mark so every parser can reset the stream to its start
        is.mark(5242880);
        final InputStream markedStream = is;
        return firstOrientation(parsers, new OrientationReader() {
            @Override
            public int getOrientation(@NonNull ImageHeaderParser parser) throws IOException {
                try {
                    return parser.getOrientation(markedStream, byteArrayPool);
                } finally {
                    // Runs even when a parser throws, so the stream is back at its mark when the
                    // exception reaches the caller.
                    markedStream.reset();
                }
            }
        });
    }

    /**
     * A null buffer gives -1, and the buffer is shared by all parsers as in getTypeFromBuffer.
     */
    public static int getOrientationFromBuffer(@NonNull List<ImageHeaderParser> parsers, @Nullable final ByteBuffer buffer, @NonNull final ArrayPool byteArrayPool) throws IOException {
        if (buffer == null) {
            return -1;
        }
        return firstOrientation(parsers, new OrientationReader() {
            @Override
            public int getOrientation(@NonNull ImageHeaderParser parser) throws IOException {
                // The pool is passed to the parser as in the stream variant; the buffer needs none
                // itself.
                return parser.getOrientation(buffer, byteArrayPool);
            }
        });
    }

    /**
     * An empty list gives -1, and the first result other than -1 wins.
     */
    private static int firstOrientation(@NonNull List<ImageHeaderParser> parsers, OrientationReader operation) throws IOException {
        // Parsers are asked strictly in list order: with results -1, 6, 3 the second parser's 6 is
        // returned and the third parser is never called.
        int size = parsers.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);
            int result = operation.getOrientation(parser);
            if (result != -1) {
                return result;
            }
        }
        return -1;
    }

    /**
     * An empty list gives UNKNOWN, and the first type other than UNKNOWN wins.
     */
    @NonNull
    private static ImageHeaderParser.ImageType firstType(@NonNull List<ImageHeaderParser> parsers, TypeReader operation) throws IOException {
        // With results UNKNOWN, JPEG, PNG the second parser's JPEG is returned and the third
        // parser is never called.
        int size = parsers.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);
            ImageHeaderParser.ImageType type = operation.getType(parser);
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }
}
