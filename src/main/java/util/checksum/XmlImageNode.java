/*
 * Helpers for subclasses that read the DOM node stored in source; both helpers cast source to
 * Node, so it must be set first. getImages keeps the child elements named image, in their original
 * order, and getChildText returns a named child's text, or null when there is no such child.
 */
package util.checksum;

import xml.XmlUtils;

import java.util.ArrayList;

import org.w3c.dom.Node;

/**
 * Base of the XML response parsers: source holds the XML Node being read.
 */
public abstract class XmlImageNode {
    public Object source;

    public abstract Object parse(Node node);

    public ArrayList getImages() {
        Node[] children = XmlUtils.getChildElements((Node) source, Node.ELEMENT_NODE);
        ArrayList arrayList = new ArrayList();

        for (int i = 0; i < children.length; i++) {
            // The name match is exact and case-sensitive, and elements with other names are
            // skipped.
            if (children[i].getNodeName().equals("image")) {
                arrayList.add(children[i]);
            }
        }
        return arrayList;
    }

    public String getChildText(String str) {
        Node child = XmlUtils.findChild((Node) source, str);
        if (child == null) {
            return null;
        }
        return XmlUtils.getText(child);
    }

    public XmlImageNode() {}
}
