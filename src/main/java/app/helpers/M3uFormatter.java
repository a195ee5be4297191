/*
 * Static helpers used around the player's M3U playlist handling, grouped in one abstract class
 * whose only instance members are two font-load callbacks for subclasses. Playlist text flows
 * either from a stream through parsePlaylistStream into parsePlaylistText, or from a Track list
 * out through buildTrackListing; both parsing paths end in an EventDispatcher built from plain
 * path lines. callLastFmApi fetches and parses an XML response and turns error replies into thrown
 * WSError values, with sneakyRethrow letting checked exceptions escape. The remaining members are
 * independent: motion easing resolution from theme attributes, lenient string formatting,
 * big-endian decoding and numeric range checks.
 */
package app.helpers;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AnimationUtils;

import androidx.core.graphics.PathParser;
import androidx.core.util.Pair;
import androidx.core.view.animation.PathInterpolatorCompat;

import app.ui2.DelayedViewAction;

import com.ixvivio.bpcommon.util.BPUtils;

import fm.last.api.WSError;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import app.media.Track;

import app.settings.EventDispatcher;

import xml.XmlUtils;

import util.checksum.XmlImageNode;

/**
 * Helper class for M3U formats
 */
public abstract class M3uFormatter {

	/**
	 * Maps the nine names "requester_type_0" to "requester_type_8" to their digit, so
	 * "requester_type_4" gives "4"; null or empty input gives "unspecified" and any other value is
	 * returned unchanged.
	 */
	public static String normalizeRequesterType(String requesterType)
	{
	    String normalizedRequesterType;

	    if (TextUtils.isEmpty(requesterType))
	    {
	        return "unspecified";
	    }

	    switch (requesterType)
	    {
	    case "requester_type_0":
	        normalizedRequesterType = "0";
	        break;

	    case "requester_type_1":
	        normalizedRequesterType = "1";
	        break;

	    case "requester_type_2":
	        normalizedRequesterType = "2";
	        break;

	    case "requester_type_3":
	        normalizedRequesterType = "3";
	        break;

	    case "requester_type_4":
	        normalizedRequesterType = "4";
	        break;

	    case "requester_type_5":
	        normalizedRequesterType = "5";
	        break;

	    case "requester_type_6":
	        normalizedRequesterType = "6";
	        break;

	    case "requester_type_7":
	        normalizedRequesterType = "7";
	        break;

	    case "requester_type_8":
	        normalizedRequesterType = "8";
	        break;

	    default:
	        normalizedRequesterType = requesterType;
	        break;
	    }

	    return normalizedRequesterType;
	}

	/**
	 * Briefly scales the view up to 120% or down to 80% on both axes over 50 ms, then hands the
	 * end of the animation to a DelayedViewAction built with 0 and the view.
	 */
	public static void animateScalePulse(View view, boolean isIncrement) {
		ViewPropertyAnimator animator;
		float target;

		if (isIncrement) {
			target = 1.2f;
		} else {
			target = 0.8f;
		}

		animator = view.animate()
				.scaleX(target)
				.scaleY(target)
				.setDuration(50);
		animator.withEndAction(new DelayedViewAction(0, view));
		animator.start();
	}

	/**
	 * Throws with a message naming the value, e.g. ("count", -3) fails with "count (-3) must be >=
	 * 0"; zero passes.
	 */
	public static void checkNonNegative(String type, long value) {
	    if (value < 0) {
	        throw new IllegalArgumentException(type + " (" + value + ") must be >= 0");
	    }
	}

	/**
	 * Decodes the first four bytes as a big-endian int; bytes past index 3 are ignored and arrays
	 * shorter than 4 fail through formatTemplate's message.
	 */
	public static int readBigEndianInt(byte[] bArr) {
		if (bArr.length < 4) {
			throw new IllegalArgumentException(formatTemplate("array too small: %s < %s", bArr.length, 4));
		}
		// Bytes 1 to 3 are masked with 255 to undo sign extension; byte 0 needs no mask because
		// shifting by 24 pushes its extended bits out, so {1, 2, 3, 4} gives 0x01020304 =
		// 16909060.
		return (bArr[3] & 255) | ((bArr[0] << 24) | ((bArr[1] & 255) << 16) | ((bArr[2] & 255) << 8));
	}

