package com.rsa.shareTLS.handshake;

import java.nio.ByteBuffer;

/**
 * A hello extension: two bytes of type, then its data as a two-byte-length vector.
 */
abstract class HelloExtension {
  private final int type;
  protected final byte[] data;

  protected HelloExtension(int type, byte[] data) {
    this.type = type;
    this.data = data;
  }

  /**
   * The length of the whole extension, its type and length included.
   */
  int getLength() {
    // Two bytes of type and two of length go around the data.
    return 4 + data.length;
  }

  byte[] toBytes() {
    ByteBuffer b = ByteBuffer.allocate(getLength());
    Bytes.writeUint16(b, type);
    Bytes.writeVector(b, data);
    return b.array();
  }

  /**
   * The bytes as a vector with a two-byte length.
   */
  static byte[] vector(byte[] bytes) {
    // For example, 3 bytes become 00 03 followed by them, 5 bytes in all.
    ByteBuffer b = ByteBuffer.allocate(2 + bytes.length);
    Bytes.writeVector(b, bytes);
    return b.array();
  }
}
