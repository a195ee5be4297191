/*
 * Gives random-access style reads, writes and seeks over a content Uri through a
 * SecondaryCardChannel. Reads and seek go through the channel's tracked position. The write
 * methods take the write-mode FileChannel directly, so they leave that tracked position unchanged.
 */
package org.jaudiotagger.tag;

import android.content.Context;
import android.net.Uri;

import java.io.Closeable;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class ScopedRandomAccessFile implements Closeable {

    private final Uri uri;
    private SecondaryCardChannel channel;

    /**
     * Opens the descriptor at once, so a Uri that cannot be opened throws here.
     */
    public ScopedRandomAccessFile(Context context, Uri uri) throws FileNotFoundException {
        channel = new SecondaryCardChannel(uri, context);
        this.uri = uri;
    }

    @Override
    public void close() {
        if (channel != null) {
            channel.close();
        }
    }

    /**
     * Reflects only reads and seek. A write here moves the FileChannel but not this value.
     */
    public long getFilePointer() {
        return channel.position();
    }

    public String getName() {
        return uri.getPath();
    }

    /**
     * Switching modes closes the previous FileChannel, so a channel obtained earlier in the other
     * mode is then closed.
     */
    public FileChannel getReadChannel() {
        return channel.getReadFileChannel();
    }

    public Uri getUri() {
        return uri;
    }

    public FileChannel getWriteChannel() {
        return channel.getWriteFileChannel();
    }

    /**
     * No end check is made: when nothing is read the buffer keeps its initial 0, which is
     * returned.
     */
    public final byte read() {
        byte[] b = new byte[1];
        read(b);
        return b[0];
    }

    public final byte readByte() {
        byte[] b = new byte[1];
        read(b);
        return b[0];
    }

    /**
     * Worked case: dst of 10 with 6 bytes left reads 6, so EOFException is thrown. At end of data,
     * or on an I/O error, read returns -1, which also throws.
     */
    public void readFully(byte[] dst) throws EOFException {
        int bytesRead = channel.read(ByteBuffer.wrap(dst));
        if (bytesRead < dst.length) {
            throw new EOFException();
        }
    }

    public void seek(long pos) throws IOException {
        channel.position(pos);
    }

    /**
     * The positional FileChannel.write does not move the channel, so the earlier position call is
     * what leaves it at start.
     */
    public void write(byte[] b, long start) throws IOException {
        FileChannel channel = this.channel.getWriteFileChannel();
        channel.position(start);
        channel.write(ByteBuffer.wrap(b), start);
    }

    /**
     * The byte count is discarded, so a short read is not reported.
     */
    public void read(byte[] dst) {
        channel.read(ByteBuffer.wrap(dst));
    }

    public void write(byte[] b) throws IOException {
        // Writes at the write channel's current position, not the tracked one.
        channel.getWriteFileChannel().write(ByteBuffer.wrap(b));
    }

    /**
     * Copies from off; when len exceeds the array the whole array is written.
     */
    public void write(byte[] b, int off, int len) throws IOException {
        // When len is at most b.length but off + len is larger, for example length 8, off 4, len
        // 6, arraycopy throws IndexOutOfBoundsException.
        FileChannel fc = channel.getWriteFileChannel();
        if (len > b.length) {
            fc.write(ByteBuffer.wrap(b));
        } else {
            byte[] buff = new byte[len];
            System.arraycopy(b, off, buff, 0, len);
            fc.write(ByteBuffer.wrap(buff));
        }

    }

}
