package com.rsa.shareTLS.handshake;

/**
 * Tags: a tag class (0 UNIVERSAL, 1 APPLICATION, 2 context-specific, 3 PRIVATE) and a number in
 * one int.
 */
public final class AsnUtil {
  /**
   * Indexed by tag class; context-specific prints no class word.
   */
  private static final String[] CLASS_NAMES = {"UNIVERSAL ", "APPLICATION ", "", "PRIVATE "};

  private AsnUtil() {
  }

  public static int makeTag(int tagClass, int number) {
    // The class goes in the bits from 24 up and the number below it, so the number must stay under
    // 2^24. makeTag(1, 3) is 0x01000003.
    return (tagClass << 24) | number;
  }

  /**
   * The tag as ASN.1 writes it, for example "[APPLICATION 3]" or "[0]"; -1, which
   * BerReader answers at the end of content, in words.
   */
  public static String formatTag(int tag) {
    if (tag == -1) {
      return "end of content";
    }
    return "[" + CLASS_NAMES[tag >>> 24] + (tag & 0xffffff) + "]";
  }
}
