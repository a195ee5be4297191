/*
 * Parses the Vorbis comment header in the constructor. It reads Ogg page headers and segment
 * tables, joins segments into packets, discards the first packet, hands the second to
 * parseComments and then stops reading. Comments stores each KEY=value entry under a lowercased
 * key, keeping repeated fields in order, and vendor receives the encoder string.
 */
package vorbis;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import util.checksum.GuardedStream;

/**
 * Reads the comment header of an Ogg Vorbis stream: the Ogg pages are joined into packets until
 * the second packet (type 3, "vorbis"), whose "KEY=value" entries fill comments.
 */
public final class VorbisReader {
	public final Comments comments = new Comments();
	public String vendor;

	public VorbisReader(GuardedStream source) throws IOException {
		InputStream in = source.stream;
		ByteArrayOutputStream packet = new ByteArrayOutputStream();
		int packetIndex = 0;
		// The first packet, the identification header, is read and discarded.
		while (packetIndex < 2) {
			byte[] header = readFully(in, 27);
			if (header[0] != 'O' || header[1] != 'g' || header[2] != 'g' || header[3] != 'S') {
				throw new IOException("Not an Ogg page");
			}
			// Byte 26 of the 27-byte page header is the segment count, and a lacing table of that
			// many bytes follows it.
			int segments = header[26] & 255;
			byte[] lacing = readFully(in, segments);
			for (int i = 0; i < segments; i++) {
				int length = lacing[i] & 255;
				// The buffer is reset only when a packet ends, so segments accumulate across
				// pages. For example, lacing values 255, 255, 40 give one packet of 550 bytes.
				packet.write(readFully(in, length));
				// A lacing value below 255 ends the packet; 255 continues it (also on the next page).
				if (length < 255) {
					if (packetIndex == 1) {
						parseComments(packet.toByteArray());
					}
					packetIndex++;
					packet.reset();
					if (packetIndex == 2) {
						return;
					}
				}
			}
		}
	}

	public void parseComments(byte[] data) throws IOException {
		// Packet type byte 3 followed by "vorbis" marks the comment header; anything else is
		// rejected.
		if (data.length < 7 || data[0] != 3 || !"vorbis".equals(new String(data, 1, 6, Charset.forName("US-ASCII")))) {
			throw new IOException("Not a Vorbis comment header");
		}
		Charset utf8 = Charset.forName("UTF-8");
		int pos = 7;
		int vendorLength = readInt(data, pos);
		pos += 4;
		vendor = new String(data, pos, vendorLength, utf8);
		pos += vendorLength;
		int count = readInt(data, pos);
		pos += 4;
		// The loop also stops when fewer than four bytes remain for a length, so a count larger
		// than the stored entries ends quietly.
		for (int i = 0; i < count && pos + 4 <= data.length; i++) {
			int length = readInt(data, pos);
			pos += 4;
			// A negative or overlong length ends parsing and keeps the entries read so far.
			if (length < 0 || pos + length > data.length) {
				break;
			}
			String entry = new String(data, pos, length, utf8);
			pos += length;
			int eq = entry.indexOf('=');
			// Entries with no '=' or an empty name are dropped. The value keeps any later '='
			// characters, so "A=b=c" stores "b=c" under "a".
			if (eq > 0) {
				comments.add(entry.substring(0, eq), entry.substring(eq + 1));
			}
		}
	}

	/** Little-endian 32-bit value, as Vorbis stores lengths. */
	public static int readInt(byte[] data, int pos) {
		// Example: bytes 0x10 0x00 0x00 0x00 give 16.
		return (data[pos] & 255) | ((data[pos + 1] & 255) << 8) | ((data[pos + 2] & 255) << 16) | ((data[pos + 3] & 255) << 24);
	}

	public static byte[] readFully(InputStream in, int length) throws IOException {
		byte[] buffer = new byte[length];
		int read = 0;
		while (read < length) {
			// read may return fewer bytes than asked, so the loop continues until the buffer is
			// full. End of stream midway throws EOFException.
			int n = in.read(buffer, read, length - read);
			if (n < 0) {
				throw new EOFException();
			}
			read += n;
		}
		return buffer;
	}

	/** Comment values by field name; names are case-insensitive, a field may repeat. */
	public static final class Comments {
		public final HashMap<String, List<String>> values = new HashMap<String, List<String>>();

		public void add(String name, String value) {
			// Locale.US keeps lowercasing stable under locales such as Turkish, where "I" would
			// otherwise become a dotless i.
			String key = name.toLowerCase(Locale.US);
			List<String> list = values.get(key);
			if (list == null) {
				list = new ArrayList<String>(1);
				values.put(key, list);
			}
			list.add(value);
		}

		/** The first value of the field, or null. */
		public String getFirst(String name) {
			List<String> list = values.get(name.toLowerCase(Locale.US));
			return list == null || list.isEmpty() ? null : list.get(0);
		}
	}
}
