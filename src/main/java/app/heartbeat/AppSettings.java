/*
 * Builds Last.fm request parameter maps for album and artist lookups and searches, and turns the
 * XML replies into AlbumArtInfo and ArtistInfo objects. Every request starts from baseParams.
 * Single lookups hand the map to M3uFormatter.callLastFmApi with an InfoParser (mode 0 for albums,
 * 1 for artists). The two searches parse the XML themselves: they check the lfm status, raise
 * WSError on an error reply, and parse each match element. The remaining public methods only
 * delegate to these.
 */
package app.heartbeat;

import app.artwork.AlbumArtInfo;
import app.artwork.ArtistInfo;

import com.ixvivio.bpcommon.util.BPUtils;

import fm.last.api.WSError;

import app.helpers.M3uFormatter;

import parsers.InfoParser;

import xml.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * The Last.fm web-service client: album and artist info and search.
 */
public class AppSettings {
    public final int kind;

    public AppSettings(int kind) {
        this.kind = kind;
    }

    /**
     * A null artist or album is left out of the map rather than sent empty, and autocorrect is
     * always 1. The map, the "album" element name and an InfoParser in mode 0 go to
     * M3uFormatter.callLastFmApi, and the result is cast to AlbumArtInfo.
     */
    public AlbumArtInfo getAlbumInfo(String artist, String album) {
        HashMap<String, String> params = this.baseParams("album.getInfo");
        if (artist != null) {
            params.put("artist", artist);
        }
        if (album != null) {
            params.put("album", album);
        }
        params.put("autocorrect", "1");
        return (AlbumArtInfo)M3uFormatter.callLastFmApi(params, "album", new InfoParser(0));
    }

    /**
     * Builds artist.getInfo the same way, with an optional mbid and a lang chosen from the default
     * locale. A DOMException from the call is reported through BPUtils.reportError and becomes a
     * null result; other failures propagate.
     */
    public ArtistInfo getArtistInfo(String artist, String mbid) {
        HashMap hashMap = this.baseParams("artist.getInfo");
        if (artist != null) {
            hashMap.put("artist", artist);
        }
        if (mbid != null) {
            hashMap.put("mbid", mbid);
        }
        hashMap.put("autocorrect", "1");
        try {
            // Only ru, fr, de, es and pt pass through, and any other language becomes en. For
            // example, a default language of "it" sends lang=en, while "pt" sends lang=pt; if
            // reading the locale throws, lang is en as well.
            String language = Locale.getDefault().getLanguage();
            if (language.equalsIgnoreCase("ru")) {
                hashMap.put("lang", language);
            } else if (language.equalsIgnoreCase("fr")) {
                hashMap.put("lang", language);
            } else if (language.equalsIgnoreCase("de")) {
                hashMap.put("lang", language);
            } else if (language.equalsIgnoreCase("es")) {
                hashMap.put("lang", language);
            } else if (!language.equalsIgnoreCase("pt") && !language.equalsIgnoreCase("pt-br")) {
                hashMap.put("lang", "en");
            } else {
                hashMap.put("lang", "pt");
            }
        }
        catch (Exception exception) {
            hashMap.put("lang", "en");
        }
        try {
            return (ArtistInfo)M3uFormatter.callLastFmApi(hashMap, "artist", new InfoParser(1));
        }
        catch (DOMException dOMException) {
            BPUtils.reportError(dOMException);
            return null;
        }
    }

