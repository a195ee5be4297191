/*
 * Indexes trusted certificates by subject name in insertion order. A lookup takes a certificate's
 * issuer name and returns the first indexed certificate in that group whose public key verifies
 * the certificate's signature, or null. Equality and hash code come from the map alone.
 */
package tls;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import okhttp3.internal.tls.TrustRootIndex;

/**
 * Holds trusted certificates grouped by subject name, which findByIssuerAndSignature looks up by
 * a certificate's issuer name.
 */
public final class CertIndex implements TrustRootIndex {
	
	public final LinkedHashMap certsBySubject = new LinkedHashMap();
	
	public CertIndex(X509Certificate... certificates) {
		for (X509Certificate certificate : certificates) {
			X500Principal subject = certificate.getSubjectX500Principal();
			Set set = (Set) certsBySubject.get(subject);
			if (set == null) {
				// The set drops duplicate certificates in the same group and keeps insertion order
				// for lookups.
				set = new LinkedHashSet(1);
				certsBySubject.put(subject, set);
			}
			set.add(certificate);
		}
	}

	@Override
	public final X509Certificate findByIssuerAndSignature(X509Certificate certificate) {
		X500Principal subject = certificate.getIssuerX500Principal();
		Set set = (Set)certsBySubject.get(subject);
		if (set == null) {
			return null;
		}
		Iterator iterator = set.iterator();
		while (iterator.hasNext()) {
			X509Certificate c = (X509Certificate)iterator.next();
			PublicKey publicKey = c.getPublicKey();
			try {
				// A verify failure moves on to the next certificate with the same subject, since
				// names can repeat across keys.
				certificate.verify(publicKey);
				return c;
			} catch(Exception e) {
				// continue
			}
		}
		return null;
	}

	@Override
	public final boolean equals(Object other) {
		return other == this || other instanceof CertIndex && ((CertIndex)other).certsBySubject.equals(this.certsBySubject);
	}

	@Override
	public final int hashCode() {
		return this.certsBySubject.hashCode();
	}
}
