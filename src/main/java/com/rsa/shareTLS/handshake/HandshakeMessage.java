package com.rsa.shareTLS.handshake;

import java.nio.ByteBuffer;

/**
 * A handshake message: one byte of handshake type and three bytes of body length, then the body.
 */
public abstract class HandshakeMessage {

  /**
   * The fixed tail of a split extended random, after its random part.
   */
  static final byte[] EXTENDED_RANDOM_SUFFIX = Bytes.asciiBytes("XRND");
  /**
   * Must stay the length of EXTENDED_RANDOM_SUFFIX.
   */
  static final int EXTENDED_RANDOM_SUFFIX_LENGTH = 4;

  protected byte[] clientRandom;
  protected byte[] sessionId;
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
    // The type byte is skipped, not checked.
    buffer.get();
    // The length is 24-bit big-endian, so 01 00 01 02 is type 1 with a body of 258 bytes.
    setBodyLength(((buffer.get() & 0xff) << 16) | ((buffer.get() & 0xff) << 8) | (buffer.get() & 0xff));
  }

  /**
   * Steps past the two-byte-length extensions vector that ends a hello.
   */
  protected void parseExtensions(ByteBuffer buffer) {
    int length = Bytes.readUint16(buffer);
    if (length > buffer.remaining()) {
      // Alert 50 is decode_error; the extensions are skipped, not read.
      throw new TlsAlertException("Extensions longer than the message: " + length, 50);
    }
    buffer.position(buffer.position() + length);
  }

  protected void writeHeader(ByteBuffer buffer) {
    buffer.put((byte) getHandshakeType());
    // Only the low 24 bits of bodyLength are written.
    buffer.put((byte) (bodyLength >>> 16));
    buffer.put((byte) (bodyLength >>> 8));
    buffer.put((byte) bodyLength);
  }
}
