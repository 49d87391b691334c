package com.rsa.jsse;

/**
 * The Suite B security level that a connection is held to.
 */
public class SuiteBMode {

  /**
   * LEVEL_128_AND_192 and NONE give the same curve order in ExtensionSuiteB.
   */
  public enum SecurityLevel {
    NONE, LEVEL_128, LEVEL_192, LEVEL_192_AND_128, LEVEL_128_AND_192
  }

  private final SecurityLevel securityLevel;

  public SuiteBMode(SecurityLevel securityLevel) {
    this.securityLevel = securityLevel;
  }

  public SecurityLevel getSecurityLevel() {
    return securityLevel;
  }
}
