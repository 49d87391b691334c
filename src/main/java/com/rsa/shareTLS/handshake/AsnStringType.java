package com.rsa.shareTLS.handshake;

import java.io.IOException;

/**
 * A primitive string type (OCTET STRING, BIT STRING, the character-string and time types), of any
 * length or of a fixed one.
 */
public class AsnStringType extends PrimitiveType {

  AsnStringType(String keyword, int universalTag) {
    super(keyword, universalTag);
  }

  /**
   * An OCTET STRING.
   */
  protected AsnStringType() {
    // Class UNIVERSAL is 0, so the bare number 4 equals makeTag(0, 4).
    this("OCTET STRING", 4);
  }

  /**
   * The length every value has, or -1 for any length.
   */
  public int getFixedLength() {
    return -1;
  }

  @Override
  AsnValue decodeUntagged(BerReader reader) throws IOException {
    AsnValue v = super.decodeUntagged(reader);
    // Only fixed-length subclasses check; the content is read whole first, then its size is
    // compared.
    if (getFixedLength() != -1 && v.getContent().length != getFixedLength()) {
      throw new AsnException("Expected " + getFixedLength() + " bytes, found " + v.getContent().length);
    }
    return v;
  }
}
