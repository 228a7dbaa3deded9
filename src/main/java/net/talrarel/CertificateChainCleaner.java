package net.talrarel;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.X509TrustManager;

import platform.TlsSupport;

/**
 * Builds a clean certificate chain from the chain presented by a peer.
 */

public abstract class CertificateChainCleaner {

    public static CertificateChainCleaner fromTrustManager(X509TrustManager trustManager) {
        return TlsSupport.getInstance().createChainCleaner(trustManager);
    }

    /**
     * Creates a cleaner that trusts the given CA certificates.
     */
    public static CertificateChainCleaner fromCertificates(X509Certificate... caCerts) {
        return new BasicChainCleaner(new IssuerIndex(caCerts));
    }

    /**
     * Returns a cleaned up copy of {@code chain}.
     */
    public abstract List<Certificate> clean(List<Certificate> chain, String hostname)
            throws SSLPeerUnverifiedException;
}
