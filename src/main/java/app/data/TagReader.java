/*
 * Exposes the Vorbis comments of one audio file through jaudiotagger's Tag interface, for
 * read-only use. The file constructor opens the file through GuardedStream into a VorbisReader.
 * Only getFirst and hasField with a FieldKey consult that reader, mapping the key to a comment
 * name. Every other method does nothing and returns null, 0 or false. The no-argument constructor
 * leaves reader null, which makes both lookups return nothing.
 */
package app.data;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;

import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagField;
import org.jaudiotagger.tag.images.Artwork;

import util.checksum.GuardedStream;
import vorbis.VorbisReader;

public final class TagReader implements Tag{

    /**
     * Opens and reads the file up front; a missing file makes FileInputStream throw
     * FileNotFoundException, an IOException.
     */
    public TagReader(File file) throws IOException {
        this.reader = new VorbisReader(new GuardedStream(new FileInputStream(file)));
    }

    public TagReader() {}
    
    /**
     * Public and replaceable; when null, every lookup returns nothing.
     */
    public VorbisReader reader;
    
    @Override
    public final void addField(FieldKey genericKey, String... values)  { }
    @Override
    public final void addField(Artwork coverArt)  { }
    @Override
    public final void addField(TagField field)  { }
    @Override
    public final TagField createCompilationField(boolean value)  { return null; }
    @Override
    public final TagField createField(Artwork artwork)   { return null; }
    @Override
    public final TagField createField(FieldKey genericKey, String... values)  { return null; }
    @Override
    public final void deleteArtworkField()  { }
    @Override
    public final void deleteField(FieldKey key)  { }
    @Override
    public final void deleteField(String key)  { }
    @Override
    public final List getAll(FieldKey genericKey)  { return null; }
    @Override
    public final List getArtworkList()  { return null; }
    /**
     * Reports 0 whatever the file holds; only getFirst and hasField reflect its contents.
     */
    @Override
    public final int getFieldCount() { return 0; }
    @Override
    public final int getFieldCountIncludingSubValues() { return 0; }
    @Override
    public final Iterator getFields() { return null; }

    @Override
    public final List getFields(FieldKey genericKey) {
        return null;
    }

    @Override
    public final List getFields(String id)  { return null; }

    /**
     * Maps TITLE to title, ARTIST and ALBUM_ARTIST both to artist, ALBUM to album, GENRE to genre,
     * TRACK to tracknumber and YEAR to date. COMPOSER, DISC_NO and every other key return null.
     * Values come back as the reader holds them, with no parsing.
     */
    @Override
    public final String getFirst(FieldKey genericKey) {
        if(reader == null)
            return null;
        
        if(genericKey == FieldKey.TITLE)
            return reader.comments.getFirst("title");
        if(genericKey == FieldKey.ARTIST)
            return reader.comments.getFirst("artist");
        if(genericKey == FieldKey.ALBUM_ARTIST)
            return reader.comments.getFirst("artist");
        if(genericKey == FieldKey.ALBUM)
            return reader.comments.getFirst("album");
        if(genericKey == FieldKey.COMPOSER)
            return null;
        if(genericKey == FieldKey.GENRE)
            return reader.comments.getFirst("genre");
        if(genericKey == FieldKey.TRACK)
            return reader.comments.getFirst("tracknumber");
        if(genericKey == FieldKey.YEAR)
            return reader.comments.getFirst("date");
        if(genericKey == FieldKey.DISC_NO)
            return null;
            
        // A null key reaches this line and throws NullPointerException; any other unmapped key
        // falls through to null.
        genericKey.toString();
        return null;
    }

    @Override
    public final String getFirst(String id) { return null; } 
    @Override
    public final TagField getFirstField(FieldKey genericKey)  { return null; }
    @Override
    public final TagField getFirstField(String id)  { return null; }
    @Override
    public final Artwork getFirstArtwork()  { return null; }
    @Override
    public final String getValue(FieldKey genericKey, int index)  { return null; }

    @Override
    public final boolean hasCommonFields() { return false; }
    /**
     * Uses the same key-to-name mapping as getFirst and counts a field as present when the
     * comments lookup is non-null. Keep the two methods in step when adding a key.
     */
    @Override
    public final boolean hasField(FieldKey key) {
        if(reader == null)
            return false;
        
        if(key == FieldKey.TITLE)
            return reader.comments.getFirst("title") != null;
        if(key == FieldKey.ARTIST)
            return  reader.comments.getFirst("artist") != null;
        if(key == FieldKey.ALBUM_ARTIST)
            return reader.comments.getFirst("artist") != null;
        if(key == FieldKey.ALBUM)
            return reader.comments.getFirst("album") != null;
        if(key == FieldKey.COMPOSER)
            return false;
        if(key == FieldKey.GENRE)
            return reader.comments.getFirst("genre") != null;
        if(key == FieldKey.TRACK)
            return reader.comments.getFirst("tracknumber") != null;
        if(key == FieldKey.YEAR)
            return reader.comments.getFirst("date") != null;
        if(key == FieldKey.DISC_NO)
            return false;
            
        // As in getFirst, a null key throws here and other unmapped keys give false.
        key.toString();
        return false;
    }

    @Override
    public final boolean hasField(String id)  { return false; }

    /**
     * Always false, even with no reader, so it cannot be used to detect a missing tag.
     */
    @Override
    public final boolean isEmpty() { return false; }
    @Override
    public final boolean setEncoding(Charset enc) { return false; }
    @Override
    public final void setField(FieldKey genericKey, String... values) { }
    @Override
    public final void setField(Artwork coverArt)  { }
    @Override
    public final void setField(TagField field)  { }
}
