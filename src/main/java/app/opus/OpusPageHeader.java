/*
 * Header for packets that are not Opus headers, holding the page's granule position and a sequence
 * number the parser sets to -1.
 */
package app.opus;

import util.checksum.EncodedEntry;
import util.checksum.XmlImageNode;

public final class OpusPageHeader extends XmlImageNode implements OpusMagic {
    public long granulePosition;
    public int sequenceNumber;

    public OpusPageHeader(EncodedEntry encodedEntry) {
        super(encodedEntry);
    }
}
