package com.rsa.shareTLS.handshake;

import java.nio.ByteBuffer;

/**
 * A Record layer sink.
 *
 */
public interface RecordSink {

  /**
   * Write a sub array of bytes as a record.
   *
   * @param contentType the type of content in the data
   * @param data contains the bytes to write
   * @param offset the offset of the first byte to write
   * @param length the number of bytes to write
   */
  void write(int contentType, byte[] data, int offset, int length);

  /**
   * ByteBuffer counterpart of the array write above. contentType has the same meaning as in that
   * method.
   */
  void write(int contentType, ByteBuffer buffer);

  /**
   * Write a long value as a record.
   *
   * @param contentType the type of content in the data
   * @param data the data to write
   */
  void writeLong(int contentType, long data);

  /**
   * Flush any pending data in the sink.
   */
  void flush();

  /**
   * Writes a sub array of bytes to the sink.
   *
   * @param b buffer containing the data
   * @param off starting offset of the data in the buffer
   * @param len length of the data
   */
  void writeBytes(byte[] b, int off, int len);
}
