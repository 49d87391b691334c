package com.rsa.shareTLS.handshake;

import java.math.BigInteger;

/**
 * Helpers for big numbers and the byte arrays made of them.
 */
final class BigIntegers {

  private BigIntegers() {
  }

  /**
   * The arrays one after another.
   */
  static byte[] concat(byte[]... parts) {
    int length = 0;
    for (int i = 0; i < parts.length; i++) {
      // A null part throws NullPointerException.
      length += parts[i].length;
    }
    byte[] result = new byte[length];
    int offset = 0;
    for (int i = 0; i < parts.length; i++) {
      System.arraycopy(parts[i], 0, result, offset, parts[i].length);
      offset += parts[i].length;
    }
    return result;
  }

  /**
   * The magnitude of a non-negative number, big-endian, without the sign byte.
   */
  static byte[] toUnsignedBytes(BigInteger v) {
    byte[] bytes = v.toByteArray();
    // toByteArray adds a zero sign byte when the top bit is set, so 255 gives 00 FF, which is cut
    // to FF. Zero stays the single byte 00.
    if (bytes.length > 1 && bytes[0] == 0) {
      return ByteUtil2.copyRange(bytes, 1, bytes.length - 1);
    }
    return bytes;
  }
}
