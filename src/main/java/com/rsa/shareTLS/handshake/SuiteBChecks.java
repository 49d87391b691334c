/*
 * Tests whether a cipher suite fits a Suite B mode. Each security level maps to one CipherSuite
 * predicate, and both combined levels accept any Suite B suite. A null mode allows nothing and
 * counts as disabled, as does level NONE.
 */
package com.rsa.shareTLS.handshake;

import com.rsa.jsse.SuiteBMode;

public final class SuiteBChecks {

  private SuiteBChecks() {
  }

  public static boolean isSuiteBAllowed(SuiteBMode mode, CipherSuite s) {
    if (mode == null) {
      return false;
    }
    switch (mode.getSecurityLevel()) {
      case LEVEL_128:
        return s.isSuiteB128();
      case LEVEL_192:
        return s.isSuiteB192();
      case LEVEL_192_AND_128:
        return s.isSuiteB();
      case LEVEL_128_AND_192:
        return s.isSuiteB();
      default:
        return false;
    }
  }

  public static boolean isSuiteBEnabled(SuiteBMode mode) {
    return mode != null ? mode.getSecurityLevel() != SuiteBMode.SecurityLevel.NONE : false;
  }
}
