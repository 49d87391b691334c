package com.rsa.shareTLS.handshake;

import java.nio.ByteBuffer;

/**
 * A message carried in records of its own content type.
 */
public interface TlsMessage {

  /**
   * The record content type the message is sent under.
   */
  int getContentType();

  void read(ByteBuffer buffer);

  void write(ByteBuffer buffer);
}
