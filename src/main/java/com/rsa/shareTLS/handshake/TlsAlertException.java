package com.rsa.shareTLS.handshake;

/**
 * A fault that ends the connection with the given TLS alert.
 */
public class TlsAlertException extends RuntimeException {
  /**
   * The TLS AlertDescription number, e.g. 20 bad_record_mac, 47 illegal_parameter, 50
   * decode_error.
   */
  private final int alert;

  public TlsAlertException(String message, int alert) {
    super(message);
    this.alert = alert;
  }

  public TlsAlertException(int alert) {
    this("TLS alert " + alert, alert);
  }

  public TlsAlertException(String message, Throwable cause, int alert) {
    super(message, cause);
    this.alert = alert;
  }

  public int getAlert() {
    return alert;
  }
}
