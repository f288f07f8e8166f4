/*
 * Keeps a byte array in memory and serves it as Data, writing it to a channel or stream or reading
 * it back as an input stream. After destroy drops the array, the content counts as empty and both
 * write methods return without writing.
 */
package ru.vellanix.proximabox.screens.player.debug.proxy;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;

public class ByteData implements Data {

    private byte[] mBytes;

    public ByteData(byte[] bytes) {
        mBytes = bytes;
    }

    @Override
    public void transferTo(WritableByteChannel outChannel) throws IOException {
        if (!isExist()) {
            return;
        }

        // Copies through a 1024-byte direct buffer, e.g. 2500 bytes go out as 1024, 1024 and 452.
        final int localBufferSize = 1024;
        final ByteBuffer buffer = ByteBuffer.allocateDirect(localBufferSize);
        for (int offset = 0; offset < mBytes.length; ) {
            final int dataLength = Math.min(localBufferSize, mBytes.length - offset);
            buffer.clear();
            buffer.put(mBytes, offset, dataLength);
            buffer.flip();
            offset += dataLength;
            outChannel.write(buffer);
        }
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        if (!isExist()) {
            return;
        }

        out.write(mBytes);
        out.flush();
    }

    /**
     * After destroy the array is null, so ByteArrayInputStream throws the declared
     * NullPointerException.
     */
    @Override
    public InputStream openInputStream() throws NullPointerException {
        return new ByteArrayInputStream(mBytes);
    }

    @Override
    public boolean isExist() {
        // True only for a non-null, non-empty array.
        return getLength() > 0;
    }

    @Override
    public long getLength() {
        return mBytes != null ? mBytes.length : 0;
    }

    @Override
    public void destroy() {
        mBytes = null;
    }

}
