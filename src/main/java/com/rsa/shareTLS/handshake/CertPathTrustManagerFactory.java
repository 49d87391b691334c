/*
 * Creates the X509TrustManagerImpl that the factory base hands out, built either from a KeyStore
 * or from the CertPathParameters inside CertPathTrustManagerParameters. Both paths pass 1 as the
 * first constructor argument and the protocol context held by the base class.
 */
package com.rsa.shareTLS.handshake;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CertPathParameters;

import javax.net.ssl.CertPathTrustManagerParameters;
import javax.net.ssl.ManagerFactoryParameters;
import javax.net.ssl.X509TrustManager;

public final class CertPathTrustManagerFactory extends TrustManagerFactoryBase
{
	public CertPathTrustManagerFactory(final ProtocolContext context)
	{
		super(context);
	}

	// Overrides TrustManagerFactoryBase.createTrustManager(KeyStore)

	@Override
	protected X509TrustManager createTrustManager(final KeyStore keyStore) throws KeyStoreException
	{
		return new X509TrustManagerImpl(1, keyStore, context);
	}

	// Overrides TrustManagerFactoryBase.createTrustManager(ManagerFactoryParameters)

	@Override
	protected X509TrustManager createTrustManager(final ManagerFactoryParameters params) throws InvalidAlgorithmParameterException
	{
		// Only CertPathTrustManagerParameters carries CertPathParameters, so any other
		// ManagerFactoryParameters type is refused with InvalidAlgorithmParameterException before
		// any trust manager is built.
		if (!(params instanceof CertPathTrustManagerParameters))
			throw new InvalidAlgorithmParameterException(
					"Parameters must be CertPathTrustManagerParameters");
		
		final CertPathParameters    certPathParams  = ((CertPathTrustManagerParameters) params).getParameters();
		
		return new X509TrustManagerImpl(1, certPathParams, context);
	}
}