	/**
	 * Parses the result of XmlUtils.buildUrl(params) and returns the parser's result for the
	 * responseTag element, or null when that element is missing. Checked exceptions escape
	 * undeclared through sneakyRethrow.
	 */
	public static Object callLastFmApi(HashMap params, String responseTag,
			XmlImageNode parser) {
		try {
			String nodeValue;
	        String out = XmlUtils.buildUrl(params);
	        Document doc;
	        try {
	        	// SAX parse errors are rewrapped as IOException with the same message before the
	        	// outer catch rethrows them.
	        	doc = XmlUtils.parseDocument(out);
	        } catch (SAXException e) {
				throw new IOException(e.getMessage());
			}

	        // Check if the response says OK
	        boolean success = true;
	        Node rsp = XmlUtils.findChild(doc, "lfm");
	        if (rsp != null && rsp.getAttributes() != null) {
	        	String status;
	        	if (rsp.getAttributes().getNamedItem("status") != null) {
	        		status = rsp.getAttributes().getNamedItem("status").getNodeValue();
	        	} else {
	        		status = "";
	        	}
	        	// Success needs a root "lfm" element whose status attribute contains "ok"; a
	        	// missing status becomes the empty string and so counts as failure.
	        	success = status.contains("ok");
	        } else {
	        	success = false;
	        }

	        // Handle the error
	        if (!success) {
	            // An error child turns the reply into a thrown WSError carrying the request's
	            // "method" parameter, the error text and the numeric code; with no error child the
	            // call just returns null.
	            Node error = XmlUtils.findChild(rsp, "error");
	            if (error != null) {
	                String method = (String) params.get("method"), reason = XmlUtils.getText(error);
	                Integer code = null;
	                NamedNodeMap attrs = error.getAttributes();
	                if (attrs != null) {
	                    Node codeNode = attrs.getNamedItem("code");
	                    if (codeNode != null && codeNode.getNodeValue() != null) {
	                    	nodeValue = codeNode.getNodeValue();
	                        // A non-numeric code throws NumberFormatException here, which the
	                        // outer catch passes on unchanged.
	                        code = Integer.parseInt(nodeValue);
	                    }
	                }
	                WSError wsError = new WSError();
	                wsError.c = method;
	                wsError.d = reason;
	                wsError.e = code;
	                throw wsError;
	            }
	            return null;
	        }

	        Node responseNode = XmlUtils.findChild(rsp, responseTag);
	        if (responseNode != null) {
	            return parser.parse(responseNode);
	        }
	        return null;
		} catch (Throwable thrown) {
			throw sneakyRethrow(thrown);
		}
	}

	/**
	 * Parses one bezier control point and accepts only 0 to 1 inclusive; text that is not a number
	 * throws NumberFormatException from parseFloat.
	 */
	public static float parseControlPoint(String[] attrValues, int attrIndex) {
	    float result = Float.parseFloat(attrValues[attrIndex]);
	    if (0 > result || result > 1) {
	        throw new IllegalArgumentException("Motion easing control point value must be between 0 and 1; instead got: " + result);
	    }
	    return result;
	}

	/**
	 * True when str looks like a call of the given name, e.g. "path(M0,0 L1,1)" with "path".
	 */
	public static boolean isCallOf(String str, String leftBracket) {
		return str.startsWith(leftBracket.concat("(")) && str.endsWith(")");
	}

	/**
	 * Replaces each "%s" in order with the next argument; ("a %s b %s", 1, 2) gives "a 1 b 2",
	 * surplus arguments are appended as "a 1 [2, 3]", and unfilled placeholders stay literal.
	 */
	public static String formatTemplate(String template, Object... args) {
        int builderLength;
        Object o;
        for (int i = 0; i < args.length; i++) {
            o = args[i];
            if (o == null) {
                o = "null";
            } else {
                try {
                    o = o.toString();
                } catch (Exception e) {
                    String string = o.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(o));
                    Logger.getLogger("com.google.common.base.Strings").log(Level.WARNING, "Exception during lenientFormat for " + string, e);
                    o = "<" + string + " threw " + e.getClass().getName() + ">";
                }
            }
            // Each argument is stored back as its string form, so a caller's explicit array is
            // changed in place; a toString that throws is logged and replaced by a "<Class@hash
            // threw Exception>" marker instead of failing the format.
            args[i] = o;
        }

