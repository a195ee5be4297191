/*
 * Keeps one read-write descriptor for a content Uri and exposes it as a single FileChannel that is
 * either input or output. Moving between read and write closes the current channel and builds the
 * other kind on the same descriptor. Because of this, the logical position is tracked here and
 * applied before each transfer.
 */
package org.jaudiotagger.tag;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.ixvivio.bpcommon.util.BPUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class SecondaryCardChannel {

    /**
     * Kept here so the offset survives the channel being rebuilt on a mode switch.
     */
    private long position;
    private ParcelFileDescriptor pfd;
    private FileChannel fileChannel;

    /**
     * True while fileChannel came from a FileInputStream; false in write mode and after close.
     */
    private boolean isInputChannel;

    //Channel is set to either read or write; it is only reopened when the mode changes
    public SecondaryCardChannel(Uri uri, Context c) throws FileNotFoundException {
        // A uri that can't be opened fails here, not at a later read or write.
        pfd = c.getContentResolver().openFileDescriptor(uri, "rw");
        // Starts in read mode on the "rw" descriptor.
        fileChannel = new FileInputStream(pfd.getFileDescriptor()).getChannel();
        isInputChannel = true;
    }

    public void close() {
        // Close failures are caught and not rethrown, so close declares no exception. Clearing the
        // flag makes a later read build a new input channel.
        try {
            if (fileChannel != null)
                fileChannel.close();

            isInputChannel = false;
        } catch (FileNotFoundException e) {
            if (BPUtils.sdkAtLeast22) {
            }
        } catch (IOException e) {
            if (BPUtils.sdkAtLeast22) {
            }
        }
    }

    public FileChannel getReadFileChannel(){
        // A reopen failure only prints the trace and leaves the flag false.
        if (!isInputChannel) {
            try {
                fileChannel.close();
                fileChannel = new FileInputStream(pfd.getFileDescriptor()).getChannel();

                isInputChannel = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return fileChannel;
    }

    public FileChannel getWriteFileChannel(){
        // Null-guarded close, then an output channel on the same descriptor.
        if(isInputChannel){
            try {
                if (fileChannel != null)
                    fileChannel.close();
                fileChannel = new FileOutputStream(pfd.getFileDescriptor()).getChannel();
                isInputChannel = false;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return fileChannel;
    }

    public long position(){
        // Returns the tracked offset, not the channel's own position.
        return position;
    }

    public int read(ByteBuffer dst) {
        if (!isInputChannel) {
            try {
                if (fileChannel != null)
                    fileChannel.close();
                fileChannel = new FileInputStream(pfd.getFileDescriptor()).getChannel();
                isInputChannel = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            // Seek first, because a freshly rebuilt channel need not be at the tracked offset.
            fileChannel.position(position);

            int read = fileChannel.read(dst);
            // Worked case: position 100 and 16 bytes read gives 116.
            position = fileChannel.position();
            return read;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // An I/O error returns -1, the same value as end of stream.
        return -1;
    }

    public long size() throws IOException {
        // Asks whichever channel is current.
        return fileChannel.size();
    }

    public SecondaryCardChannel truncate(long len) throws IOException {
        getWriteFileChannel().truncate(len);
        // Clamps the offset: with position 500, truncating to 200 sets it to 200.
        if (position > len)
            position = len;
        return this;
    }

    public int write(ByteBuffer src){
        if(isInputChannel){
            try {
                fileChannel.close();
                fileChannel = new FileOutputStream(pfd.getFileDescriptor()).getChannel();
                isInputChannel = false;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            // Mirrors read: writes at the tracked offset, then stores where the channel ended.
            fileChannel.position(position);

            int write = fileChannel.write(src);
            position = fileChannel.position();
            return write;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public SecondaryCardChannel position(long position) throws IOException {
        this.position = position;
        // Returns this so calls can be chained. The channel is moved only when one exists.
        if (fileChannel != null)
            fileChannel.position(position);
        return this;
    }
}
