/*
 * Models the single-byte change-cipher-spec record. read accepts only a body that is exactly one
 * byte with value 1 and raises a TlsAlertException with code 47 for anything else; write emits
 * that one byte.
 */
package com.rsa.shareTLS.handshake;

import java.nio.ByteBuffer;

public class ChangeCipherSpecMessage implements TlsMessage {
  public int getValue() {
    return 0x1;
  }

  public int getContentType() {
    return 20;
  }

  public void read(ByteBuffer buffer) {
    if (buffer.remaining() != 1) {
      throw new TlsAlertException("ChangeCipherSpec record was wrong size (expected 1): "+buffer.remaining(), 47);
    }
    byte b = buffer.get();
    if (b != 1) {
      throw new TlsAlertException("ChangeCipherSpec contained a bad value: " + b, 47);
    }
  }

  public void write(ByteBuffer dataSink) {
    dataSink.put((byte) 1);
  }

  void logMessage(boolean in) {
    if (TlsDebug.isEnabled()) {
      TlsDebug.log((in ? "***READ " : "***WRITE ")+"ChangeCipherSpec");
    }
  }
}
