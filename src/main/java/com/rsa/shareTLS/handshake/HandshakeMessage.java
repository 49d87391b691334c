package com.rsa.shareTLS.handshake;

import java.nio.ByteBuffer;

/**
 * A handshake message: one byte of handshake type and three bytes of body length, then the body.
 */
public abstract class HandshakeMessage {

  private int bodyLength;

  protected HandshakeMessage() {
  }

  public abstract int getHandshakeType();

  public abstract void logMessage(boolean dataRead);

  public int getBodyLength() {
    return bodyLength;
  }

  protected void setBodyLength(int bodyLength) {
    this.bodyLength = bodyLength;
  }

  protected void readHeader(ByteBuffer buffer) {
    buffer.get();
    setBodyLength(((buffer.get() & 0xff) << 16) | ((buffer.get() & 0xff) << 8) | (buffer.get() & 0xff));
  }

  protected void writeHeader(ByteBuffer buffer) {
    buffer.put((byte) getHandshakeType());
    buffer.put((byte) (bodyLength >>> 16));
    buffer.put((byte) (bodyLength >>> 8));
    buffer.put((byte) bodyLength);
  }
}
