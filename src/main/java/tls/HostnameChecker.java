/*
 * Checks a host against the subject alternative names of the session's first peer certificate.
 * Hosts shaped like IP addresses are compared with IP entries (type 7). Other hosts are compared
 * with DNS entries (type 2), where a leading "*." wildcard may stand for exactly one label. The
 * certificate's common name is never consulted.
 */
package tls;

import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

import android.util.Patterns;

public final class HostnameChecker implements HostnameVerifier {
	
	public static final HostnameChecker INSTANCE = new HostnameChecker();

	/**
	 * Lists IP entries first, then DNS entries.
	 */
	public static ArrayList getAllAltNames(X509Certificate certificate) {
		List ipList = getAltNamesOfType(certificate, 7);
		List dnsList = getAltNamesOfType(certificate, 2);
		
		ArrayList names = new ArrayList(ipList.size() + dnsList.size());

		names.addAll(ipList);
		names.addAll(dnsList);

		return names;
	}

	public static List getAltNamesOfType(X509Certificate certificate, int type) {
		ArrayList results = new ArrayList();

		try {
			Collection altNames = certificate.getSubjectAlternativeNames();
			if (altNames == null) {
				// A certificate without the alternative-name extension yields an empty list, so no
				// host matches it.
				return Collections.EMPTY_LIST;
			}
			for (Object o : altNames) {
				List l = (List)o;
				if (l == null || l.size() < 2) {
					continue;
				}
				// Entries are filtered by type before the string cast because only DNS and IP
				// entries are strings; other types may hold byte arrays.
				Integer ii = (Integer)l.get(0);
				if (ii == null || ii.intValue() != type) {
					continue;
				}
				  
				String host = (String)l.get(1);

				if (host == null) {
					continue;
				}
				
				results.add(host);
			}

			return results;
		
		
		} catch (CertificateParsingException e) {
			// A certificate whose names cannot be parsed matches nothing.
			return Collections.EMPTY_LIST;
		}
	}

	public static boolean verifyHostname(String host, X509Certificate certificate) {
		// IP hosts need an exact, case-insensitive text match. No address normalisation or
		// wildcard is applied.
		if (Patterns.IP_ADDRESS.matcher((String)host).matches()) {
			List ipAddresses = getAltNamesOfType(certificate, 7);
            int size = ipAddresses.size();     
            for (int i = 0; i < size; i++) {
            	String ip = (String) ipAddresses.get(i);
            	if (host.equalsIgnoreCase(ip)) {
            		return true;
            	}
            }
            
            return false;
		}

		String lowerCase = host.toLowerCase(Locale.US);
		Iterator hostNames = getAltNamesOfType(certificate, 2).iterator();
		boolean match = false;
		do {
			if (!hostNames.hasNext())
				return false;
			String altname = (String)hostNames.next(); 
			 
			// Empty names, names starting with a dot, and names ending in ".." are skipped, not
			// matched.
			if (lowerCase == null || lowerCase.length() == 0 || lowerCase.startsWith(".") || lowerCase.endsWith("..") 
					 ||  altname == null || altname.length() == 0 || altname.startsWith(".") || altname.endsWith("..")) {
				continue;
			}
			
			// Both names get a trailing dot, so "Example.com" and "example.com." compare equal
			// after lowercasing. The dot is added to the host only once because of the check.
			if (!lowerCase.endsWith("."))
			  lowerCase = lowerCase + '.';
			
			if (!altname.endsWith("."))
				altname = altname + '.';
			
			altname = altname.toLowerCase(Locale.US);
			if (!altname.contains("*")) {
				// The loop stops as soon as match is true. A false result just moves on to the
				// next name.
				match = lowerCase.equals(altname);
				continue;
			}
			
			// A wildcard only covers a single label on the left
			if (altname.startsWith("*.") && altname.indexOf('*', 1) == -1 && lowerCase.length() >= altname.length() && !"*.".equals(altname)) {
				altname = altname.substring(1);
				if (!lowerCase.endsWith(altname)) {
					continue;
				}
				
				// Example: host "a.example.com." and suffix ".example.com." give i = 14 - 13 - 1 =
				// 0, which is a match. "b.a.example.com." gives i = 2 and finds a dot at index 1,
				// which is rejected because the wildcard would span two labels.
				int i = -1 + (lowerCase.length() - altname.length());
				if (i > 0 && lowerCase.lastIndexOf('.', i) != -1) {
					continue;
				}
				
				match = true;
				continue;
			}
			
			// Any other wildcard form, such as "f*.example.com" or "a.*.com", never matches.
			match = false;
		} while (!match);
		return true;
}

	@Override
	public final boolean verify(String host, SSLSession session) {
		try {
			// The first peer certificate is the leaf. An unverified peer throws
			// SSLPeerUnverifiedException, an SSLException, so the result is false.
			return verifyHostname(host, (X509Certificate)session.getPeerCertificates()[0]);
		} catch (SSLException e) {
			return false;
		} 
	}
}
