package util;

import com.bumptech.glide.util.ByteBufferUtil;

import java.nio.ByteBuffer;

/**
 * Buffer helpers for the header parser lookups.
 */
public final class ByteBufferUtils {
    private ByteBufferUtils() {
    }

    /**
     * Ends one parser's read of the buffer by rewinding it, so the next parser and the caller
     * start from the beginning again.
     */
    public static void close(ByteBuffer buffer) {
        ByteBufferUtil.rewind(buffer);
    }
}
