package net.talrarel;

import java.security.cert.X509Certificate;

/**
 * Encapsulate the issuer of a X509Certificate
 */
public interface IssuerFinder {
    X509Certificate findByIssuerAndSignature(X509Certificate cert);
}
