package com.rsa.shareTLS.handshake;

/**
 * An ASN.1 type or value that is not well formed.
 */
public class AsnException extends RuntimeException {

  /**
   * Unchecked, so decode paths throw it next to IOException without declaring it.
   */
  public AsnException(String message) {
    super(message);
  }
}
