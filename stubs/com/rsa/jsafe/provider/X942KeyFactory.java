/*
 * Stand-in for the outside provider's Diffie-Hellman key factory. It hands the work on to the
 * JDK's own factory; a public key made from an X942DHPublicKeySpec keeps its subgroup order q, as
 * X942DHParameterSpec parameters, so that callers can check the peer's value against it.
 */
package com.rsa.jsafe.provider;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyFactorySpi;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

public final class X942KeyFactory extends KeyFactorySpi {
  private final KeyFactory jdk;

  public X942KeyFactory() throws NoSuchAlgorithmException {
    jdk = KeyFactory.getInstance("DiffieHellman");
  }

  @Override
  protected PublicKey engineGeneratePublic(KeySpec spec) throws InvalidKeySpecException {
    final DHPublicKey key = (DHPublicKey) jdk.generatePublic(spec);
    if (!(spec instanceof X942DHPublicKeySpec)) {
      return key;
    }
    final X942DHPublicKeySpec x942 = (X942DHPublicKeySpec) spec;
    final DHParameterSpec params = new X942DHParameterSpec(x942.getP(), x942.getG(), x942.getQ());
    return new DHPublicKey() {
      public BigInteger getY() {
        return key.getY();
      }

      public DHParameterSpec getParams() {
        return params;
      }

      public String getAlgorithm() {
        return key.getAlgorithm();
      }

      public String getFormat() {
        return key.getFormat();
      }

      public byte[] getEncoded() {
        return key.getEncoded();
      }
    };
  }

  @Override
  protected PrivateKey engineGeneratePrivate(KeySpec spec) throws InvalidKeySpecException {
    return jdk.generatePrivate(spec);
  }

  @Override
  protected <T extends KeySpec> T engineGetKeySpec(Key key, Class<T> type) throws InvalidKeySpecException {
    return jdk.getKeySpec(key, type);
  }

  @Override
  protected Key engineTranslateKey(Key key) throws InvalidKeyException {
    return jdk.translateKey(key);
  }
}
