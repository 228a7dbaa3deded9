package platform;

import javax.net.ssl.X509TrustManager;

import net.talrarel.BasicChainCleaner;
import net.talrarel.CertificateChainCleaner;
import net.talrarel.IssuerIndex;

/**
 * TLS support of the platform the app runs on.
 */
public class TlsSupport {

    private static final TlsSupport INSTANCE = new TlsSupport();

    public static TlsSupport getInstance() {
        return INSTANCE;
    }

    /**
     * Returns a cleaner that trusts the issuers the trust manager accepts.
     */
    public CertificateChainCleaner createChainCleaner(X509TrustManager trustManager) {
        // A new cleaner on each call, built from the issuers the trust manager returns at that
        // moment.
        return new BasicChainCleaner(new IssuerIndex(trustManager.getAcceptedIssuers()));
    }
}