        // Capacity guesses 16 characters per argument on top of the template length.
        StringBuilder builder = new StringBuilder(template.length() + (args.length * 16));
        int templateStart = 0;
        int i = 0;
        while (i < args.length) {
            int placeholderStart = template.indexOf("%s", templateStart);
            if (placeholderStart == -1) {
                break;
            }
            builder.append(template, templateStart, placeholderStart);
            builder.append(args[i]);
            templateStart = placeholderStart + 2;
            i++;
        }
        builder.append(template, templateStart, template.length());
        if (i < args.length) {
            builder.append(" [");
            builder.append(args[i]);
            for (builderLength = i + 1; builderLength < args.length; builderLength++) {
                builder.append(", ");
                builder.append(args[builderLength]);
            }
            builder.append(']');
        }
        return builder.toString();
	}

	/**
	 * Reads the whole stream as text and returns an EventDispatcher of its lines, or null for null
	 * input, content shorter than 2 characters, or any error, which is reported through BPUtils
	 * first.
	 */
	public static EventDispatcher parsePlaylistStream(InputStream input) {
	    if (input != null) {
	        try {
	            String m3uContents = "";
	            try {
	                // The "\A" delimiter makes the whole stream one token; an empty stream throws
	                // NoSuchElementException and leaves the contents empty.
	                m3uContents = new Scanner(input).useDelimiter("\\A").next();
	            } catch (NoSuchElementException e) {
	            }

	            m3uContents = m3uContents.replaceAll("\\r\\n", "\n");
	            m3uContents = m3uContents.replaceAll("\\r", "\n");
	            // CRLF and lone CR become LF, then doubled newlines are collapsed in one pass, so
	            // "\n\n\n" ends as "\n\n".
	            m3uContents = m3uContents.replaceAll("\\n\\n", "\n");

	            // Check if it's a M3U file
	            if (m3uContents.contains("#EXTM3U")) {
	                // Only text containing "#EXTM3U" has its "#" lines stripped; plain path lists
	                // keep every line as is.
	                return parsePlaylistText(m3uContents);
	            } else {
	                if (m3uContents.length() < 2) {
	                    return null;
	                }

	                String[] paths = m3uContents.split("\n");
	                return new EventDispatcher(paths, 19);
	            }
	        } catch (Throwable e) {
	            BPUtils.reportError(e);
	        }
	    }
	    return null;
	}

	/**
	 * Drops every line starting with "#", including "#EXTINF" entries, and passes the remaining
	 * lines in order; text under 2 characters gives null.
	 */
	public static EventDispatcher parsePlaylistText(String m3uContents) {
	    if (m3uContents.length() < 2) {
	        return null;
	    }

	    String[] lines = m3uContents.split("\n");
	    ArrayList<String> arrayList = new ArrayList<String>();
		for (String line : lines) {
	        if (!line.startsWith("#")) {
	            arrayList.add(line);
	        }
	    }
	    return new EventDispatcher(arrayList.toArray(new String[arrayList.size()]), 19);
	}

	/**
	 * Only the exact uppercase strings "GET" and "HEAD" are excluded, so "get" still returns true.
	 */
	public static boolean methodCanHaveBody(String method) {
	    return !method.equals("GET") && !method.equals("HEAD");
	}

	/**
	 * Turns a theme attribute into an interpolator: unresolved attributes give defaultValue,
	 * "cubic-bezier(...)" and "path(...)" strings are built directly, and any other string is
	 * loaded as an interpolator resource.
	 */
	public static TimeInterpolator resolveMotionEasing(Context context, int themeAttrResId,
	        TimeInterpolator defaultValue) {
	    TypedValue typedValue = new TypedValue();
	    if (!context.getTheme().resolveAttribute(themeAttrResId, typedValue, true)) {
	        return defaultValue;
	    }
	    // Type 3 is TypedValue.TYPE_STRING; a resolved @interpolator reference also arrives as a
	    // string holding the resource file path, with its id in resourceId.
	    if (typedValue.type != 3) {
	        throw new IllegalArgumentException("Motion easing theme attribute must be an @interpolator resource for ?attr/motionEasing*Interpolator attributes or a string for ?attr/motionEasing* attributes.");
	    } else {
	        String charSequence = String.valueOf(typedValue.string);
	        if (isCallOf(charSequence, "cubic-bezier") || isCallOf(charSequence, "path")) {
	            if (isCallOf(charSequence, "cubic-bezier")) {
	                // 13 is the length of "cubic-bezier(", so "cubic-bezier(0.4,0,0.2,1)" splits
	                // into the four points 0.4, 0, 0.2 and 1.
	                String[] controlPoints = charSequence.substring(13, charSequence.length() - 1).split(",");
	                if (controlPoints.length != 4) {
	                    throw new IllegalArgumentException("Motion easing theme attribute must have 4 control points if using bezier curve format; instead got: " + controlPoints.length);
	                } else {
	                    return PathInterpolatorCompat.create(parseControlPoint(controlPoints, 0), parseControlPoint(controlPoints, 1), parseControlPoint(controlPoints, 2), parseControlPoint(controlPoints, 3));
	                }
	            } else if (isCallOf(charSequence, "path")) {
	                // 5 is the length of "path("; the remaining SVG path data is parsed into a
	                // Path for the interpolator.
	                return PathInterpolatorCompat.create(PathParser.createPathFromPathData(charSequence.substring(5, charSequence.length() - 1)));
	            } else {
	                throw new IllegalArgumentException("Invalid motion easing type: ".concat(charSequence));
	            }
	        } else {
	            return AnimationUtils.loadInterpolator(context, typedValue.resourceId);
	        }
		}
	}

	/**
	 * Saturates instead of wrapping, e.g. 3000000000L gives Integer.MAX_VALUE rather than a
	 * negative int.
	 */
	public static int clampToInt(long value) {
	    if (value > 2147483647L) {
	        return Integer.MAX_VALUE;
	    }
	    if (value < -2147483648L) {
	        return Integer.MIN_VALUE;
	    }
	    return (int) value;
	}

	/**
	 * Writes one path per line for tracks with a non-null path; a null list gives "".
	 */
	public static String buildTrackListing(String playlistPath, List tracks) {
	    if (tracks == null) {
	        return "";
	    }

	    int tracksize = tracks.size();
	    // Capacity assumes about 37 characters per track line.
	    StringBuilder result = new StringBuilder(tracksize * 37);
	    File playlistbase = null;
	    if (playlistPath != null) {
	        playlistbase = new File(playlistPath);
	    }
	    String base = null;
	    String filePath = null;
	    if (playlistbase != null) {
	        base = playlistbase.getParent();
	    }

	    // Relative names are written only for lists under 200 tracks with a known playlist path:
	    // with "/music/list.m3u", "/music/a.mp3" becomes "a.mp3" while "/other/b.mp3" stays
	    // absolute.
	    if (tracksize < 200 && playlistbase != null) {
	        Iterator iterator = tracks.iterator();
	        while (iterator.hasNext()) {
	            Track track = (Track) iterator.next();
	            if (track.path != null) {
	                String parent = track.getParentPath();

	                // Do not save the absolute, redundant file location if the track is in the same
	                // folder as the M3U
	                if (parent != null && parent.equals(base)) {
	                    filePath = null;
	                    if (track.path != null) {
	                        // The file name is the text after the last separator, found only when
	                        // that separator is past index 0.
	                        int slash = track.path.lastIndexOf(File.separatorChar);
	                        if (slash > 0) {
	                            filePath = track.path.substring(slash + 1);
	                        }
	                    }
	                    result.append(filePath).append('\n');
	                } else {
	                    result.append(track.path).append('\n');
	                }
	            }
	        }
	    } else {
	        Iterator iterator = tracks.iterator();
	        while (iterator.hasNext()) {
	            Track track = (Track) iterator.next();
	            if (track.path != null) {
	                result.append(track.path).append('\n');
	            }
	        }
	    }

	    return result.toString();
	}

	/**
	 * The unchecked cast to T is erased, so any Throwable, checked or not, is thrown without a
	 * throws clause; the RuntimeException return type lets callers write "throw sneakyRethrow(t)"
	 * so the compiler sees the path end.
	 */
	private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable t) throws T {
		throw (T) t;
	}

	/**
	 * Subclasses implement these two callbacks; nothing in this class calls them.
	 */
	public abstract void onFontLoaded(Typeface typeface, boolean fromDownload);
	public abstract void onFontLoadFailed(int reason);
}
