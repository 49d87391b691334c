package com.rsa.shareTLS.handshake;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

final class KeyPairUtil {

  private KeyPairUtil() {
  }

  /**
   * A new key pair from the generator, set up with the parameters and the random. The parameters'
   * key names the group; a fresh pair is made on every call.
   */
  static KeyPair generate(Object paramsKey, KeyPairGenerator generator, AlgorithmParameterSpec params,
      SecureRandom random) throws GeneralSecurityException {
    // Initializing on every call makes the pair follow these params whatever the generator held
    // before; bad params throw here.
    generator.initialize(params, random);
    return generator.generateKeyPair();
  }
}
