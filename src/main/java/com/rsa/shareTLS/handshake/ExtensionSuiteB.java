package com.rsa.shareTLS.handshake;

import com.rsa.jsse.SuiteBMode;

/**
 * elliptic_curves (RFC 4492 5.1.1) for Suite B: P-256 and P-384 as the mode's level allows, in its
 * order of preference; both when no level is set.
 */
final class ExtensionSuiteB extends HelloExtension {

  ExtensionSuiteB(SuiteBMode mode) {
    super(10, vector(curves(mode)));
  }

  private static byte[] curves(SuiteBMode mode) {
    byte p256 = (byte) NamedCurve.secp256r1.getId();
    byte p384 = (byte) NamedCurve.secp384r1.getId();
    // A null mode is read as NONE; LEVEL_128_AND_192 also takes the default order.
    switch (mode == null ? SuiteBMode.SecurityLevel.NONE : mode.getSecurityLevel()) {
      case LEVEL_128:
        // Each curve is two bytes: a high byte of 0, then the id's low byte.
        return new byte[] {0, p256};
      case LEVEL_192:
        return new byte[] {0, p384};
      case LEVEL_192_AND_128:
        return new byte[] {0, p384, 0, p256};
      default:
        return new byte[] {0, p256, 0, p384};
    }
  }
}
