package com.rsa.shareTLS.handshake;

/**
 * The debug log, printed to standard output. The system property com.rsa.shareTLS.debug switches
 * it on: "all" logs everything, "handshake" the handshake messages alone; unset, nothing is logged.
 */
final class TlsDebug {

  private TlsDebug() {
  }

  private static String setting() {
    // Read on every call and matched exactly, so "ALL" or " all" logs nothing.
    return System.getProperty("com.rsa.shareTLS.debug", "");
  }

  static boolean isEnabled() {
    return setting().equals("all");
  }

  static boolean isHandshakeEnabled() {
    // "all" includes the handshake log.
    return isEnabled() || setting().equals("handshake");
  }

  static void log(String message) {
    System.out.println(message);
  }

  static void log(Object[] items) {
    // Each item goes on its own line, indented two spaces, with no heading line.
    for (int i = 0; i < items.length; i++) {
      log("  " + items[i]);
    }
  }

  /**
   * Logs bytes under a label: as a hex dump, or as a list of byte values when dump is false.
   */
  static void logBytes(String label, byte[] bytes, boolean dump) {
    if (bytes == null) {
      log(label + ": null");
    } else {
      log(label + ": " + (dump ? HexDump.hexDump(bytes, 0, bytes.length) : HexDump.formatBytes(bytes)));
    }
  }
}
