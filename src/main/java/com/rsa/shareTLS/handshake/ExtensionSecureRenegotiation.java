package com.rsa.shareTLS.handshake;

/**
 * renegotiation_info (RFC 5746) of an initial handshake: an empty renegotiated_connection.
 */
final class ExtensionSecureRenegotiation extends HelloExtension {

  ExtensionSecureRenegotiation() {
    // One byte: the renegotiated_connection length, which is 0.
    super(0xff01, new byte[] {0});
  }
}
