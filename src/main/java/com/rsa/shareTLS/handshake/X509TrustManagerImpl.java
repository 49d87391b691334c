/*
 * Validates certificate chains with the platform's PKIX CertPathValidator and ignores authType,
 * for both client and server checks. The PKIXParameters come either from a key store or from
 * caller-supplied parameters used as given. From a key store, each certificate entry becomes a
 * trust anchor and revocation checking is off. Each check builds an X.509 CertPath from the chain
 * in the order given, which PKIX expects to start with the end certificate. Any validation failure
 * becomes a CertificateException.
 */
package com.rsa.shareTLS.handshake;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CertPathParameters;
import java.security.cert.CertPathValidator;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.net.ssl.X509TrustManager;

/**
 * Checks certificate chains with the JDK's PKIX validator against a set of trust anchors.
 */
final class X509TrustManagerImpl implements X509TrustManager {
  private final PKIXParameters params;

  /**
   * Trusts the key store's trusted certificates; with nothing to check revocation against, chains
   * are validated without it. The type is the kind of trust manager the factory asks for.
   */
  X509TrustManagerImpl(int type, KeyStore keyStore, ProtocolContext context) throws KeyStoreException {
    // Only certificate entries are taken; key entries are skipped even when they hold a
    // certificate chain.
    Set anchors = new HashSet();
    for (Enumeration e = keyStore.aliases(); e.hasMoreElements();) {
      String alias = (String) e.nextElement();
      if (keyStore.isCertificateEntry(alias)) {
        // A null second argument means the anchor has no name constraints.
        anchors.add(new TrustAnchor((X509Certificate) keyStore.getCertificate(alias), null));
      }
    }
    try {
      // PKIXParameters refuses an empty anchor set, so a store with no certificate entries fails
      // here. That failure is reported as a KeyStoreException.
      params = new PKIXParameters(anchors);
    } catch (InvalidAlgorithmParameterException e) {
      throw new KeyStoreException("No trusted certificates in the key store", e);
    }
    params.setRevocationEnabled(false);
  }

  /**
   * Validates with the caller's PKIX parameters as they are.
   */
  X509TrustManagerImpl(int type, CertPathParameters params, ProtocolContext context)
      throws InvalidAlgorithmParameterException {
    if (!(params instanceof PKIXParameters)) {
      throw new InvalidAlgorithmParameterException("PKIX parameters expected");
    }
    // The caller's object is kept by reference, so later changes to it affect later checks.
    this.params = (PKIXParameters) params;
  }

  private void check(X509Certificate[] chain) throws CertificateException {
    // A null or empty chain is an argument error, raised as IllegalArgumentException rather than
    // CertificateException.
    if (chain == null || chain.length == 0) {
      throw new IllegalArgumentException("Empty certificate chain");
    }
    try {
      CertPathValidator.getInstance("PKIX").validate(
          CertificateFactory.getInstance("X.509").generateCertPath(Arrays.asList(chain)), params);
    } catch (GeneralSecurityException e) {
      throw new CertificateException("Certificate chain not trusted: " + e.getMessage(), e);
    }
  }

  public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
    check(chain);
  }

  public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
    check(chain);
  }

  public X509Certificate[] getAcceptedIssuers() {
    List issuers = new ArrayList();
    for (Iterator it = params.getTrustAnchors().iterator(); it.hasNext();) {
      X509Certificate cert = ((TrustAnchor) it.next()).getTrustedCert();
      // An anchor built from a CA name and key has no certificate, so getTrustedCert returns null;
      // such anchors are left out of the list.
      if (cert != null) {
        issuers.add(cert);
      }
    }
    return (X509Certificate[]) issuers.toArray(new X509Certificate[issuers.size()]);
  }
}
