package com.rsa.shareTLS.handshake;

/**
 * extended_random (40): the client's extended random value.
 */
final class ExtensionClientRandom extends HelloExtension {

  ExtensionClientRandom(byte[] random) {
    // Type 40; the data is the random with a two-byte length.
    super(40, vector(random));
  }
}
