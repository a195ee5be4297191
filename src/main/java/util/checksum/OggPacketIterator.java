/*
 * Walks an Ogg page's segment table and yields one packet per call to next. A packet is a run of
 * 255-byte segments closed by a shorter one. If the page ends on a 255-byte segment, the packet
 * continues on the next page and is returned as a ContextProvider. Other packets are returned as
 * an EncodedEntry. A pending packet passed to the constructor is prepended to the first packet and
 * then cleared. segmentIndex and byteOffset advance together across calls.
 */
package util.checksum;

import common.ContextProvider;

import java.nio.charset.Charset;
import java.util.Iterator;

/**
 * Splits an Ogg page into packets, joining a packet that was continued from the previous page.
 */
public final class OggPacketIterator implements Iterator {
	public final OggPage page;
	public int segmentIndex;
	public int byteOffset;
	public ContextProvider pendingPacket; // from previous page, continued on this one

	public OggPacketIterator(final OggPage page, final ContextProvider pendingPacket) {
		this.page = page;
		this.segmentIndex = 0;
		this.byteOffset = 0;
		this.pendingPacket = pendingPacket;
	}

	@Override
	public final boolean hasNext() {
		// An empty page still yields one empty packet. next then forces segmentIndex to 1 so
		// iteration stops.
		return this.segmentIndex < this.page.segmentCount || (this.segmentIndex == 0 && this.page.segmentCount == 0);
	}

	@Override
	public final Object next() {
		int startSegment = this.segmentIndex;
		int packetSize = 0;
		int nrSegments = 0;
		boolean lastSegmentOn255 = false;

		while (startSegment < this.page.segmentCount) {
			int segmentSize = this.page.segmentTable[startSegment];
			Charset charset = OggConstants.CHARSET;
			// Table entries are signed bytes, so masking maps them to 0–255.
			int nr = ((segmentSize < 0) ? (segmentSize & 255) : segmentSize);

			packetSize += nr;
			++nrSegments;

			// A segment under 255 closes the packet. For segments 255, 255, 10, packetSize is 520
			// and nrSegments is 3.
			if (nr < 255) {
				break;
			}

			if (startSegment == this.page.segmentCount - 1 && nr == 255) {
				lastSegmentOn255 = true;
			}

			++startSegment;
		}

		byte[] packetData = new byte[packetSize];
		startSegment = this.segmentIndex;
		while (startSegment < this.segmentIndex + nrSegments) {
			int segmentSize = this.page.segmentTable[startSegment];
			Charset charset = OggConstants.CHARSET;
			int nr = ((segmentSize < 0) ? (segmentSize & 255) : segmentSize);

			// Offsets step by 255 because every segment before the last one in a packet is exactly
			// 255 bytes.
			System.arraycopy(this.page.data, this.byteOffset + (startSegment - this.segmentIndex) * 255, packetData,
					(startSegment - this.segmentIndex) * 255, nr);
			++startSegment;
		}

		// create the packet
		Object packet;
		if (this.pendingPacket != null) {
			final int pendingPacketLength = ((byte[]) this.pendingPacket.value).length;
			final byte[] bytes = new byte[pendingPacketLength + packetSize];
			System.arraycopy(this.pendingPacket.value, 0, bytes, 0, pendingPacketLength);
			System.arraycopy(packetData, 0, bytes, pendingPacketLength, packetSize);
			packetData = bytes;
			// Cleared so only the first packet of this page gets the carried-over bytes.
			this.pendingPacket = null;
		}

		if (lastSegmentOn255) {
			// When the page ends on a 255-byte segment, the unfinished packet is returned as a
			// ContextProvider for joining on the next page.
			packet = new ContextProvider(packetData, 3);
		} else {
			packet = new EncodedEntry(packetData, 3);
			((EncodedEntry) packet).header = this.page;
			((EncodedEntry) packet).compressed = (this.page.startFlag && this.segmentIndex == 0);
			((EncodedEntry) packet).partial = (this.page.endFlag && this.segmentIndex + nrSegments == this.page.segmentCount);
		}

		this.segmentIndex += nrSegments;
		this.byteOffset += packetSize;

		// Only reachable for an empty page, where nrSegments is 0.
		if (this.segmentIndex == 0) {
			this.segmentIndex = 1;
		}

		return packet;
	}

	@Override
	public final void remove() {
		// Packets are built on demand from the page, so there is nothing to remove.
		throw new IllegalStateException("Remove not supported");
	}
}
