package net.talrarel;

import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

import codec.StringDecoder;

/**
 * Cleans a certificate chain using an {@link IssuerFinder} of trusted certificates.
 */

public final class BasicChainCleaner extends CertificateChainCleaner {
    private static final int maxChainLength = 9;

    private final IssuerFinder issuerFinder;

    public BasicChainCleaner(IssuerFinder issuerFinder) {
        this.issuerFinder = issuerFinder;
    }

    /**
     * Returns a cleaned up copy of {@code chain}.
     */
    @Override
    public List<Certificate> clean(List<Certificate> chain, String hostname)
            throws SSLPeerUnverifiedException {
        Deque<Certificate> queue = new ArrayDeque<>(chain);
        List<Certificate> result = new ArrayList<>();
        result.add(queue.removeFirst());
        boolean foundTrustedCertificate = false;

        chainCleanerLoop:
        for (int c = 0; c < maxChainLength; c++) {
            X509Certificate toVerify = (X509Certificate) result.get(result.size() - 1);

            // Try to find a trusted certificate that signed the tip of our chain.
            X509Certificate trustedCert = issuerFinder.findByIssuerAndSignature(toVerify);
            if (trustedCert != null) {
                // We've encountered a trusted certificate. Add it to the end of the cleaned chain.

                if (result.size() > 1 || !toVerify.equals(trustedCert)) {
                    result.add(trustedCert);
                }

                if (verifyOnlyOnce(trustedCert, trustedCert)) {
                    // The trusted certificate is self-signed, so the chain is complete.
                    return result;
                }

                foundTrustedCertificate = true;
                continue;
            }

            // Find the certificate in the chain that signed our certificate.
            Iterator<Certificate> iterator = queue.iterator();
            while (iterator.hasNext()) {
                X509Certificate signingCert = (X509Certificate) iterator.next();
                if (verifyOnlyOnce(toVerify, signingCert)) {
                    iterator.remove();
                    result.add(signingCert);
                    continue chainCleanerLoop;
                }
            }

            // We've reached the end of the best chain we can find. Each cert in the result is
            // signed by the cert that follows it.
            if (foundTrustedCertificate) {
                return result;
            }

            // No trusted certificate signed the chain.
            String suffix0 =
                    StringDecoder.decode(new byte[]{}, "");

            throw new SSLPeerUnverifiedException(suffix0 + toVerify);
        }

        String suffix1 =
                StringDecoder.decode(new byte[]{}, "");
        throw new SSLPeerUnverifiedException(suffix1 + result);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        return other instanceof BasicChainCleaner
                && ((BasicChainCleaner) other).issuerFinder.equals(issuerFinder);
    }

    @Override
    public int hashCode() {
        return issuerFinder.hashCode();
    }

    private boolean verifyOnlyOnce(X509Certificate toVerify, X509Certificate signingCert) {
        if (!toVerify.getIssuerDN().equals(signingCert.getSubjectDN())) {
            return false;
        }
        try {
            toVerify.verify(signingCert.getPublicKey());
            return true;
        } catch (GeneralSecurityException verifyFailed) {
            return false;
        }
    }
}
