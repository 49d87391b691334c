package com.rsa.shareTLS.handshake;

import java.nio.charset.StandardCharsets;

/**
 * Byte helpers for the handshake's wire encodings.
 */
final class Bytes {

  private Bytes() {
  }

  static byte[] asciiBytes(String s) {
    return s.getBytes(StandardCharsets.US_ASCII);
  }
}