    /**
     * Each call returns a new map, so callers can add their own keys without affecting other
     * requests.
     */
    public HashMap baseParams(String method) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("method", method);
        hashMap.put("api_key", "YOUR_LASTFM_API_KEY");
        return hashMap;
    }

    /**
     * Parses the string returned by XmlUtils.buildUrl as XML and reads the element children of
     * results/albummatches with InfoParser mode 0. A SAXException is rewrapped as IOException, and
     * every throwable leaves through sneakyThrow.
     */
    public AlbumArtInfo[] searchAlbums(String album) {
        try {
            HashMap params = this.baseParams("album.search");
            if (album != null) {
                params.put("album", album);
            }
            String response = XmlUtils.buildUrl(params);
            Document document;
            try {
                document = XmlUtils.parseDocument(response);
            }
            catch (SAXException sAXException) {
                throw new IOException(sAXException.getMessage());
            }
            Node root = XmlUtils.findChild(document, "lfm");
            // Any status value that does not contain "ok" counts as an error reply; if that reply
            // has no error element, the method returns null instead of throwing.
            if (!root.getAttributes().getNamedItem("status").getNodeValue().contains("ok")) {
                Node errorNode = XmlUtils.findChild(root, "error");
                String code = null;
                if (errorNode == null) {
                    return null;
                }
                // The thrown WSError carries the request's method name, the error element's text
                // and its code attribute parsed as an integer.
                String method = (String)params.get("method");
                String message = XmlUtils.getText(errorNode);
                NamedNodeMap attributes = errorNode.getAttributes();
                if (attributes != null) {
                    Node codeItem = attributes.getNamedItem("code");
                    if (codeItem != null && codeItem.getNodeValue() != null) {
                        code = codeItem.getNodeValue();
                    }
                }
                Integer errorCode = Integer.parseInt(code);
                WSError error = new WSError();
                error.c = method;
                error.d = message;
                error.e = errorCode;
                throw error;
            }
            // Node type 1 is Node.ELEMENT_NODE, so text nodes between the matches are skipped.
            Node[] nodes = XmlUtils.getChildElements(XmlUtils.findChild(XmlUtils.findChild(root, "results"), "albummatches"), (short) 1);
            InfoParser parser = new InfoParser(0);
            ArrayList results = new ArrayList(nodes.length);
            for (Node node : nodes) {
                AlbumArtInfo info = parser.parseAlbum(node);
                // Only albums whose hasVariants() is true are kept, so the array can be shorter
                // than the match list, or empty.
                if (info.hasVariants()) {
                    results.add(info);
                }
            }
            return (AlbumArtInfo[])results.toArray(new AlbumArtInfo[results.size()]);
        }
        catch (Throwable throwable) {
            // Rethrows the original throwable unwrapped, including a checked IOException or
            // WSError.
            throw AppSettings.<RuntimeException>sneakyThrow(throwable);
        }
    }

    /**
     * Follows the same flow as searchAlbums, using artist.search, artistmatches and InfoParser
     * mode 1, but keeps every parsed artist.
     */
    public ArtistInfo[] searchArtists(String artist) {
        try {
            HashMap params = this.baseParams("artist.search");
            if (artist != null) {
                params.put("artist", artist);
            }
            String response = XmlUtils.buildUrl(params);
            Document document;
            try {
                document = XmlUtils.parseDocument(response);
            }
            catch (SAXException sAXException) {
                throw new IOException(sAXException.getMessage());
            }
            Node root = XmlUtils.findChild(document, "lfm");
            if (!root.getAttributes().getNamedItem("status").getNodeValue().contains("ok")) {
                Node errorNode = XmlUtils.findChild(root, "error");
                String code = null;
                if (errorNode == null) {
                    return null;
                }
                String method = (String)params.get("method");
                String message = XmlUtils.getText(errorNode);
                NamedNodeMap attributes = errorNode.getAttributes();
                if (attributes != null) {
                    Node codeItem = attributes.getNamedItem("code");
                    if (codeItem != null && codeItem.getNodeValue() != null) {
                        code = codeItem.getNodeValue();
                    }
                }
                Integer errorCode = Integer.parseInt(code);
                WSError error = new WSError();
                error.c = method;
                error.d = message;
                error.e = errorCode;
                throw error;
            }
            Node[] nodes = XmlUtils.getChildElements(XmlUtils.findChild(XmlUtils.findChild(root, "results"), "artistmatches"), (short) 1);
            InfoParser parser = new InfoParser(1);
            ArrayList results = new ArrayList();
            for (Node node : nodes) {
                results.add(parser.parseArtist(node));
            }
            return (ArtistInfo[])results.toArray(new ArtistInfo[results.size()]);
        }
        catch (Throwable throwable) {
            throw AppSettings.<RuntimeException>sneakyThrow(throwable);
        }
    }

    /**
     * Delegates unchanged but declares checked exceptions, which getArtistInfo itself does not.
     */
    public ArtistInfo fetchArtistInfo(String artist, String mbid) throws IOException, WSError {
        return getArtistInfo(artist, mbid);
    }

    public ArtistInfo findArtist(String artist, String mbid) {
        return getArtistInfo(artist, mbid);
    }

    /**
     * These wrappers add throws clauses so callers can catch the IOException or WSError that
     * sneakyThrow may rethrow from the searches.
     */
    public ArtistInfo[] searchArtistImages(String artist) throws IOException, WSError {
        return searchArtists(artist);
    }

    public AlbumArtInfo[] searchAlbumArt(String album) throws IOException, WSError {
        return searchAlbums(album);
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Through erasure the cast does nothing at run time, so the throwable leaves unchanged;
        // callers infer T as RuntimeException and can write throw on the result.
        throw (T) thrown;
    }
}
