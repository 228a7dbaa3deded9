/*
 * Indexes candidate issuer certificates by subject name. findByIssuerAndSignature looks up the
 * certificates whose subject equals a certificate's issuer and returns the first whose public key
 * verifies its signature. The linked collections keep insertion order, so when several candidates
 * verify, the earliest one supplied is returned.
 */
package net.talrarel;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

/**
 * An index of certificates that might be issuers.
 */
public final class IssuerIndex implements IssuerFinder {

    /**
     * Certificates that share a subject go into one set, so an equal certificate passed twice is
     * stored once.
     */
    private final Map<X500Principal, Set<X509Certificate>> certsBySubject = new LinkedHashMap<>();

    public IssuerIndex(X509Certificate... certs) {
        for (X509Certificate cert : certs) {
            X500Principal subject = cert.getSubjectX500Principal();
            Set<X509Certificate> subjectCerts = certsBySubject.get(subject);
            if (subjectCerts == null) {
                subjectCerts = new LinkedHashSet<>(1);
                certsBySubject.put(subject, subjectCerts);
            }
            subjectCerts.add(cert);
        }
    }

    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof IssuerIndex)) return false;
        // Two indexes are equal when they hold the same subjects mapped to the same certificates.
        return ((IssuerIndex) o).certsBySubject.equals(this.certsBySubject);
    }

    @Override
    public X509Certificate findByIssuerAndSignature(X509Certificate cert) {
        X500Principal issuer = cert.getIssuerX500Principal();
        Set<X509Certificate> subjectCerts = certsBySubject.get(issuer);
        if (subjectCerts == null) return null;

        for (X509Certificate caCert : subjectCerts) {
            PublicKey publicKey = caCert.getPublicKey();
            try {
                // verify throws when the signature does not check; that exception moves on to the
                // next candidate, and null means none signed it.
                cert.verify(publicKey);
                return caCert;
            } catch (Exception ignored) {
            }
        }

        return null;
    }

    public int hashCode() {
        return certsBySubject.hashCode();
    }
}
