/*
 * Asks an ordered list of image header parsers, one after another, for an image's orientation or
 * type. The image can come from a file descriptor rewinder, an InputStream or a ByteBuffer. Each
 * public entry point wraps its source in a small reader callback that runs one parser and then
 * puts the source back at its start, so every parser sees the same bytes. The shared loops in
 * getOrientationInternal and getTypeInternal stop at the first definite answer (not -1, not
 * UNKNOWN). If no parser gives one, they return that sentinel.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import com.bumptech.glide.util.ByteBufferUtil;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

public abstract class ImageHeaderParserUtils {
    /**
     * Opens a new buffered stream over the rewound descriptor for every parser, so no parser
     * depends on another's read position. Buffers come from pool and are handed back after each
     * parser.
     */
    public static int getOrientation(final List<ImageHeaderParser> list,
                        final ParcelFileDescriptorRewinder rewinder,
                        final ArrayPool pool) throws IOException {
        return getOrientationInternal(list, new OrientationReader() {
            @Override
            public int getOrientationAndRewind(ImageHeaderParser imageHeaderParser) throws IOException {
                RecyclableBufferedInputStream rewindableInputStream = null;
                int orientation;
                try {
                    rewindableInputStream = new RecyclableBufferedInputStream(new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), pool);
                    orientation = imageHeaderParser.getOrientation(rewindableInputStream, pool);
                } catch (Throwable th) {
                    // Null here means the FileInputStream or buffered stream constructor threw, so
                    // there are no pooled buffers to give back.
                    if (rewindableInputStream != null) {
                        rewindableInputStream.release();
                    }
                    // Rewinds even on failure so the descriptor is at its start for the next
                    // reader, then rethrows the original error unchanged.
                    rewinder.rewindAndGet();
                    throw th;
                }
                // Success path mirrors the catch block: the buffer goes back to the pool and the
                // descriptor is left rewound.
                rewindableInputStream.release();
                rewinder.rewindAndGet();
                return orientation;
            }
        });
    }

    public static int getOrientation(final List<ImageHeaderParser> list,
                        final InputStream inputStream,
                        final ArrayPool pool) throws IOException {
        // A null stream counts as no orientation, the same -1 a parser gives when it cannot tell.
        if (inputStream == null) {
            return -1;
        }
        InputStream rewindableInputStream = inputStream;
        // Streams without mark support are wrapped in a pooled buffered stream so reset can return
        // to the mark. Markable streams, including the caller's own, are used as they are and not
        // closed here.
        if (!inputStream.markSupported()) {
            rewindableInputStream = new RecyclableBufferedInputStream(inputStream, pool);
        }
        // Allow each parser to read up to 5 MB before the stream is reset.
        rewindableInputStream.mark(5242880);
        final InputStream markedStream = rewindableInputStream;
        return getOrientationInternal(list, new OrientationReader() {
            @Override
            public int getOrientationAndRewind(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getOrientation(markedStream, pool);
                } finally {
                    // Resets in finally, so a parser that throws still leaves the stream at the
                    // mark. If a parser read past the mark limit, the reset may itself throw.
                    markedStream.reset();
                }
            }
        });
    }

    /**
     * After each parser, ByteBufferUtil.rewind moves the position back to the start for the next
     * one, whether the parser returned or threw.
     */
    public static int getOrientation(final List<ImageHeaderParser> list,
                        final ByteBuffer byteBuffer,
                        final ArrayPool pool) throws IOException {
        if (byteBuffer == null) {
            return -1;
        }
        return getOrientationInternal(list, new OrientationReader() {
            @Override
            public int getOrientationAndRewind(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getOrientation(byteBuffer, pool);
                } finally {
                    ByteBufferUtil.rewind(byteBuffer);
                }
            }
        });
    }

    /**
     * Example: with parsers [A, B], if A returns -1 and B returns 6, then 6 is returned and no
     * later parser is tried. An empty list returns -1. An exception from any reader ends the loop
     * and propagates.
     */
    private static int getOrientationInternal(List<ImageHeaderParser> list, OrientationReader parserIntCallback) throws IOException {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            int parse = parserIntCallback.getOrientationAndRewind(list.get(i));
            if (parse != -1) {
                return parse;
            }
        }
        return -1;
    }

    /**
     * Runs one parser against the source and must leave the source rewound before returning.
     */
    private interface OrientationReader {
        int getOrientationAndRewind(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    private interface TypeReader {
        ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    /**
     * Same open, parse, release and rewind sequence as the descriptor getOrientation, but each
     * parser only reports a type and is not given the pool.
     */
    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> list, final ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, final ArrayPool arrayPool) throws IOException {
        return getTypeInternal(list, new TypeReader() {
            @Override
            public ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser imageHeaderParser) throws IOException {
                RecyclableBufferedInputStream rewindableInputStream = null;
                ImageHeaderParser.ImageType type;
                try {
                    rewindableInputStream = new RecyclableBufferedInputStream(new FileInputStream(parcelFileDescriptorRewinder.rewindAndGet().getFileDescriptor()), arrayPool);
                    type = imageHeaderParser.getType(rewindableInputStream);
                } catch (Throwable th) {
                    if (rewindableInputStream != null) {
                        rewindableInputStream.release();
                    }
                    parcelFileDescriptorRewinder.rewindAndGet();
                    throw th;
                }
                rewindableInputStream.release();
                parcelFileDescriptorRewinder.rewindAndGet();
                return type;
            }
        });
    }

    /**
     * Mirrors the InputStream getOrientation. It uses the same wrapping and 5 MB mark, and returns
     * UNKNOWN instead of -1 for a null stream.
     */
    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> list, final InputStream inputStream, final ArrayPool arrayPool) throws IOException {
        if (inputStream == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        InputStream rewindableInputStream = inputStream;
        if (!inputStream.markSupported()) {
            rewindableInputStream = new RecyclableBufferedInputStream(inputStream, arrayPool);
        }
        // Allow each parser to read up to 5 MB before the stream is reset.
        rewindableInputStream.mark(5242880);
        final InputStream markedStream = rewindableInputStream;
        return getTypeInternal(list, new TypeReader() {
            @Override
            public ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getType(markedStream);
                } finally {
                    markedStream.reset();
                }
            }
        });
    }

    /**
     * Takes no ArrayPool: parsers read the buffer directly, and it is rewound after each one.
     */
    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> list, final ByteBuffer byteBuffer) throws IOException {
        if (byteBuffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        return getTypeInternal(list, new TypeReader() {
            @Override
            public ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getType(byteBuffer);
                } finally {
                    ByteBufferUtil.rewind(byteBuffer);
                }
            }
        });
    }

    /**
     * Same first-definite-answer rule as getOrientationInternal, with UNKNOWN as the no-answer
     * value, so an empty list yields UNKNOWN.
     */
    private static ImageHeaderParser.ImageType getTypeInternal(List<ImageHeaderParser> list, TypeReader parserTypeCallback) throws IOException {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser.ImageType parseType = parserTypeCallback.getTypeAndRewind(list.get(i));
            if (parseType != ImageHeaderParser.ImageType.UNKNOWN) {
                return parseType;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }
}
