/*
 * Holds the identification-header values that OpusHeaderParser fills in: major version, pre-skip
 * and sample rate.
 */
package app.opus;

import util.checksum.EncodedEntry;
import util.checksum.XmlImageNode;

public final class OpusIdHeader extends XmlImageNode implements OpusMagic {

	public int majorVersion;
	public int preSkip;
	public long sampleRate;

	public OpusIdHeader(EncodedEntry encodedEntry) {
		super(encodedEntry);
	}
}
