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

import ads.client.AdsGlobals;

import app.ui2.DelayedViewAction;

import com.google.android.gms.ads.internal.client.zzc;
import com.google.android.gms.ads.internal.client.zzl;
import com.google.android.gms.internal.ads.zzbst;
import com.google.android.gms.internal.ads.zzbzo;
import com.google.android.gms.internal.ads.zzezs;
import com.google.android.material.datepicker.k0;
import com.ixvivio.bpcommon.util.BPUtils;

import checks.NullChecks;

import fm.last.api.WSError;

import app.ads.banner.BaseSettingOption;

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

import components.ComponentBinding;
import components.ComponentDependency;
import components.ComponentKey;
import components.ComponentNode;
import components.ComponentType;
import components.DependencyCycleException;

import base.AnalyticsTracker;

import logging.LogTask;

import app.settings.EventDispatcher;

import xml.XmlUtils;

import primitives.DigitTable;
import primitives.IntArraySlice;

import platform.VersionHelper;

import util.suppression.ThrowableHelper;

import util.checksum.XmlImageNode;

/**
 * Helper class for M3U formats
 */
public abstract class M3uFormatter {
	public static Context appContext;
	public static Boolean cachedInstantApp;

	/**
	 * Parses an optional "-" and decimal digits into an int. Returns null instead of throwing for
	 * empty input, a lone "-", a character that DigitTable rejects, or a value outside int range.
	 * For example, "-2147483648" gives Integer.MIN_VALUE and "2147483648" gives null. A null
	 * string throws NullPointerException.
	 */
	public static Integer parseIntegerOrNull(String s) {
        Objects.requireNonNull(s);
        Long result = null;
        if (!s.isEmpty()) {
            boolean negative = s.charAt(0) == '-';
            int index = negative ? 1 : 0;
            if (index != s.length()) {
                // Digits are accumulated as a negative value so that Long.MIN_VALUE fits
                long accumulator = 0;
                // This is checked before each multiply, because below MIN_VALUE / 10 multiplying
                // by 10 would overflow the long.
                long limit = Long.MIN_VALUE / 10;
                boolean valid = true;
                for (; index < s.length(); index++) {
                    char c = s.charAt(index);
                    // Characters at or above U+0080 are rejected without indexing the table, and
                    // only table values 0 to 9 count as digits.
                    int digit = c < '\u0080' ? DigitTable.digits[c] : -1;
                    if (digit < 0 || digit >= 10 || accumulator < limit) {
                        valid = false;
                        break;
                    }
                    accumulator *= 10;
                    // Rejects the digit when subtracting it would pass Long.MIN_VALUE.
                    if (accumulator < digit + Long.MIN_VALUE) {
                        valid = false;
                        break;
                    }
                    accumulator -= digit;
                }
                if (valid) {
                    if (negative) {
                        result = accumulator;
                    } else if (accumulator != Long.MIN_VALUE) {
                        result = -accumulator;
                    }
                }
            }
        }
	    // The long is accepted only if narrowing it to int keeps its value.
	    return result != null && result == result.intValue() ? result.intValue() : null;
	}

