/*
 * Rebuilds a peer certificate chain starting from the leaf. At each step the root index is asked
 * for a trusted issuer of the last certificate. Failing that, the next signer is taken from the
 * remaining presented certificates, checked by issuer name and then by signature. The chain ends
 * at a self-signed trusted certificate, or at the first missing signer once a trusted certificate
 * was reached. It fails if no trusted certificate is ever reached or the chain passes nine links.
 */
package tls;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

import analytics.AnalyticsTracker;

public final class CertChainCleaner extends AnalyticsTracker {
	
	public final TrustRootIndex rootIndex;

	public CertChainCleaner(TrustRootIndex rootIndex) {
		this.rootIndex = rootIndex;
	}

	@Override
	public final boolean equals(Object obj) {
		if (obj == this) {
			return true;
		} else {
			return obj instanceof CertChainCleaner && ((CertChainCleaner) obj).rootIndex.equals(this.rootIndex);
		}
	}

	/**
	 * Builds a chain from the first certificate up to a trusted root,
	 * taking intermediate certificates from the given list.
	 */
	@Override
	public final List clean(String hostname, List chain)
			throws SSLPeerUnverifiedException {
		ArrayDeque queue = new ArrayDeque(chain);
		ArrayList result = new ArrayList();
		// The first presented certificate is the leaf. An empty chain makes removeFirst throw
		// NoSuchElementException.
		result.add(queue.removeFirst());
		boolean foundTrusted = false;
		nextLink: for (int depth = 0; depth < 9; depth++) {
			X509Certificate last = (X509Certificate) result
					.get(-1 + result.size());
			X509Certificate trusted = this.rootIndex
					.findIssuer(last);
			if (trusted == null) {
				Iterator iterator = queue.iterator();
				while (iterator.hasNext()) {
					X509Certificate candidate = (X509Certificate) iterator
							.next();
					// A name match alone is not enough; a candidate is used only if its key
					// verifies the last certificate's signature.
					if (!last.getIssuerDN().equals(
							candidate.getSubjectDN()))
						continue;
					try {
						last.verify(candidate.getPublicKey());
					} catch (GeneralSecurityException e) {
						continue;
					}
					iterator.remove();
					result.add(candidate);
					// Removing the candidate from the queue stops it being reused, so the walk
					// continues from it.
					continue nextLink;
				}
				if (!foundTrusted)
					throw new SSLPeerUnverifiedException(
							"Failed to find a trusted cert that signed "
									+ last);
				return result;
			}
			// The trusted certificate is added unless the leaf alone is in the chain and is itself
			// trusted. So for [leaf] with trusted == leaf, it is not added twice.
			if ((result.size() > 1)
					|| (!last.equals(trusted)))
				result.add(trusted);
			// A self-signed trusted certificate whose own key verifies it ends the chain.
			// Otherwise the loop goes on and looks for its issuer.
			if (trusted.getIssuerDN().equals(
					trusted.getSubjectDN())) {
				try {
					trusted.verify(trusted.getPublicKey());
					return result;
				} catch (GeneralSecurityException e) {
				}
			}
			foundTrusted = true;
		}
		throw new SSLPeerUnverifiedException(
				"Certificate chain too long: " + result);
	}

	@Override
	public final int hashCode() {
		return rootIndex.hashCode();
	}
}
