package util.checksum;

import android.content.Context;

import com.google.android.gms.common.internal.v_2;

import core.Environment;
import app.measurement.AnalyticsLogger;
import app.measurement.AnalyticsService;
import measurement.ColorItem;
import measurement.MediaQueryUtils;
import measurement.ServiceComponent;
import xml.XmlNodes;

import java.util.ArrayList;

import org.w3c.dom.Node;

/**
 * source holds either an AnalyticsService, an EncodedEntry or an XML Node, depending on the
 * constructor; each method casts it to the one type it expects.
 */
public abstract class XmlImageNode implements ServiceComponent {
    public Object source;

    public XmlImageNode(AnalyticsService analyticsService) {
        v_2.g(analyticsService);
        this.source = analyticsService;
    }

    public abstract Object parse(Node node);

    public ArrayList getImages() {
        // Only element children whose node name is exactly "image" are collected, in document
        // order.
        Node[] children = XmlNodes.getChildren((Node) source, Node.ELEMENT_NODE);
        ArrayList arrayList = new ArrayList();

        for (int i = 0; i < children.length; i++) {
            if (children[i].getNodeName().equals("image")) {
                arrayList.add(children[i]);
            }
        }
        return arrayList;
    }

    public byte[] getData() {
        byte[] bytes;
        // Throws ClassCastException if source is not an EncodedEntry; a null source gives null.
        EncodedEntry entry = (EncodedEntry) source;
        if (entry != null) {
            bytes = (byte[]) entry.data;
        } else {
            bytes = null;
        }
        return bytes;
    }

    public int computeSize() {
        double d;
        EncodedEntry entry = (EncodedEntry) source;
        if (entry != null) {
            Settings2 header = entry.header;
            if (header == null) {
                return 0;
            }
            // Throws NullPointerException if entry.data is null, and ClassCastException if it is
            // not a byte array.
            int length = ((byte[]) entry.data).length;
            int size = header.getSize();
            if (size != length) {
                // Longer data is rounded up to whole units of size, e.g. length 10, size 4 gives
                // 3; shorter data gives a fraction, e.g. 2/4 = 0.5.
                d = length > size ? (int) Math.ceil((double) length / size) : (double) length / size;
            } else {
                d = 1.0d;
            }
            // The last two terms cancel, so each unit costs extraLength + 27; e.g. 3 units with
            // extraLength 5 gives 96.
            return (int) Math.rint((d * ((double) ((header.extraLength + 27) + header.getSize() - size))));
        }
        return 0;
    }

    public String getChildText(String str) {
        // Returns null when no child with that name exists.
        Node child = XmlNodes.findChild((Node) source, str);
        if (child == null) {
            return null;
        }
        return XmlNodes.getText(child);
    }

    public void flush() {
        MediaQueryUtils mediaQueryUtils = ((AnalyticsService) source).mediaQueryUtils;
        // Called before flush so that it acts on a checked mediaQueryUtils.
        AnalyticsService.checkReady(mediaQueryUtils);
        mediaQueryUtils.flush();
    }

    @Override
    public AnalyticsLogger getAnalyticsLogger() {
        // These interface methods always throw NullPointerException.
        throw null;
    }

    @Override
    public MediaQueryUtils getMediaQueryUtils() {
        throw null;
    }

    @Override
    public Context getContext() {
        throw null;
    }

    @Override
    public Environment getEnvironment() {
        throw null;
    }

    @Override
    public ColorItem getColorItem() {
        throw null;
    }

    public XmlImageNode(EncodedEntry entry) {
        this.source = entry;
    }

    public XmlImageNode() {}
}
