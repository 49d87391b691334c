package com.rsa.shareTLS.handshake;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Byte helpers for the handshake's wire encodings.
 */
final class Bytes {

  private Bytes() {
  }

  static byte[] asciiBytes(String s) {
    // Characters outside ASCII become '?'.
    return s.getBytes(StandardCharsets.US_ASCII);
  }

  static int readUint16(ByteBuffer buffer) {
    // The mask reads 0xFFFF as 65535, not -1.
    return buffer.getShort() & 0xffff;
  }

  static void writeUint16(ByteBuffer buffer, int value) {
    buffer.putShort((short) value);
  }

  /**
   * Writes the bytes after their two-byte length.
   */
  static void writeVector(ByteBuffer buffer, byte[] data) {
    // Only the low 16 bits of the length are written, so data must stay under 65536 bytes.
    writeUint16(buffer, data.length);
    buffer.put(data);
  }
}
