package com.rsa.shareTLS.handshake;

/**
 * Settings read from system properties.
 */
final class TlsSettings {

  private TlsSettings() {
  }

  /**
   * Whether the strong Diffie-Hellman group is held to 1024 bits (property
   * com.rsa.shareTLS.limitDhKeySize, off by default).
   */
  static boolean limitDhKeySize() {
    // Boolean.getBoolean is true only for the value "true", in any case. Unset or any other value
    // keeps the limit off.
    return Boolean.getBoolean("com.rsa.shareTLS.limitDhKeySize");
  }
}
