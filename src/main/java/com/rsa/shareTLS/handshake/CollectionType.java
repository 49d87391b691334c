/*
 * Decodes a constructed element, tagged universal 16 or 17 or with an implicit tag in its place,
 * into a list of element values. Equality and hashing add the element type to AsnType's tag
 * checks.
 */
package com.rsa.shareTLS.handshake;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * SEQUENCE OF or SET OF: any number of values of one type.
 */
public final class CollectionType extends AsnType {
  private final String keyword;
  private final AsnType elementType;

  CollectionType(String keyword, int universalTag, AsnType elementType) {
    super(-1, -1, AsnUtil.makeTag(0, universalTag), null);
    this.keyword = keyword;
    this.elementType = elementType;
  }

  @Override
  AsnValue decodeUntagged(BerReader reader) throws IOException {
    expectConstructed(reader, getUntaggedTag());
    List values = new ArrayList();
    // getTag answers -1 at the end of the element stepped into, which ends the loop; an empty
    // collection gives an empty list.
    while (reader.getTag() != -1) {
      values.add(elementType.decode(reader));
    }
    // Steps out of the element, so the caller goes on to read what follows it.
    reader.isConstructed();
    return new AsnValue(this, getUntaggedTag(), null, values);
  }

  @Override
  public int hashCode() {
    return super.hashCode() * 31 + elementType.hashCode();
  }

  @Override
  public boolean equals(Object o) {
    return super.equals(o) && elementType.equals(((CollectionType) o).elementType);
  }

  @Override
  public String toString() {
    String element = elementType.getTypeName();
    return super.toString() + keyword + " " + (element != null ? element : elementType.toString());
  }
}
