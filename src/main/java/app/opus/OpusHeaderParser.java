/*
 * Classifies one Ogg packet as an identification header, a comment header or a plain page header,
 * and fills in the fields it reads. Packets shorter than 12 bytes, or lacking both magic prefixes,
 * become page headers that carry only the granule position. Otherwise byte 4 picks the header
 * kind. The identification branch reads fields at fixed offsets. The comment branch walks
 * length-prefixed strings, with readUInt32 and checkLength bounding every read, so a bad length
 * raises IllegalArgumentException instead of reading past the packet.
 */
package app.opus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.task.Utils;
import util.checksum.EncodedEntry;
import util.checksum.OggConstants;
import util.checksum.XmlImageNode;
import app.prefs.PreferenceWriter;

public abstract class OpusHeaderParser extends XmlImageNode {

	public static OpusMagic parse(EncodedEntry encodedEntry) {
		byte[] packet = (byte[])encodedEntry.data;
		if (packet.length < 12 || (!OggConstants.matchesPrefix(OpusMagic.HEAD_MAGIC, packet) && !OggConstants.matchesPrefix(OpusMagic.TAGS_MAGIC, packet))) {
			OpusPageHeader opusPageHeader = new OpusPageHeader(encodedEntry);
			opusPageHeader.granulePosition = encodedEntry.header.granulePosition;
			// The sequence number is not taken from the packet; -1 is stored in its place.
			opusPageHeader.sequenceNumber = -1;
			return opusPageHeader;
		}

		OpusMagic header;
		// Byte 4 picks the branch: 72 gives the identification header, 84 the comment header, and
		// any other value a page header.
		byte val = ((byte[])encodedEntry.data)[4];
		if (val == 72) {
			final OpusIdHeader identificationHeader = new OpusIdHeader(encodedEntry);
			byte[] data = identificationHeader.getData();
			final boolean headMagic = OggConstants.matchesPrefix(OpusMagic.HEAD_MAGIC, data);
			if (headMagic) {
				// 19 bytes cover every fixed field up to and including offset 18, which the
				// mapping check reads.
				if (data.length < 19) {
					throw new IllegalArgumentException("Truncated Opus header");
				}

				// The major version is the high nibble of byte 8. For example, 0x01 gives 0 and
				// passes, while 0x10 gives 1 and is rejected; a negative byte also yields a
				// nonzero value.
				identificationHeader.majorVersion = (data[8] >> 4);
				if (identificationHeader.majorVersion != 0x00) {
					throw new IllegalArgumentException(Utils.appendIntAndString(PreferenceWriter.buildMessage(data[8], "Unsupported Opus version ", " at major version "), identificationHeader.majorVersion, " detected"));
				}

				final int channelCount = data[9] & 0xFF;
				// Pre-skip is a 16-bit little-endian value. For example, bytes 0x38 and 0x01 give
				// 56 + 256 = 312.
				identificationHeader.preSkip = (data[10] & 0xFF) + ((data[11] & 0xFF) << 8);
				identificationHeader.sampleRate = OggConstants.readLongLE(12, data);

				final int channelMapping = data[16] & 0xFF;
				final int channelOffsetCount = data[17] & 0xFF;

				// A nonzero byte 18 means a stream map follows: stream count at 19, coupling count
				// at 20, then one byte per channel from offset 21. For example, 6 channels need at
				// least 27 bytes.
				if (data[18] != (byte)0x00) {
					if (data.length < 21 + channelCount) {
						throw new IllegalArgumentException("Truncated Opus header");
					}
					final int streamCount = (data[19] & 0xFF);
					final int couplingCount = (data[20] & 0xFF);
					final byte[] streamMap = new byte[channelCount];
					System.arraycopy(data, 21, streamMap, 0, channelCount);
				}

				header = identificationHeader;
			} else {
				throw new IllegalArgumentException("Invalid type, not a Opus Header");
			}
		} else if (val == 84) {
			final byte[] tagsMagic = OpusMagic.TAGS_MAGIC;
			final int magicLength = tagsMagic.length;
			final OpusCommentHeader commentHeader = new OpusCommentHeader(encodedEntry);
			commentHeader.comments = new HashMap<>();
			// The first length field sits right after the magic, so the string itself begins 4
			// bytes further on.
			int offset = magicLength + 4;
			final int leadingLength = checkLength(packet, offset, readUInt32(packet, magicLength));
			// the leading string is decoded but not kept
			new String(packet, offset, leadingLength, OggConstants.CHARSET);
			offset += leadingLength;
			// The count is read as a long, so the loop index cannot overflow. A count larger than
			// the data holds still ends in a truncation error once the bytes run out.
			final long commentCount = readUInt32(packet, offset);
			offset += 4;
			for (long i = 0; i < commentCount; i++) {
				final long rawCommentLength = readUInt32(packet, offset);
				offset += 4;
				final int commentLength = checkLength(packet, offset, rawCommentLength);
				final String comment = new String(packet, offset, commentLength, OggConstants.CHARSET);
				offset += commentLength;
				// Splits at the first '=' so the value may itself contain '='. Entries with no '='
				// are reported on stderr and skipped.
				final int separator = comment.indexOf('=');
				if (separator == -1) {
					System.err.println("Warning - unable to parse comment '" + comment + "'");
				} else {
					final String rawKey = OpusCommentHeader.normalizeKey(comment.substring(0, separator));
					final String value = comment.substring(separator + 1);
					final String key = OpusCommentHeader.normalizeKey(rawKey);
					final HashMap comments = commentHeader.comments;
					// Each key maps to a list, so repeated keys keep all their values in packet
					// order.
					if (!comments.containsKey(key)) {
						comments.put(key, new ArrayList<>());
					}
					((List) comments.get(key)).add(value);
				}
			}
			// The magic is checked only after the comments are parsed, so a bad length inside the
			// packet fails first with the truncation message.
			if (!OggConstants.matchesPrefix(tagsMagic, commentHeader.getData())) {
				throw new IllegalArgumentException("Invalid type, not a Opus Header");
			}
			header = commentHeader;
		} else {
			final OpusPageHeader opusAudioHeader = new OpusPageHeader(encodedEntry);
			opusAudioHeader.granulePosition = encodedEntry.header.granulePosition;
			opusAudioHeader.sequenceNumber = -1;
			header = opusAudioHeader;
		}

		return header;
	}

	// Reads a 4-byte little-endian value, requiring all four bytes to lie within the packet
	private static long readUInt32(final byte[] packet, final int offset) {
		// Written as a subtraction so the bound cannot overflow. For example, a 10-byte packet
		// accepts offsets 0 to 6.
		if (offset < 0 || offset > packet.length - 4) {
			throw new IllegalArgumentException("Truncated Opus header");
		}
		return OggConstants.readLongLE(offset, packet);
	}

	// Ensures a declared length fits in the bytes remaining after offset
	private static int checkLength(final byte[] packet, final int offset, final long length) {
		// Taking a long lets a declared length such as 0xFFFFFFFF stay positive and be rejected;
		// the int cast happens only after the value fits in the remaining bytes.
		if (length < 0 || length > packet.length - offset) {
			throw new IllegalArgumentException("Truncated Opus header");
		}
		return (int) length;
	}
}
