/*
 * Makes ASN.1 primitive types from keywords by a linear search of KEYWORDS. TAGS holds the
 * universal tag at the same index, so the two arrays must stay parallel and of equal length.
 */
package com.rsa.shareTLS.handshake;

/**
 * Makes the primitive types from their keywords; null for an unknown keyword.
 */
final class PrimitiveFactory {
  private static final String[] KEYWORDS = {"BOOLEAN", "INTEGER", "BIT STRING", "OCTET STRING", "NULL",
      "OBJECT IDENTIFIER", "ENUMERATED", "UTF8String", "NumericString", "PrintableString", "TeletexString",
      "VideotexString", "IA5String", "UTCTime", "GeneralizedTime", "GraphicString", "VisibleString",
      "GeneralString", "UniversalString", "BMPString"};
  private static final int[] TAGS = {1, 2, 3, 4, 5, 6, 10, 12, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 30};

  private PrimitiveFactory() {
  }

  static AsnType create(String keyword) {
    for (int i = 0; i < KEYWORDS.length; i++) {
      if (KEYWORDS[i].equals(keyword)) {
        int tag = TAGS[i];
        // BIT STRING (3), OCTET STRING (4) and every tag from 12 up become AsnStringType. The rest
        // become PrimitiveType: for example INTEGER, at index 1, gets tag 2.
        return tag == 3 || tag == 4 || tag >= 12 ? new AsnStringType(keyword, tag) : new PrimitiveType(keyword, tag);
      }
    }
    // A keyword not in the list, null included, lands here. Each call makes a new object; nothing
    // is cached.
    return null;
  }
}
