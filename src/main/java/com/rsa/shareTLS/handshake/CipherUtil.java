package com.rsa.shareTLS.handshake;

import java.nio.ByteBuffer;

import javax.crypto.Cipher;
import javax.crypto.ShortBufferException;

/**
 * Helpers for records held in several buffers.
 */
final class CipherUtil {

  private CipherUtil() {
  }

  /**
   * Runs the cipher over what remains of in, into out.
   */
  static int transform(Cipher cipher, ByteBuffer in, ByteBuffer out) throws ShortBufferException {
    // Advances both positions and throws ShortBufferException when out has too little room.
    return cipher.update(in, out);
  }

  static long totalRemaining(ByteBuffer[] data, int start, int length) {
    // The sum is a long, so many large buffers do not overflow it.
    long total = 0;
    for (int i = start; i < start + length; i++) {
      total += data[i].remaining();
    }
    return total;
  }

  /**
   * Feeds what remains of the buffers to the MAC, leaving the buffers as they are.
   */
  static void updateMac(RecordMac mac, ByteBuffer[] data, int start, int length) {
    for (int i = start; i < start + length; i++) {
      // duplicate has its own position, so reading it leaves data[i] untouched.
      byte[] bytes = ByteUtil2.toByteArray(data[i].duplicate());
      mac.update(bytes, 0, bytes.length);
    }
  }

  /**
   * Moves what remains of the buffers into the sink; returns the number of bytes copied.
   */
  static int copy(ByteBuffer[] data, int start, int length, ByteBuffer sink) {
    int before = sink.position();
    for (int i = start; i < start + length; i++) {
      // Unlike updateMac, this empties the sources; sink.put throws BufferOverflowException when
      // the sink is full.
      sink.put(data[i]);
    }
    return sink.position() - before;
  }
}
