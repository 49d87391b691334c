/*
 * Adapts TrustManagerFactorySpi to a subclass that builds the X509TrustManager. Each engineInit
 * overload hands its argument to the matching createTrustManager and stores the result, replacing
 * any earlier manager. engineGetTrustManagers must follow a successful init. If createTrustManager
 * throws, the field keeps its previous value, so a failed re-init leaves the old manager in use.
 */
package com.rsa.shareTLS.handshake;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;

import javax.net.ssl.ManagerFactoryParameters;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactorySpi;
import javax.net.ssl.X509TrustManager;

/**
 * A trust manager factory engine that makes one X509TrustManager, from a key store or from
 * parameters, through its subclass.
 */
public abstract class TrustManagerFactoryBase extends TrustManagerFactorySpi {
  protected final ProtocolContext context;
  private X509TrustManager trustManager;

  protected TrustManagerFactoryBase(ProtocolContext context) {
    this.context = context;
  }

  protected abstract X509TrustManager createTrustManager(KeyStore keyStore) throws KeyStoreException;

  protected abstract X509TrustManager createTrustManager(ManagerFactoryParameters params)
      throws InvalidAlgorithmParameterException;

  @Override
  protected void engineInit(KeyStore keyStore) throws KeyStoreException {
    trustManager = createTrustManager(keyStore);
  }

  @Override
  protected void engineInit(ManagerFactoryParameters params) throws InvalidAlgorithmParameterException {
    trustManager = createTrustManager(params);
  }

  @Override
  protected TrustManager[] engineGetTrustManagers() {
    if (trustManager == null) {
      throw new IllegalStateException("TrustManagerFactory is not initialized");
    }
    // Each call returns a new one-element array holding the same manager instance.
    return new TrustManager[] {trustManager};
  }
}