	/**
	 * Runs the callable with disk reads and writes allowed on top of the current thread policy.
	 * The old policy is restored in finally, even when the callable throws. Any throwable is
	 * logged and reported and turns into null, so null can also mean the callable itself returned
	 * null.
	 */
	public static Object runWithLaxStrictMode(Context context, Callable callable) {
        Object obj;
        try {
            StrictMode.ThreadPolicy oldPolicy = StrictMode.getThreadPolicy();
            try {
                StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(oldPolicy).permitDiskReads().permitDiskWrites().build());
                obj = callable.call();
                return obj;
            } finally {
                StrictMode.setThreadPolicy(oldPolicy);
            }
        } catch (Throwable th) {
            zzbzo.zzh("Unexpected exception.", th);
            zzbst.zza(context).zzf(th, "StrictModeUtil.runWithLaxStrictMode");
            return null;
        }
    }

	/**
	 * Null or empty input gives "unspecified". "requester_type_0" to "requester_type_8" shrink to
	 * their digit, and any other value is returned unchanged.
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
	 * Logs only while the flag read from AdsGlobals.settings is on, and then hands a LogTask to an
	 * executor instead of running it inline. The flag value is cast to Boolean.
	 */
	public static void logAsync(com.google.android.gms.internal.ads.zzdqc reporter,
	                                 com.google.android.gms.internal.ads.zzdps source,
							 java.lang.String str,
							 android.util.Pair<java.lang.String, java.lang.String>... pairArr)
	{
		if ((Boolean) AdsGlobals.settings.flags.zzb(com.google.android.gms.internal.ads.zzbbf.zzgH)) {
			com.google.android.gms.internal.ads.zzcab.zza.execute(new LogTask(reporter, source, str, pairArr));
		}
	}

	/**
	 * Returns 2 when zzq is set. Otherwise the result depends on which of listener and
	 * mediationAdapterClass are present: neither gives 1, listener only gives 3, adapter class
	 * only gives 4, and both give 5. requestParams must be non-null on that path.
	 */
	public static int classifyAdResponse(zzezs response)
	{
		if (response.zzq)
		{
			return 2;
		}
		else
		{
			zzl requestParams = response.zzd;
			zzc listener = requestParams.u;
			String mediationAdapterClass = requestParams.z;
			if (listener == null && mediationAdapterClass == null) return 1;
			if (listener != null && mediationAdapterClass != null) return 5;
			if (listener != null) return 3;
			return 4;
		}
	}

	/**
	 * Both arguments must be non-null. A throwable is never added as suppressed to itself, which
	 * Throwable.addSuppressed rejects.
	 */
	public static void addSuppressedException(Throwable base, Throwable toAdd) {
		NullChecks.checkNotNullParameter(base, "<this>");
		NullChecks.checkNotNullParameter(toAdd, "exception");
		if (base != toAdd) {
			ThrowableHelper.instance.addSuppressed(base, toAdd);
		}
	}

	/**
	 * Scales to 1.2 when isIncrement is true, else to 0.8, over 50 ms. The DelayedViewAction runs
	 * when that animation ends.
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
	 * Empty input returns the shared immutable Collections.EMPTY_LIST. Otherwise the given array
	 * is wrapped with bounds 0 to length and not copied here.
	 */
	public static List asIntList(int... array) {
	    if (array.length == 0) {
	        return Collections.EMPTY_LIST;
	    }
	    return new IntArraySlice(array, 0, array.length);
	}

	/**
	 * For example, ("count", -1) throws "count (-1) must be >= 0", while zero passes.
	 */
	public static void checkNonNegative(String type, long value) {
	    if (value < 0) {
	        throw new IllegalArgumentException(type + " (" + value + ") must be >= 0");
	    }
	}

	/**
	 * The cast truncates, so comparing it with the original detects overflow. For example,
	 * 2147483648L narrows to -2147483648, the values differ, and the check fails.
	 */
	public static int checkedLongToInt(long value) {
	    int coerceValue = (int) value;
	    AnalyticsTracker.checkArgument(value, "Out of range: %s", coerceValue == value);
	    return coerceValue;
	}

	/**
	 * Checks that the bindings can be ordered and builds nothing. Throws IllegalArgumentException
	 * when two kind-0 bindings provide the same type. Throws DependencyCycleException when the
	 * sort cannot process one node per binding.
	 */
	public static void resolveDependencyGraph(ArrayList dependencies) {
		// Fetch the dependencies and enumerate them for improved readability
		ArrayList<ComponentBinding> components = dependencies;
		HashMap<ComponentKey, Set<ComponentNode>> requirements = new HashMap<>(components.size());
		for (ComponentBinding componentBinding : components) {
			ComponentNode node = new ComponentNode(componentBinding);
			for (ComponentType componentType : componentBinding.types) {

				boolean identical = false;
				// A kind-0 binding goes under a single-instance key and must be the only provider
				// of that type. Other kinds share a set key, so any number of them may provide the
				// type.
				if (componentBinding.kind == 0) {
					identical = true;
				}

				// Initialize a container in which either a single instance or a set of instances
				// will be stored
				ComponentKey key = new ComponentKey(componentType, !identical);

				if (!requirements.containsKey(key)) {
					requirements.put(key, new HashSet<ComponentNode>());
				}

				// Store the instance
				Set<ComponentNode> nodeHashSet = requirements.get(key);
				if (!nodeHashSet.isEmpty() && identical) {
					throw new IllegalArgumentException(
							"Multiple components provide " + componentType + "."
					);
				}
				nodeHashSet.add(node);
			}
		}

		// Connect all interdependent components
		for (Set<ComponentNode> componentNodeSet : requirements.values()) {
			for (ComponentNode componentNodeX : componentNodeSet) {
				for (ComponentDependency element : componentNodeX.binding.dependencies) {
					// Only relation-0 dependencies create edges, and a dependency of kind 2 looks
					// up the set key.
					if (element.relation == 0) {
						Set<ComponentNode> componentNodeS = requirements.get(new ComponentKey(element.target, element.kind == 2));

						// A dependency that no binding provides is skipped, not reported.
						if (componentNodeS == null) {
							continue;
						}

						for (ComponentNode componentNodeA : componentNodeS) {
							// Edges run from the depending node to its providers, so the sort
							// starts from nodes nothing depends on.
							componentNodeX.dependents.add(componentNodeA);
							componentNodeA.prerequisites.add(componentNodeX);
						}
					}
				}
			}
		}

		// Accumulate all components in one set to allow topological sorting
		HashSet<ComponentNode> allNodes = new HashSet<>();
		// A node that provides several types sits in several sets. The HashSet keeps it once so it
		// is counted once.
		for (Set<ComponentNode> set : requirements.values()) {
			allNodes.addAll(set);
		}

		// Perform a two-phase topological sort - initialize all the nodes with zero prerequisites
		HashSet<ComponentNode> children = new HashSet<>();
		for (ComponentNode componentNode : allNodes) {
			if (componentNode.prerequisites.isEmpty()) {
				children.add(componentNode);
			}
		}

		// Now go through the list, fetching one parentless child, at a time, and enqueueing any
		// children that only had it as a parent (which indicates that its processing has
		// finished). If we run out of parentless nodes when we've still got nodes remaining,
		// there's a cycle and we error out.
		int processedNodes = 0;
		while (!children.isEmpty()) {
			// Which ready node is taken first follows HashSet order. Only the count matters here.
			ComponentNode possibleParent = children.iterator().next();
			children.remove(possibleParent);
			++processedNodes;
			for (ComponentNode node : possibleParent.dependents) {
				node.prerequisites.remove(possibleParent);
				if (node.prerequisites.isEmpty()) {
					children.add(node);
				}
			}
		}
		// Success requires one processed node per binding in the input list.
		if (processedNodes == dependencies.size()) {
			// Yay, no cycles
			return;
		}

		// Couldn't sort
		// prepare list of all components that were involved in the circular dependency
		ArrayList<Object> cycleBindings = new ArrayList<>();
		// Unprocessed nodes still have prerequisites. The report lists those that also have
		// dependents, in HashSet order.
		for (ComponentNode node : allNodes) {
			// Skip all nodes with no incoming branches
			if (node.prerequisites.isEmpty()) {
				continue;
			}
			// Skip all nodes with no outgoing branches
			if (node.dependents.isEmpty()) {
				continue;
			}
			// Add remaining nodes - they participate in a cycle
			cycleBindings.add(node.binding);
		}

		throw new DependencyCycleException("Dependency cycle detected: " + Arrays.toString(cycleBindings.toArray()));
	}

	/**
	 * Reads the first four bytes as a big-endian int and ignores any further bytes. For example,
	 * {0x01, 0x02, 0x03, 0x04} gives 0x01020304 and {(byte) 0xFF, 0, 0, 0} gives -16777216. Byte 0
	 * needs no mask because the shift by 24 pushes its sign-extended bits out.
	 */
	public static int readBigEndianInt(byte[] bArr) {
		if (bArr.length < 4) {
			throw new IllegalArgumentException(formatTemplate("array too small: %s < %s", bArr.length, 4));
		}
		return (bArr[3] & 255) | ((bArr[0] << 24) | ((bArr[1] & 255) << 16) | ((bArr[2] & 255) << 8));
	}

	/**
	 * If both are null the result is a pair of nulls. If only one is null it stays null, and the
	 * other side goes through formatDateSmart. With both present, years are omitted when both
	 * dates fall in the current year. If they share another year, only the end shows it, and if
	 * the years differ, both show it.
	 */
	public static Pair formatDateRange(Long startDate, Long endDate) {
        if (startDate == null && endDate == null) {
            return Pair.create(null, null);
        }
        if (startDate == null) {
            return Pair.create(null, formatDateSmart(endDate.longValue()));
        }
        if (endDate == null) {
            return Pair.create(formatDateSmart(startDate.longValue()), null);
        }

        Calendar now = k0.h();
        Calendar utcStart = k0.i(null);
        utcStart.setTimeInMillis(startDate.longValue());
        Calendar utcEnd = k0.i(null);
        utcEnd.setTimeInMillis(endDate.longValue());

        if (utcStart.get(Calendar.YEAR) == utcEnd.get(Calendar.YEAR)) {
            if (utcStart.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
                return Pair.create(formatMonthDay(startDate.longValue(), Locale.getDefault()), formatMonthDay(endDate.longValue(), Locale.getDefault()));
            }
            return Pair.create(formatMonthDay(startDate.longValue(), Locale.getDefault()), formatMonthDayYear(endDate.longValue(), Locale.getDefault()));
		}
        return Pair.create(formatMonthDayYear(startDate.longValue(), Locale.getDefault()), formatMonthDayYear(endDate.longValue(), Locale.getDefault()));
	}

	/**
	 * Omits the year when the timestamp falls in the current year.
	 */
	public static String formatDateSmart(long timestamp) {
        Calendar now = k0.h();
        Calendar utcDate = k0.i(null);
        utcDate.setTimeInMillis(timestamp);

        if (now.get(Calendar.YEAR) == utcDate.get(Calendar.YEAR)) {
            return formatMonthDay(timestamp, Locale.getDefault());
        }
        return formatMonthDayYear(timestamp, Locale.getDefault());
	}

	/**
	 * Parses the result of XmlUtils.buildQuery(params) and returns the parser's result for the
	 * responseTag element, or null when that element is missing. Checked exceptions escape
	 * undeclared through sneakyRethrow.
	 */
	public static Object callLastFmApi(HashMap params, String responseTag,
			XmlImageNode parser) {
		try {
			String nodeValue;
	        String out = XmlUtils.buildQuery(params);
	        Document doc;
	        try {
	        	doc = XmlUtils.parseDocument(out);
	        } catch (SAXException e) {
				// Only the message survives, and the SAXException is not attached as a cause.
				throw new IOException(e.getMessage());
			}

	        // Check if the response says OK
	        boolean success = true;
	        Node rsp = XmlUtils.findElement(doc, "lfm");
	        if (rsp != null && rsp.getAttributes() != null) {
	        	String status;
	        	if (rsp.getAttributes().getNamedItem("status") != null) {
	        		status = rsp.getAttributes().getNamedItem("status").getNodeValue();
	        	} else {
	        		status = "";
	        	}
	        	// A missing status attribute fails because "" does not contain "ok". A missing
	        	// "lfm" element fails as well.
	        	success = status.contains("ok");
	        } else {
	        	success = false;
	        }

	        // Handle the error
	        if (!success) {
	            Node error = XmlUtils.findElement(rsp, "error");
	            if (error != null) {
	                String method = (String) params.get("method"), reason = XmlUtils.getText(error);
	                Integer code = null;
	                NamedNodeMap attrs = error.getAttributes();
	                if (attrs != null) {
	                    Node codeNode = attrs.getNamedItem("code");
	                    if (codeNode != null && codeNode.getNodeValue() != null) {
	                    	nodeValue = codeNode.getNodeValue();
	                        // A non-numeric code throws NumberFormatException here instead of a
	                        // WSError. A missing code attribute leaves code null.
	                        code = Integer.parseInt(nodeValue);
	                    }
	                }
	                WSError wsError = new WSError();
	                wsError.c = method;
	                wsError.d = reason;
	                wsError.e = code;
	                throw wsError;
	            }
	            // A failure without an error element returns null, the same as a missing
	            // responseTag.
	            return null;
	        }

	        Node responseNode = XmlUtils.findElement(rsp, responseTag);
	        if (responseNode != null) {
	            return parser.parse(responseNode);
	        }
	        return null;
		} catch (Throwable thrown) {
			throw sneakyRethrow(thrown);
		}
	}

	/**
	 * Both bounds are inclusive. Float.parseFloat ignores surrounding whitespace, so "0.4, 0, 0.2,
	 * 1" splits into valid points. A non-number throws NumberFormatException.
	 */
	public static float parseControlPoint(String[] attrValues, int attrIndex) {
	    float result = Float.parseFloat(attrValues[attrIndex]);
	    if (0 > result || result > 1) {
	        throw new IllegalArgumentException("Motion easing control point value must be between 0 and 1; instead got: " + result);
	    }
	    return result;
	}

	/**
	 * Month and day without a year. From API 24 the "MMMd" pattern is used. Below that, the
	 * pattern from k0.g is cut around the year letters and left unchanged when the year index is
	 * outside it. String.replace swaps every occurrence of the cut text for a space, and the cast
	 * assumes a SimpleDateFormat.
	 */
	public static String formatMonthDay(long timeInMillis, Locale locale) {
        if (Build.VERSION.SDK_INT >= 24) {
            return k0.c("MMMd", locale).format(new Date(timeInMillis));
        } else {
            SimpleDateFormat simpleDateFormat = (SimpleDateFormat) k0.g(2, locale);
            String pattern = simpleDateFormat.toPattern();
            int indexOfYear = k0.b(1, 0, pattern, "yY");
            if (indexOfYear < pattern.length()) {
                int indexOfDayOfWeek = k0.b(1, indexOfYear, pattern, "EMd");
                int indexOfDayOfWeek2 = pattern.length();
                String str = "EMd";
                if (indexOfDayOfWeek < indexOfDayOfWeek2) {
                    str = "EMd,";
                }
                pattern = pattern.replace(pattern.substring(k0.b(-1, indexOfYear, pattern, str) + 1, indexOfDayOfWeek), " ").trim();
            }
            simpleDateFormat.applyPattern(pattern);
            return simpleDateFormat.format(new Date(timeInMillis));
        }
	}

	/**
	 * Month, day and year: from API 24 via "yMMMd", below that via k0.g(2, locale) unchanged.
	 */
	public static String formatMonthDayYear(long timeInMillis, Locale locale) {
        if (Build.VERSION.SDK_INT >= 24) {
            return k0.c("yMMMd", locale).format(new Date(timeInMillis));
        } else {
            return k0.g(2, locale).format(new Date(timeInMillis));
        }
	}

	/**
	 * Helper method to determine if an app is running as an instant app.
	 */
	public static synchronized boolean isInstantApp2(Context context) {
		// The answer is cached per application context and recomputed only when a different one is
		// passed. The method is synchronized so the two static fields stay consistent.
		Context appContext = context.getApplicationContext();
		if (M3uFormatter.appContext == null || M3uFormatter.cachedInstantApp == null
				|| M3uFormatter.appContext != appContext) {
			M3uFormatter.cachedInstantApp = null;
			// Where the platform supports instant apps, PackageManager decides. Otherwise the
			// presence of the runtime class below gives the answer.
			if (VersionHelper.supportsInstantApps()) {
				PackageManager packageManager = appContext.getPackageManager();
				// If isInstantApp is true, then the app is running as an instant app.
				M3uFormatter.cachedInstantApp = packageManager.isInstantApp();
			}
			if (M3uFormatter.cachedInstantApp == null) {
				try {
					context.getClassLoader()
							.loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime");
					M3uFormatter.cachedInstantApp = true;
				} catch (ClassNotFoundException e) {
					M3uFormatter.cachedInstantApp = false;
				}
			}
			// Stored last, so the cache key changes only after a result is set.
			M3uFormatter.appContext = appContext;
		}
		return M3uFormatter.cachedInstantApp.booleanValue();
	}

	/**
	 * True only for the exact "name(...)" form, as in isCallOf("path(M0 0)", "path"). A space
	 * before "(" or anything after ")" makes it false.
	 */
	public static boolean isCallOf(String str, String leftBracket) {
		return str.startsWith(leftBracket.concat("(")) && str.endsWith(")");
	}

	/**
	 * Replaces each "%s" in order with the matching argument, and no other % sequence is
	 * interpreted. Extra placeholders stay literal, and extra arguments are appended, so ("a %s",
	 * 1, 2) gives "a 1 [2]". The args array is overwritten with the string forms.
	 */
	public static String formatTemplate(String template, Object... args) {
        int builderLength;
        Object o;
        for (int i = 0; i < args.length; i++) {
            o = args[i];
            // Null becomes "null". A throwing toString is logged and replaced by a marker naming
            // the class and exception, so no argument can make formatting fail.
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
            args[i] = o;
        }

        // The capacity is only an estimate of 16 characters per argument.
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
	 * Returns null for null input, for text under two characters without "#EXTM3U", and after
	 * reporting any throwable.
	 */
	public static EventDispatcher parsePlaylistStream(InputStream input) {
	    if (input != null) {
	        try {
	            String m3uContents = "";
	            try {
	                // "\\A" matches only at the start, so next() reads the whole stream. An empty
	                // stream throws NoSuchElementException and leaves "".
	                m3uContents = new Scanner(input).useDelimiter("\\A").next();
	            } catch (NoSuchElementException e) {
	            }

	            // CRLF must be replaced before a lone CR, or each CRLF would become two newlines.
	            m3uContents = m3uContents.replaceAll("\\r\\n", "\n");
	            m3uContents = m3uContents.replaceAll("\\r", "\n");
	            // A single pass turns each pair into one newline, so longer runs are shortened,
	            // not removed.
	            m3uContents = m3uContents.replaceAll("\\n\\n", "\n");

	            // Check if it's a M3U file
	            if (m3uContents.contains("#EXTM3U")) {
	                return parsePlaylistText(m3uContents);
	            } else {
	                if (m3uContents.length() < 2) {
	                    return null;
	                }

	                // Every line becomes a path, including empty ones and lines starting with "#".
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
	 * Keeps every line not starting with "#", empty ones included, so #EXTINF and other directive
	 * lines are dropped. Text under two characters returns null.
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
	 * The comparison is exact and case-sensitive, so "get" or "head" count as methods that can
	 * have a body.
	 */
	public static boolean methodCanHaveBody(String method) {
	    return !method.equals("GET") && !method.equals("HEAD");
	}

	/**
	 * Type 16 is TypedValue.TYPE_INT_DEC, so only decimal integers are returned. Hex integers
	 * (type 17), other types and unresolved attributes give defaultValue.
	 */
	public static int resolveIntAttr(Context context, int attributeResId, int defaultValue) {
	    TypedValue typedValue = BaseSettingOption.resolveThemeAttr(context, attributeResId);
	    if (typedValue != null && typedValue.type == 16) {
	        return typedValue.data;
	    }
	    return defaultValue;
	}

	/**
	 * A slice copies only its from-to range. Any other element must be a Number narrowed with
	 * intValue, so a Long of 4294967296 becomes 0, and a null element throws.
	 */
	public static int[] toIntArray(Collection c) {
	    if (c instanceof IntArraySlice) {
	        IntArraySlice i2 = (IntArraySlice) c;
	        return Arrays.copyOfRange(i2.array, i2.from, i2.to);
	    }
	    Object[] array = c.toArray();
	    int[] iArr = new int[array.length];
	    int length = array.length;
	    for (int i = 0; i < length; i++) {
	        iArr[i] = ((Number) array[i]).intValue();
	    }
	    return iArr;
	}

	public static TimeInterpolator resolveMotionEasing(Context context, int themeAttrResId,
	        TimeInterpolator defaultValue) {
	    TypedValue typedValue = new TypedValue();
	    if (!context.getTheme().resolveAttribute(themeAttrResId, typedValue, true)) {
	        return defaultValue;
	    }
	    if (typedValue.type != 3) {
	        throw new IllegalArgumentException("Motion easing theme attribute must be an @interpolator resource for ?attr/motionEasing*Interpolator attributes or a string for ?attr/motionEasing* attributes.");
	    } else {
	        String charSequence = String.valueOf(typedValue.string);
	        if (isCallOf(charSequence, "cubic-bezier") || isCallOf(charSequence, "path")) {
	            if (isCallOf(charSequence, "cubic-bezier")) {
	                // 13 is the length of "cubic-bezier(", so for example "cubic-bezier(0.4, 0,
	                // 0.2, 1)" yields four points.
	                String[] controlPoints = charSequence.substring(13, charSequence.length() - 1).split(",");
	                if (controlPoints.length != 4) {
	                    throw new IllegalArgumentException("Motion easing theme attribute must have 4 control points if using bezier curve format; instead got: " + controlPoints.length);
	                } else {
	                    return PathInterpolatorCompat.create(parseControlPoint(controlPoints, 0), parseControlPoint(controlPoints, 1), parseControlPoint(controlPoints, 2), parseControlPoint(controlPoints, 3));
	                }
	            } else if (isCallOf(charSequence, "path")) {
	                // 5 is the length of "path(", which leaves only the path data.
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
	 * Saturates instead of wrapping: 3000000000L gives Integer.MAX_VALUE, where a cast gives
	 * -1294967296.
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
	 * Writes one path per line, each ending in '\n', and skips tracks whose filePath is null. A
	 * null list gives "". The capacity assumes about 37 characters per entry.
	 */
	public static String buildTrackListing(String playlistPath, List tracks) {
	    if (tracks == null) {
	        return "";
	    }

	    int tracksize = tracks.size();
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

	    // File names alone are written only for fewer than 200 tracks and a known playlist path.
	    // Otherwise every entry is the full filePath.
	    if (tracksize < 200 && playlistbase != null) {
	        Iterator iterator = tracks.iterator();
	        while (iterator.hasNext()) {
	            Track track = (Track) iterator.next();
	            if (track.path != null) {
	                String parent = track.getParentPath();

	                // Do not save the absolute, redundant file location if the track is in the same
	                // folder as the M3U
	                if (parent != null && base.equals(parent)) {
	                    filePath = null;
	                    if (track.path != null) {
	                        int slash = track.path.lastIndexOf(File.separatorChar);
	                        if (slash > 0) {
	                            // Keeps only the name after the last separator.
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
	 * The cast to T is erased, so any throwable, checked or not, is rethrown unwrapped. The return
	 * type only lets callers write "throw sneakyRethrow(...)".
	 */
	private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable t) throws T {
		throw (T) t;
	}

	public abstract void onFontLoaded(Typeface typeface, boolean fromDownload);
	public abstract void onFontLoadFailed(int reason);
}
