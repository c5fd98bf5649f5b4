package app.audio;

import android.media.MediaDataSource;

import java.io.IOException;

/**
 * A MediaDataSource over audio bytes held in memory, for MediaExtractor.
 */
public class ByteArrayDataSource extends MediaDataSource {

    private final byte[] data;

    // Declares IOException like the other ways of opening a source; callers catch it.
    public ByteArrayDataSource(byte[] data) throws IOException {
        this.data = data;
    }

    @Override
    public int readAt(long position, byte[] buffer, int offset, int size) {
        if (position >= data.length) return -1;
        int n = (int) Math.min(size, data.length - position);
        System.arraycopy(data, (int) position, buffer, offset, n);
        return n;
    }

    @Override
    public long getSize() {
        return data.length;
    }

    @Override
    public void close() {
    }
}
