package com.rsa.shareTLS.handshake;

import java.io.IOException;

/**
 * A primitive ASN.1 type such as INTEGER or BOOLEAN: its value is the content bytes.
 */
public class PrimitiveType extends AsnType {
  private final String keyword;

  PrimitiveType(String keyword, int universalTag) {
    // Tag class 0, universal, with the keyword's universal number.
    super(-1, -1, AsnUtil.makeTag(0, universalTag), null);
    this.keyword = keyword;
  }

  @Override
  AsnValue decodeUntagged(BerReader reader) throws IOException {
    expectTag(reader, getUntaggedTag());
    // The content bytes are kept as read and not interpreted, so an INTEGER stays as its
    // two's-complement bytes.
    return new AsnValue(this, getUntaggedTag(), reader.readContent(), null);
  }

  @Override
  public String toString() {
    return super.toString() + keyword;
  }
}
