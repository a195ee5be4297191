/*
 * Opens an Ogg-contained Opus stream from a GuardedStream and reads both of its header packets
 * during construction. The constructor scans packets through an ArtLoader until one starts with
 * the Opus head or tags magic. It records that packet's serial number as the stream index and
 * parses the packet as the identification header. It then skips packets with other serial numbers
 * and parses the next matching one as the comment header. The reader and the source stay open
 * until close releases them.
 */
package app.opus;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

import util.checksum.ArtLoader;
import util.checksum.EncodedEntry;
import util.checksum.GuardedStream;
import util.checksum.OggConstants;

public final class OpusFile implements Closeable {

    public final OpusIdHeader identificationHeader;
    public final OpusCommentHeader commentHeader;
    public GuardedStream source;
    public ArtLoader pageReader;

    public int opusStreamIndex;

    public OpusFile(final GuardedStream input) throws IOException {
        // Precondition: the input must have finished initializing and must hold a stream,
        // otherwise nothing is read.
        if (input.initializing || input.stream == null) {
            throw new IllegalStateException("Can only read from a file opened with an InputStream");
        }
        final InputStream inputStream = input.stream;

        final ArtLoader pageReader = new ArtLoader(0, false);
        pageReader.input = inputStream;
        // -1 means no Opus packet has been found yet; the check after the loop relies on it.
        this.opusStreamIndex = -1;

        this.pageReader = pageReader;
        EncodedEntry next;
        while (true) {
            next = pageReader.findNextPacket();

            if (next == null) {
                // we have reached the end of the stream without finding an ID header!
                break;
            }

            if (next.compressed) {
                // we check whether this is actually an Opus stream
                byte[] data = (byte[]) next.data;
                if (data.length > 10 && next.compressed) {
                    // Only packets of at least 12 bytes that start with either magic count. The
                    // first match selects the logical stream, so other streams multiplexed in the
                    // same Ogg file are ignored.
                    if (data.length >= 12 && (OggConstants.matchesPrefix(OpusMagic.HEAD_MAGIC, data) || OggConstants.matchesPrefix(OpusMagic.TAGS_MAGIC, data))) {
                        // grab the serial number of the stream
                        this.opusStreamIndex = next.header.serialNumber;
                        break;
                    }
                }
            }
        }

        if (this.opusStreamIndex == -1)
            throw new IllegalArgumentException("Supplied File is not Opus");

        // At this point next is the matched packet, because reaching end of stream leaves the
        // index at -1 and throws above.
        this.identificationHeader = (OpusIdHeader)OpusHeaderParser.parse(next);
        EncodedEntry packet;
        final int streamIndex = this.opusStreamIndex;
        // Skips packets that belong to other logical streams; at end of stream the loop stops with
        // packet null.
        do {
            packet = pageReader.findNextPacket();
            if (packet == null) {
                break;
            }
        } while (packet.header.serialNumber != streamIndex);
        this.commentHeader = (OpusCommentHeader)OpusHeaderParser.parse(packet);
        this.source =input;
    }

    @Override
    public final void close() throws IOException {
        // A null pageReader marks the file as already closed, so a second close returns without
        // closing the source again.
        if (this.pageReader == null) return;
        this.pageReader = null;
        source.close();
        this.source = null;
    }
}
