package com.rsa.shareTLS.handshake;

/**
 * The protocol versions spoken, with their two-byte wire encodings.
 */
public enum ProtocolVersion {
  /**
   * Each encoding is the major byte, then the minor byte: TLS 1.2 is 3.3, or 0x0303.
   */
  SSL_3_0(0x0300), TLS_1_0(0x0301), TLS_1_1(0x0302), TLS_1_2(0x0303);

  private final int encoding;

  ProtocolVersion(int encoding) {
    this.encoding = encoding;
  }

  public int getEncoding() {
    return encoding;
  }

  /**
   * The name of the version with this encoding, for the log.
   */
  public static String nameOf(int encoding) {
    for (ProtocolVersion v : values()) {
      if (v.encoding == encoding) {
        return v.name();
      }
    }
    // Integer.toHexString drops leading zeros, so 0x0304 logs as "Unknown(0x304)".
    return "Unknown(0x" + Integer.toHexString(encoding) + ")";
  }
}
