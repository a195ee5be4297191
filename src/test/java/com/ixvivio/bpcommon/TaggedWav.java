/*
 * Makes a minimal audio file with a known title, artist and album, so the scanner and cover tests
 * have real files to read. write picks MP3 or WAV by the name's ending and writes the bare file.
 * It then reads the file with jaudiotagger, creates a default tag if there is none, and commits
 * the three fields back to disk.
 */
package com.ixvivio.bpcommon;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

/** Writes a short silent PCM WAV (or, named .mp3, MP3) file and tags it with jaudiotagger. */
public final class TaggedWav {

	private TaggedWav() {
	}

	public static File write(File folder, String name, String title, String artist, String album) throws Exception {
		// Creates the folder and any parents; nothing changes if they already exist.
		folder.mkdirs();
		File file = new File(folder, name);
		if (name.endsWith(".mp3")) {
			writeMp3Silence(file);
		} else {
			writeSilence(file);
		}
		AudioFile audioFile = AudioFileIO.read(file);
		Tag tag = audioFile.getTagOrCreateAndSetDefault();
		tag.setField(FieldKey.TITLE, title);
		tag.setField(FieldKey.ARTIST, artist);
		tag.setField(FieldKey.ALBUM, album);
		audioFile.commit();
		return file;
	}

	/** Ten silent MPEG-1 layer III frames: 128 kbit/s, 44.1 kHz, 417 bytes each, side info all zero. */
	private static void writeMp3Silence(File file) throws IOException {
		// 4170 bytes in all. Each 417-byte frame gets the same four header bytes at its start and
		// is otherwise zero.
		byte[] frames = new byte[417 * 10];
		for (int i = 0; i < frames.length; i += 417) {
			frames[i] = (byte) 0xFF;
			frames[i + 1] = (byte) 0xFB;
			frames[i + 2] = (byte) 0x90;
			frames[i + 3] = (byte) 0x64;
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(frames);
		}
	}

	/** 0.1 s of 8 kHz mono 16-bit silence. */
	private static void writeSilence(File file) throws IOException {
		// 0.1 s × 8000 samples/s × 2 bytes = 1600 bytes of data, which allocate leaves as zeros.
		int dataSize = 1600;
		ByteBuffer b = ByteBuffer.allocate(44 + dataSize).order(ByteOrder.LITTLE_ENDIAN);
		// The RIFF size counts everything after its own field: 44 + 1600 − 8 = 1636, that is 36 +
		// dataSize. WAV fields are little-endian, hence the buffer's byte order.
		b.put("RIFF".getBytes("US-ASCII")).putInt(36 + dataSize).put("WAVE".getBytes("US-ASCII"));
		// Format chunk: size 16, PCM format 1, one channel, 8000 Hz, byte rate 8000 × 2 = 16000,
		// block align 2, 16 bits per sample.
		b.put("fmt ".getBytes("US-ASCII")).putInt(16).putShort((short) 1).putShort((short) 1)
				.putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16);
		b.put("data".getBytes("US-ASCII")).putInt(dataSize);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(b.array());
		}
	}
}
