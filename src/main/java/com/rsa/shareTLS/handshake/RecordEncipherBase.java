package com.rsa.shareTLS.handshake;

import java.nio.ByteBuffer;

/**
 * Protects the outgoing records of one connection.
 */
abstract class RecordEncipherBase {

  /**
   * Protects the data of one record, from the buffers data[start] to data[start + length - 1], into
   * the sink; returns the number of bytes written to the sink.
   */
  abstract int encryptRecord(int contentType, ByteBuffer[] data, int start, int length, ByteBuffer sink);
}
