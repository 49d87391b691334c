package com.rsa.shareTLS.handshake;

/**
 * Extensions the caller has already encoded, sent as they are.
 */
final class ExtensionRaw extends HelloExtension {

  ExtensionRaw(byte[] encoded) {
    // There is no type here, so the bytes must already hold each type and length.
    super(-1, encoded);
  }

  @Override
  int getLength() {
    return data.length;
  }

  @Override
  byte[] toBytes() {
    return data;
  }
}
