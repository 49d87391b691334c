/*
 * Holds named elliptic curves as ECParameterSpec objects that also carry a name and a TLS curve
 * id. Each constant is built once when the class loads. params asks the platform's "EC"
 * AlgorithmParameters for the standard curve of that name, and the constructor copies the curve,
 * generator, order and cofactor from it. If the platform lacks a curve, params throws
 * TlsCryptoException and class initialisation fails. toString gives the name.
 */
package com.rsa.shareTLS.handshake;

import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;

/**
 * An elliptic curve known by name, with its TLS id (RFC 4492 NamedCurve).
 */
public final class NamedCurve extends ECParameterSpec {

  public static final NamedCurve secp256r1 = new NamedCurve("secp256r1", 23, params("secp256r1"));
  public static final NamedCurve secp384r1 = new NamedCurve("secp384r1", 24, params("secp384r1"));

  private final String name;
  private final int id;

  private NamedCurve(String name, int id, ECParameterSpec spec) {
    super(spec.getCurve(), spec.getGenerator(), spec.getOrder(), spec.getCofactor());
    this.name = name;
    this.id = id;
  }

  private static ECParameterSpec params(String name) {
    try {
      AlgorithmParameters params = AlgorithmParameters.getInstance("EC");
      params.init(new ECGenParameterSpec(name));
      return params.getParameterSpec(ECParameterSpec.class);
    } catch (GeneralSecurityException e) {
      throw new TlsCryptoException("Curve not available: " + name, e);
    }
  }

  public int getId() {
    return id;
  }

  @Override
  public String toString() {
    return name;
  }
}
