/*
 * Stand-in for the outside provider's X9.42 Diffie-Hellman parameters: the prime and generator of
 * DHParameterSpec, with the subgroup order q beside them.
 */
package com.rsa.jsafe.provider;

import java.math.BigInteger;

import javax.crypto.spec.DHParameterSpec;

public class X942DHParameterSpec extends DHParameterSpec {
  private final BigInteger q;

  public X942DHParameterSpec(BigInteger p, BigInteger g, BigInteger q) {
    super(p, g);
    this.q = q;
  }

  public BigInteger getQ() {
    return q;
  }
}
