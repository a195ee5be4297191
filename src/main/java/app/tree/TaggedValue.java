/*
 * Holds one of several unrelated value shapes in three generic slots, with kind telling which
 * constructor filled them and so how primary, secondary and level must be cast. Kind 0 wraps a
 * Tree for addNode, kind 2 an HSV triple plus a list used by luminanceAt, kind 3 a string list and
 * the application context, and kind 4 a parsed HTTP status line that toString turns back into
 * text. Calling a method that expects a different shape fails with a ClassCastException.
 */
package app.tree;

import android.content.Context;
import android.graphics.Color;

import okhttp3.Protocol;

import java.io.File;
import java.net.ProtocolException;
import java.util.ArrayList;

public final class TaggedValue {

    public final int kind;
    public Object primary;
    public Object secondary;
    public int level;

    public TaggedValue(int kind) {
        this.kind = kind;
    }

    /**
     * Accepts HTTP/1.0, HTTP/1.1 or ICY, then a space, a three-digit code and an optional space
     * and message; for example "HTTP/1.1 404 Not Found" gives HTTP_1_1, 404 and "Not Found", and
     * "ICY 200 OK" is read as HTTP/1.0. Every failure, checked ones included, leaves through the
     * unchecked rethrow.
     */
    public static TaggedValue parseStatusLine(String statusLine) {
        try {
            int codeStart;
            Protocol protocol;
            if (statusLine.startsWith("HTTP/1.")) {
                if (statusLine.length() < 9 || statusLine.charAt(8) != ' ') {
                    throw new ProtocolException("Unexpected status line: " + statusLine);
                }
                int httpVersion = statusLine.charAt(7) - '0';
                codeStart = 9;
                if (httpVersion == 0) {
                    protocol = Protocol.HTTP_1_0;
                } else if (httpVersion == 1) {
                    protocol = Protocol.HTTP_1_1;
                } else {
                    throw new ProtocolException("Unexpected status line: " + statusLine);
                }
            } else if (statusLine.startsWith("ICY ")) {
                protocol = Protocol.HTTP_1_0;
                codeStart = 4;
            } else {
                throw new ProtocolException("Unexpected status line: " + statusLine);
            }

            if (statusLine.length() < codeStart + 3) {
                throw new ProtocolException("Unexpected status line: " + statusLine);
            }

            int responseCode;
            try {
                responseCode = Integer.parseInt(statusLine.substring(codeStart, codeStart + 3));
            } catch (NumberFormatException e) {
                throw new ProtocolException("Unexpected status line: " + statusLine);
            }

            String message = "";
            // A line that ends right after the code gets an empty message; any text after the code
            // must start with a space.
            if (statusLine.length() > codeStart + 3) {
                if (statusLine.charAt(codeStart + 3) != ' ') {
                    throw new ProtocolException("Unexpected status line: " + statusLine);
                }
                message = statusLine.substring(codeStart + 4);
            }
            return new TaggedValue(protocol, responseCode, message);
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    public void addNode(Object file, File child) {
        Tree tree = (Tree) primary;
        // A child can be added only under null or a node at level -1, after which it becomes the
        // remembered node and level resets to 0; any other parent throws.
        if (file == null || tree.getNode(file).level == -1) {
            tree.addChild(file, child);
            secondary = child;
            level = 0;
            return;
        }
        throw new TreeException("Trying to add new id " + child + " <0> to " + file + " <" + tree.getNode(file).level + ">. The difference in levels up is bigger than 1.", 0);
    }

    public TaggedValue(Tree tree) {
        kind = 0;

        secondary = null;
        level = -1;
        primary = tree;
    }

    public TaggedValue() {
        kind = 2;

        float[] fArr = {0.0f, 0.0f, 0.0f};
        primary = fArr;

        this.secondary = new ArrayList<>();
        // Colour 0 converts to hue, saturation and value of zero and to alpha 0, so every slot
        // here starts at zero.
        Color.colorToHSV(0, fArr);
        level = Color.alpha(0);
    }

    public TaggedValue(Context context) {
        kind = 3;

        this.primary = new ArrayList<String>();
        this.level = 0;

        this.secondary = context.getApplicationContext();
    }

    public TaggedValue(Protocol version, int code, String message) {
        kind = 4;

        primary = version;
        level = code;
        secondary = message;
    }

    public float luminanceAt(float value) {
        float[] hsvCopy = (float[]) primary;
        // Keeps the stored hue and saturation, replaces value, then weights red, green and blue by
        // 0.2126, 0.7152 and 0.0722 and divides by 255, giving 0 for value 0 and 1 for a
        // zero-saturation colour at value 1.
        int colorWithBrightness = Color.HSVToColor(new float[]{hsvCopy[0], hsvCopy[1], value});

        return (0.2126f * Color.red(colorWithBrightness) + 0.7152f * Color.green(colorWithBrightness) + 0.0722f * Color.blue(colorWithBrightness)) / 255.0f;
    }

    @Override
    public String toString() {
        switch (kind) {
            case 4:
                Protocol httpVersion = (Protocol) primary;
                int statusCode = level;
                String message = (String) secondary;

                StringBuilder result = new StringBuilder();
                // Any protocol other than HTTP_1_0 prints as HTTP/1.1, and a line parsed from ICY
                // prints back as HTTP/1.0.
                result.append(httpVersion == Protocol.HTTP_1_0 ? "HTTP/1.0" : "HTTP/1.1");
                result.append(' ');
                result.append(statusCode);
                if (message != null) {
                    result.append(' ');
                    result.append(message);
                }
                return result.toString();
            default:
                return super.toString();
        }
    }

    // Throws a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // Erasure makes the cast to T unchecked, so the throwable passes out unchanged; the method
        // never returns, and its return type only lets callers write throw in front of the call.
        throw (T) thrown;
    }
}
