package org.jaudiotagger.tag;

import android.content.Context;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.CannotWriteException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;

/**
 * Tag access for document (SAF) Uris: the document is copied to a cache file that AudioFileIO
 * can open, and a write copies the committed file back to the document.
 */
public final class DocumentAudioIO {

    // Cache copy -> document it was read from
    private static final HashMap<File, Uri> sources = new HashMap<File, Uri>();

    private DocumentAudioIO() {
    }

    public static AudioFile read(Context context, Uri uri) throws CannotReadException, IOException, TagException,
            ReadOnlyFileException, InvalidAudioFrameException {
        // AudioFileIO picks the reader by extension, so the copy keeps the document's one.
        String name = null;
        DocumentFile document = DocumentFile.fromSingleUri(context, uri);
        if (document != null) {
            name = document.getName();
        }
        if (name == null) {
            name = uri.getLastPathSegment();
        }
        int dot = name != null ? name.lastIndexOf('.') : -1;
        String extension = dot >= 0 ? name.substring(dot) : ".mp3";
        File copy = File.createTempFile("tag", extension, context.getCacheDir());
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            copy.delete();
            throw new CannotReadException("Cannot open " + uri);
        }
        try {
            copyStream(in, new FileOutputStream(copy));
        } finally {
            in.close();
        }
        AudioFile audioFile;
        try {
            audioFile = AudioFileIO.read(copy);
        } catch (CannotReadException | IOException | TagException | ReadOnlyFileException
                | InvalidAudioFrameException | RuntimeException e) {
            // A copy that can't be read is never written back, so it goes now.
            copy.delete();
            throw e;
        }
        synchronized (sources) {
            sources.put(copy, uri);
        }
        return audioFile;
    }

    /** Deletes the cache copy of a document that was read and will not be written. */
    public static void release(AudioFile audioFile) {
        File file = audioFile.getFile();
        synchronized (sources) {
            if (sources.remove(file) == null) {
                return;
            }
        }
        file.delete();
    }

    public static void write(AudioFile audioFile, Context context) throws CannotWriteException {
        AudioFileIO.write(audioFile);
        File file = audioFile.getFile();
        Uri uri;
        synchronized (sources) {
            uri = sources.remove(file);
        }
        if (uri == null) {
            return;
        }
        try {
            OutputStream out = context.getContentResolver().openOutputStream(uri, "wt");
            if (out == null) {
                throw new CannotWriteException("Cannot open " + uri);
            }
            copyStream(new FileInputStream(file), out);
        } catch (IOException e) {
            throw new CannotWriteException(e);
        } finally {
            file.delete();
        }
    }

    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[65536];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
