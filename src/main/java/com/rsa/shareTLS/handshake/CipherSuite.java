/*
 * Each constant carries its two-byte wire code, the bulk key strength in bits, an export flag, a
 * Suite B level (0, 128 or 192) and the name of its record MAC hash. fromBytes and toBytes convert
 * between constants and the big-endian codes of a suite list. The Suite B checks all read the
 * level field.
 */
package com.rsa.shareTLS.handshake;

import java.util.Iterator;
import java.util.List;

/**
 * The cipher suites known to the handshake, with their RFC codes.
 */
public enum CipherSuite {
  TLS_RSA_WITH_NULL_SHA(0x0002, 0, false, 0, "SHA1"),
  TLS_RSA_EXPORT_WITH_RC4_40_MD5(0x0003, 40, true, 0, "MD5"),
  TLS_RSA_WITH_RC4_128_SHA(0x0005, 128, false, 0, "SHA1"),
  TLS_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA(0x0014, 40, true, 0, "SHA1"),
  TLS_DHE_RSA_WITH_DES_CBC_SHA(0x0015, 56, false, 0, "SHA1"),
  TLS_RSA_WITH_AES_128_CBC_SHA(0x002F, 128, false, 0, "SHA1"),
  TLS_DHE_RSA_WITH_AES_128_CBC_SHA(0x0033, 128, false, 0, "SHA1"),
  TLS_RSA_WITH_AES_256_CBC_SHA(0x0035, 256, false, 0, "SHA1"),
  TLS_DHE_RSA_WITH_AES_256_CBC_SHA(0x0039, 256, false, 0, "SHA1"),
  TLS_RSA_WITH_AES_128_CBC_SHA256(0x003C, 128, false, 0, "SHA256"),
  TLS_DHE_RSA_WITH_AES_128_CBC_SHA256(0x0067, 128, false, 0, "SHA256"),
  /**
   * Not a real suite: it has zero strength and no Suite B level, and its MAC hash is null, so
   * getMacHash answers null for it.
   */
  TLS_EMPTY_RENEGOTIATION_INFO_SCSV(0x00FF, 0, false, 0, null),
  TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA(0xC013, 128, false, 0, "SHA1"),
  /**
   * Only these two suites have a nonzero Suite B level: 128 here and 192 on the next line.
   */
  TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256(0xC02B, 128, false, 128, "SHA256"),
  TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384(0xC02C, 256, false, 192, "SHA384");

  private final int code;
  private final int keyStrength;
  private final boolean export;
  private final int suiteBLevel;
  private final String macHash;

  CipherSuite(int code, int keyStrength, boolean export, int suiteBLevel, String macHash) {
    this.code = code;
    this.keyStrength = keyStrength;
    this.export = export;
    this.suiteBLevel = suiteBLevel;
    this.macHash = macHash;
  }

  /**
   * The hash of the suite's record MAC: "MD5", "SHA1", "SHA256" or "SHA384".
   */
  public String getMacHash() {
    return macHash;
  }

  public boolean isExport() {
    return export;
  }

  /**
   * The strength of the bulk cipher's key in bits.
   */
  public int getKeyStrength() {
    return keyStrength;
  }

  public boolean isSuiteB128() {
    return suiteBLevel == 128;
  }

  public boolean isSuiteB192() {
    return suiteBLevel == 192;
  }

  public boolean isSuiteB() {
    return suiteBLevel != 0;
  }

  /**
   * The suite with this two-byte code, or null for an unknown one.
   */
  public static CipherSuite fromBytes(byte[] b) {
    // Big-endian: the bytes 0xC0, 0x2B give 0xC02B, found by a linear scan of values(). Only the
    // first two bytes are read, and a shorter array throws.
    int code = ((b[0] & 0xff) << 8) | (b[1] & 0xff);
    for (CipherSuite s : values()) {
      if (s.code == code) {
        return s;
      }
    }
    return null;
  }

  /**
   * The two-byte codes of a list of suites.
   */
  public static byte[] toBytes(List suites) {
    byte[] b = new byte[suites.size() * 2];
    for (int i = 0; i < suites.size(); i++) {
      int code = ((CipherSuite) suites.get(i)).code;
      // High byte first, at 2*i: TLS_RSA_WITH_AES_128_CBC_SHA at index 1 fills bytes 2 and 3 with
      // 0x00, 0x2F. Every element must be a CipherSuite or the cast fails.
      b[2 * i] = (byte) (code >> 8);
      b[2 * i + 1] = (byte) code;
    }
    return b;
  }

  public static boolean containsSuiteB(List suites) {
    for (Iterator it = suites.iterator(); it.hasNext();) {
      if (((CipherSuite) it.next()).isSuiteB()) {
        return true;
      }
    }
    return false;
  }
}
