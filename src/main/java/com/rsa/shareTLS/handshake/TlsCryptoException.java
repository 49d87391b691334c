package com.rsa.shareTLS.handshake;

/**
 * A cryptographic operation failed or was given a value it refuses.
 */
public class TlsCryptoException extends RuntimeException {

  /**
   * Unchecked, so provider failures such as a missing curve pass upward without being declared.
   */
  public TlsCryptoException(String message) {
    super(message);
  }

  public TlsCryptoException(String message, Throwable cause) {
    super(message, cause);
  }
}
