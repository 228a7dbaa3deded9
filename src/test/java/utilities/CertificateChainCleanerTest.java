/*
 * Checks CertificateChainCleaner on four certificates from chain.pem: a leaf, its intermediate, a
 * root and an unrelated root. clean() must return the chain ordered from the leaf by issuer, drop
 * certificates that do not sign the chain, and end at a trusted certificate. The trusted
 * certificates come either from a direct list or from a trust manager's accepted issuers. When no
 * trusted certificate signs the chain, clean() must throw SSLPeerUnverifiedException.
 */
package utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.X509TrustManager;

import net.talrarel.CertificateChainCleaner;

import org.junit.Before;
import org.junit.Test;

/** chain.pem: leaf, intermediate, root, other root (EC keys, made with keytool -genkeypair / -gencert). */
public class CertificateChainCleanerTest {
    private X509Certificate leaf, intermediate, root, otherRoot;

    @Before
    public void load() throws Exception {
        try (InputStream in = getClass().getResourceAsStream("/utilities/chain.pem")) {
            List<X509Certificate> certs = new ArrayList<>();
            // generateCertificates reads every PEM block in file order, so the indexes below
            // depend on chain.pem keeping the order leaf, intermediate, root, other root.
            for (Certificate c : CertificateFactory.getInstance("X.509").generateCertificates(in)) {
                certs.add((X509Certificate) c);
            }
            leaf = certs.get(0);
            intermediate = certs.get(1);
            root = certs.get(2);
            otherRoot = certs.get(3);
        }
    }

    @Test
    public void fromCertificatesEndsAtTrustedRoot() throws Exception {
        // The peer sends its chain out of order, without the root and with a stray certificate.
        List<Certificate> sent = Arrays.<Certificate>asList(leaf, otherRoot, intermediate);
        // The root is not among the certificates sent, so the cleaner has to take it from the
        // trusted set to reach [leaf, intermediate, root], and otherRoot is dropped.
        List<Certificate> cleaned = CertificateChainCleaner.fromCertificates(root).clean(sent, "leaf.test");
        assertEquals(Arrays.<Certificate>asList(leaf, intermediate, root), cleaned);
    }

    @Test
    public void fromTrustManagerUsesAcceptedIssuers() throws Exception {
        List<Certificate> sent = Arrays.<Certificate>asList(leaf, intermediate, root);
        // Of the two accepted issuers, only root signs the intermediate, so the result is the
        // chain exactly as sent.
        List<Certificate> cleaned = CertificateChainCleaner.fromTrustManager(trusting(otherRoot, root))
                .clean(sent, "leaf.test");
        assertEquals(sent, cleaned);
        // A trusted intermediate is not self-signed: the cleaner goes on and adds its signer from the chain.
        cleaned = CertificateChainCleaner.fromTrustManager(trusting(intermediate)).clean(sent, "leaf.test");
        assertEquals(sent, cleaned);
    }

    @Test
    public void chainNoTrustedCertificateSignedThrows() {
        try {
            // Only otherRoot is trusted, and it signs nothing in the chain, so clean() must throw;
            // fail() catches the case where it returns normally.
            CertificateChainCleaner.fromTrustManager(trusting(otherRoot))
                    .clean(Arrays.<Certificate>asList(leaf, intermediate, root), "leaf.test");
            fail();
        } catch (SSLPeerUnverifiedException expected) {}
    }

    /**
     * Both check methods accept anything, so getAcceptedIssuers is the only part of this trust
     * manager the tests depend on.
     */
    private static X509TrustManager trusting(final X509Certificate... issuers) {
        return new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {}

            public void checkServerTrusted(X509Certificate[] chain, String authType) {}

            public X509Certificate[] getAcceptedIssuers() {
                return issuers;
            }
        };
    }
}
