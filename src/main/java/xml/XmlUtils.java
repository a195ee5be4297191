/*
 * Builds request URLs for the web service at API_URL, fetches and parses the XML answer into a DOM
 * Document, and reads values out of it. A caller turns a parameter map into a URL with buildUrl,
 * passes that URL to parseDocument, walks down the tree with findChild and getChildElements, and
 * reads leaf values with getText. The lookup helpers accept a null node and return null or an
 * empty array, so a chain of findChild calls over a missing element ends in null instead of
 * throwing. The class holds no state.
 */
package xml;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * DOM helpers for the Last.fm web service: request URLs, fetching and walking the XML answer.
 */
public final class XmlUtils {

	public static final String API_URL = "http://ws.audioscrobbler.com/2.0/";

	/** The request URL with every parameter URL-encoded as UTF-8. */
	public static String buildUrl(Map params) throws UnsupportedEncodingException {
		// The base is whatever BPUtils.webServiceUrl returns for API_URL. Parameters follow in the
		// map's iteration order, so a map without a fixed order gives URLs whose parameter order
		// varies.
		StringBuilder url = new StringBuilder(com.ixvivio.bpcommon.util.BPUtils.webServiceUrl(API_URL));
		// The first pair is joined with '?' and every later one with '&'. For example, {method=x,
		// q=a b} gives base?method=x&q=a+b, because URLEncoder turns a space into '+'.
		char separator = '?';
		Iterator iterator = params.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			// Keys and values go through String.valueOf, so a null key or value is sent as the
			// text "null".
			url.append(separator).append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8"))
					.append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			separator = '&';
		}
		return url.toString();
	}

	/** Fetches the URL and parses the answer. */
	public static Document parseDocument(String url) throws IOException, SAXException {
		try {
			// A fresh factory with default settings is made on each call. parse(String) treats its
			// argument as a URI, so the parser itself opens the connection and reads the response.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(url);
		} catch (ParserConfigurationException e) {
			// A parser configuration failure is rethrown as IOException carrying only the message,
			// so callers need to handle only IOException and SAXException.
			throw new IOException(e.getMessage());
		}
	}

	/** The first child with the given node name, or null (also for a null node). */
	public static Node findChild(Node node, String name) {
		if (node == null) {
			return null;
		}
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			// name must not be null, since equals is called on it. Matching is exact and
			// case-sensitive against getNodeName, which includes any namespace prefix.
			if (name.equals(child.getNodeName())) {
				return child;
			}
		}
		return null;
	}

	/** The children of the given node type (Node.ELEMENT_NODE etc.); empty for a null node. */
	public static Node[] getChildElements(Node node, short type) {
		ArrayList<Node> result = new ArrayList<Node>();
		if (node != null) {
			NodeList children = node.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				Node child = children.item(i);
				// The type is compared with getNodeType, so passing Node.TEXT_NODE collects text
				// children instead of elements.
				if (child.getNodeType() == type) {
					result.add(child);
				}
			}
		}
		return result.toArray(new Node[result.size()]);
	}

	/** The text and CDATA content directly under the node, or null for a null node. */
	public static String getText(Node node) {
		if (node == null) {
			return null;
		}
		StringBuilder text = new StringBuilder();
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			// Only direct children count, so text inside nested elements is not included. A node
			// with no text children gives "" rather than null.
			if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
				text.append(child.getNodeValue());
			}
		}
		return text.toString();
	}
}
