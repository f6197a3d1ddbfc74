/*
 * Checks that ImageHeaderParserUtils asks a list of header parsers in order and returns the first
 * real answer, for both InputStream and ByteBuffer sources. Two hand-built images are read through
 * the same chain: a JPEG whose Exif orientation is 6, and a PNG with no orientation. In that chain
 * a first parser moves the source ahead and answers nothing, Glide's DefaultImageHeaderParser
 * comes next, and a fixed parser answers last. Each test also checks that the source is back at
 * its start afterwards, and that a missing source or an empty parser list gives the no-answer
 * values.
 */
package com.bumptech.glide.load;

import static org.junit.Assert.assertEquals;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

// Calls the project's a..g helpers: Glide's class of the same name has none of them, so these
// tests also fail if Glide's copy were the one built and loaded.
@RunWith(RobolectricTestRunner.class)
public class ImageHeaderParserUtilsTest {
    // SOI, then an APP1 Exif segment holding one big-endian IFD entry: orientation (0x0112) = 6.
    private static final byte[] JPEG = bytes(0xFF, 0xD8, 0xFF, 0xE1, 0x00, 0x22,
            'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0x00, 0x2A, 0, 0, 0, 8,
            0x00, 0x01, 0x01, 0x12, 0x00, 0x03, 0, 0, 0, 1, 0x00, 0x06, 0, 0, 0, 0, 0, 0, 0xFF, 0xD9);
    // PNG signature and the start of an RGB IHDR chunk (colour type 2, no alpha).
    private static final byte[] PNG = bytes(0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A,
            0, 0, 0, 13, 'I', 'H', 'D', 'R', 0, 0, 0, 1, 0, 0, 0, 1, 8, 2, 0, 0, 0);

    /**
     * An LruArrayPool with its default size, passed to every orientation lookup in these tests.
     */
    private final ArrayPool pool = new LruArrayPool();
    // A parser that reads ahead and answers nothing, Glide's parser, and a fixed last resort.
    private final List<ImageHeaderParser> parsers = Arrays.asList(new Skimming(),
            new DefaultImageHeaderParser(), new Fixed());

    @Test
    public void jpegOrientationAndTypeFromTheFirstParserThatKnows() throws IOException {
        // The same stream is used for all three calls, so the later ones expect the utilities to
        // undo whatever the Skimming parser and Glide's parser read.
        InputStream stream = new ByteArrayInputStream(JPEG);
        // Skimming skips 4 bytes and answers -1, so the expected 6 shows that Glide's parser still
        // read from the SOI marker on. The APP1 length 0x0022 = 34 counts 2 length bytes, 6 of
        // Exif header, 8 of TIFF header, 2 of entry count, 12 for the entry and 4 for the next-IFD
        // offset.
        assertEquals(6, ImageHeaderParserUtils.getOrientation(parsers, stream, pool));
        assertEquals(ImageHeaderParser.ImageType.JPEG, ImageHeaderParserUtils.getType(parsers, stream, pool));
        // 0xFF is the first JPEG byte, so neither lookup left bytes consumed.
        assertEquals(0xFF, stream.read());

        ByteBuffer buffer = ByteBuffer.wrap(JPEG);
        assertEquals(6, ImageHeaderParserUtils.getOrientation(parsers, buffer, pool));
        // The buffer form of getType takes no pool.
        assertEquals(ImageHeaderParser.ImageType.JPEG, ImageHeaderParserUtils.getType(parsers, buffer));
        // Skimming set the position to 4, so position 0 here means the utilities put it back.
        assertEquals(0, buffer.position());
    }

    @Test
    public void pngTypeFromGlideAndOrientationFromTheNextParser() throws IOException {
        InputStream stream = new ByteArrayInputStream(PNG);
        // The expected PNG shows that the first answer other than UNKNOWN wins, so the fixed
        // parser's GIF is not used.
        assertEquals(ImageHeaderParser.ImageType.PNG, ImageHeaderParserUtils.getType(parsers, stream, pool));
        // Glide's parser gives no orientation for a PNG, so the answer falls through to the fixed
        // parser's 3.
        assertEquals(3, ImageHeaderParserUtils.getOrientation(parsers, stream, pool));
        assertEquals(0x89, stream.read());

        ByteBuffer buffer = ByteBuffer.wrap(PNG);
        assertEquals(ImageHeaderParser.ImageType.PNG, ImageHeaderParserUtils.getType(parsers, buffer));
        assertEquals(3, ImageHeaderParserUtils.getOrientation(parsers, buffer, pool));
        assertEquals(0, buffer.position());
    }

    @Test
    public void noSourceOrNoParserGivesNoAnswer() throws IOException {
        // The cast selects the InputStream overload. The expected -1 rather than the fixed
        // parser's 3 shows that a null source gives no answer from the chain.
        assertEquals(-1, ImageHeaderParserUtils.getOrientation(parsers, (InputStream) null, pool));
        // A null buffer gives UNKNOWN, not the fixed parser's GIF.
        assertEquals(ImageHeaderParser.ImageType.UNKNOWN, ImageHeaderParserUtils.getType(parsers, null));
        // With no parsers there is nothing to ask, so even a readable JPEG gives -1.
        assertEquals(-1, ImageHeaderParserUtils.getOrientation(Arrays.<ImageHeaderParser>asList(), ByteBuffer.wrap(JPEG), pool));
    }

    /**
     * Takes ints so values above 0x7F can be listed without a cast each. The narrowing cast keeps
     * the low 8 bits, so 0xFF becomes -1.
     */
    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }

    /**
     * Moves the source ahead and never answers, so a later parser gets the right bytes only if the
     * utilities rewind between parsers.
     */
    private static class Skimming implements ImageHeaderParser {
        public ImageType getType(InputStream is) throws IOException {
            is.skip(4);
            return ImageType.UNKNOWN;
        }

        public ImageType getType(ByteBuffer bb) {
            // Sets an absolute position, so repeated calls leave the buffer at 4.
            bb.position(4);
            return ImageType.UNKNOWN;
        }

        public int getOrientation(InputStream is, ArrayPool pool) throws IOException {
            is.skip(4);
            return -1;
        }

        public int getOrientation(ByteBuffer bb, ArrayPool pool) {
            bb.position(4);
            return -1;
        }
    }

    /**
     * Answers the same for any input, so its GIF and 3 show up in a result only when every earlier
     * parser gave no answer.
     */
    private static class Fixed implements ImageHeaderParser {
        public ImageType getType(InputStream is) {
            return ImageType.GIF;
        }

        public ImageType getType(ByteBuffer bb) {
            return ImageType.GIF;
        }

        public int getOrientation(InputStream is, ArrayPool pool) {
            return 3;
        }

        public int getOrientation(ByteBuffer bb, ArrayPool pool) {
            return 3;
        }
    }
}
