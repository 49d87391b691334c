/*
 * Checks the PKIX trust manager from CertPathTrustManagerFactory, wrapped in a
 * TrustManagerFactory, initialised once from a KeyStore and once from PKIXBuilderParameters. Both
 * paths run checkTrust: chains issued by the trusted CA pass for server and client, a foreign
 * self-signed certificate fails with CertificateException, only the CA is reported as an accepted
 * issuer, and empty or null chains raise IllegalArgumentException.
 */
package com.rsa.shareTLS.handshake;

import static org.junit.Assert.*;

import com.rsa.jsafe.provider.JsafeJCE;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.Collections;

import javax.net.ssl.CertPathTrustManagerParameters;
import javax.net.ssl.ManagerFactoryParameters;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.junit.Test;

public class TrustManagerTest {
  /** CA, server and client certificates issued by it, and a self-signed one from elsewhere. */
  static final X509Certificate[] CERTS = load();

  /**
   * The certificates must come in the order CA, server, client, foreign, since tests index them by
   * position; any load failure surfaces when the class initialises.
   */
  static X509Certificate[] load() {
    try {
      return CertificateFactory.getInstance("X.509")
          .generateCertificates(TrustManagerTest.class.getResourceAsStream("certs.pem"))
          .toArray(new X509Certificate[4]);
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }

  static TrustManagerFactory factory() {
    // The empty anonymous subclass reaches TrustManagerFactory's protected constructor; each call
    // gives a fresh factory, so init state is never shared.
    return new TrustManagerFactory(new CertPathTrustManagerFactory(new ProtocolContext()), new JsafeJCE(), "PKIX") {
    };
  }

  static void checkTrust(TrustManagerFactory f) throws Exception {
    X509TrustManager tm = (X509TrustManager) f.getTrustManagers()[0];
    X509Certificate ca = CERTS[0];
    // The server chain includes the CA itself, while the client chain is the leaf alone.
    tm.checkServerTrusted(new X509Certificate[] {CERTS[1], ca}, "ECDHE_ECDSA");
    tm.checkClientTrusted(new X509Certificate[] {CERTS[2]}, "EC");
    try {
      tm.checkServerTrusted(new X509Certificate[] {CERTS[3]}, "ECDHE_ECDSA");
      fail();
    } catch (CertificateException expected) {
    }
    assertArrayEquals(new X509Certificate[] {ca}, tm.getAcceptedIssuers());
    try {
      tm.checkServerTrusted(new X509Certificate[0], "ECDHE_ECDSA");
      fail();
    } catch (IllegalArgumentException expected) {
    }
    try {
      tm.checkClientTrusted(null, "EC");
      fail();
    } catch (IllegalArgumentException expected) {
    }
  }

  @Test
  public void fromKeyStore() throws Exception {
    KeyStore ks = KeyStore.getInstance("PKCS12");
    // Loading with nulls creates an empty in-memory store.
    ks.load(null, null);
    ks.setCertificateEntry("ca", CERTS[0]);
    TrustManagerFactory f = factory();
    f.init(ks);
    checkTrust(f);
  }

  @Test
  public void fromParameters() throws Exception {
    PKIXBuilderParameters p = new PKIXBuilderParameters(
        Collections.singleton(new java.security.cert.TrustAnchor(CERTS[0], null)), new X509CertSelector());
    // Revocation checking is off, so validation needs only the anchor and the chain.
    p.setRevocationEnabled(false);
    TrustManagerFactory f = factory();
    f.init(new CertPathTrustManagerParameters(p));
    checkTrust(f);
    // Both null and a parameters object of an unknown type must be rejected.
    for (ManagerFactoryParameters bad : new ManagerFactoryParameters[] {null, new ManagerFactoryParameters() {
    }}) {
      try {
        factory().init(bad);
        fail();
      } catch (InvalidAlgorithmParameterException expected) {
      }
    }
  }
}
