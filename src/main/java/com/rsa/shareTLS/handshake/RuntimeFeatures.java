package com.rsa.shareTLS.handshake;

/**
 * The hello extensions switched on or off by system properties (see the README).
 */
final class RuntimeFeatures {

  /**
   * The (hash, signature) pairs offered, RFC 5246 7.4.1.4.1: SHA-256, SHA-384 and SHA-1 with RSA,
   * then with ECDSA.
   */
  private static final byte[] SIGNATURE_ALGORITHMS = {4, 1, 5, 1, 2, 1, 4, 3, 5, 3, 2, 3};

  private RuntimeFeatures() {
  }

  private static boolean flag(String name, boolean byDefault) {
    // Read on every call, so a changed property takes effect at once. Only "true", in any case,
    // enables a feature: a misspelled value turns a default-on feature off.
    return Boolean.parseBoolean(System.getProperty("com.rsa.shareTLS." + name, String.valueOf(byDefault)));
  }

  static boolean isServerNameEnabled() {
    return flag("serverName", true);
  }

  static boolean isSecureRenegotiationEnabled() {
    return flag("secureRenegotiation", true);
  }

  static boolean isSignatureAlgorithmsEnabled() {
    return flag("signatureAlgorithms", true);
  }

  static byte[] getSignatureAlgorithms() {
    // A copy, so callers cannot change the shared table.
    return SIGNATURE_ALGORITHMS.clone();
  }

  static boolean isExtendedRandomEnabled() {
    return flag("extendedRandom", false);
  }

  static boolean isExtendedRandomSplitEnabled() {
    return flag("extendedRandomSplit", false);
  }
}
