/*
 * Turns a Last.fm XML element into an album or artist info object, chosen by the kind fixed at
 * construction. Both paths first set the inherited source node, because getChildText and getImages
 * read from it. One instance therefore handles one node at a time.
 */
package parsers;

import java.util.ArrayList;

import org.w3c.dom.Node;

import app.artwork.AlbumArtInfo;
import app.artwork.AlbumInfo;
import app.artwork.ArtistInfo;
import app.artwork.ArtworkUrl;
import util.checksum.XmlImageNode;
import xml.XmlUtils;

/**
 * Reads a Last.fm album (kind 0) or artist (kind 1) element: name, artist (albums), url, the sized image urls and,
 * for artists, the biography.
 */
public final class InfoParser extends XmlImageNode {
	public final int kind;

	public InfoParser(int kind) {
		this.kind = kind;
	}

	@Override
	public Object parse(Node node) {
		// Any kind other than 0 is parsed as an artist.
		return kind == 0 ? parseAlbum(node) : parseArtist(node);
	}

	public AlbumArtInfo parseAlbum(Node node) {
		source = node;
		AlbumArtInfo info = new AlbumArtInfo();
		info.title = getChildText("name");
		info.artist = getChildText("artist");
		info.url = getChildText("url");
		info.variants = readImages();
		return info;
	}

	public ArtistInfo parseArtist(Node node) {
		source = node;
		ArtistInfo info = new ArtistInfo();
		info.name = getChildText("name");
		// The artist's name also serves as its title.
		info.title = info.name;
		info.variants = readImages();
		Node bio = XmlUtils.findChild(node, "bio");
		if (bio != null) {
			info.meta = new AlbumInfo();
			// meta is set only when a bio element exists, and only the bio's content child is
			// kept.
			info.meta.text = XmlUtils.getText(XmlUtils.findChild(bio, "content"));
		}
		return info;
	}

	/** The image children of source, smallest first as Last.fm lists them; the size is the name. */
	public ArtworkUrl[] readImages() {
		ArrayList images = getImages();
		ArtworkUrl[] variants = new ArtworkUrl[images.size()];
		for (int i = 0; i < variants.length; i++) {
			Node image = (Node) images.get(i);
			variants[i] = new ArtworkUrl();
			variants[i].url = XmlUtils.getText(image);
			// An image without a size attribute gets an empty name rather than null.
			Node size = image.getAttributes() != null ? image.getAttributes().getNamedItem("size") : null;
			variants[i].name = size != null ? size.getNodeValue() : "";
		}
		return variants;
	}
}
