package com.rsa.shareTLS.handshake;

/**
 * signature_algorithms (RFC 5246 7.4.1.4.1): the (hash, signature) pairs offered.
 */
final class ExtensionSignatureAlgorithms extends HelloExtension {

  ExtensionSignatureAlgorithms(byte[] pairs) {
    // Each pair is two bytes; vector adds the list's two-byte length.
    super(13, vector(pairs));
  }
}
