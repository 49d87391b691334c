package com.rsa.shareTLS.handshake;

final class ByteArrays {

  private ByteArrays() {
  }

  /**
   * A copy of the array, or null for null.
   */
  static byte[] copyOf(byte[] a) {
    // A byte array clone is a full copy, so later changes don't cross.
    return a == null ? null : a.clone();
  }
}
