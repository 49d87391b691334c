/*
 * Decodes a BER SEQUENCE or SET into a list with one slot per declared component. For a SEQUENCE,
 * the search for a matching component starts after the last filled slot, so order is kept and
 * skipped slots stay null. For a SET, the search restarts at 0 and takes the first empty component
 * whose type matches the tag. After the elements are read, each null slot must belong to an
 * optional component.
 */
package com.rsa.shareTLS.handshake;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * SEQUENCE or SET: its components in order, or for a SET in any order. An absent OPTIONAL or
 * DEFAULT component reads as null.
 */
public final class SequenceType extends AsnType {
  private final String keyword;
  private final AsnComponent[] components;

  SequenceType(String keyword, int universalTag, AsnComponent[] components) {
    super(-1, -1, AsnUtil.makeTag(0, universalTag), null);
    this.keyword = keyword;
    this.components = components.clone();
  }

  @Override
  AsnValue decodeUntagged(BerReader reader) throws IOException {
    expectConstructed(reader, getUntaggedTag());
    boolean set = keyword.equals("SET");
    // The raw list is prefilled with nulls so that set(i) works at any index; null means the
    // component was not seen.
    List values = new ArrayList(Collections.nCopies(components.length, null));
    int next = 0;
    // The loop reads elements until the reader reports tag -1, which marks the end of the
    // contents.
    while (reader.getTag() != -1) {
      int i = set ? 0 : next;
      // Example from the tests: Entry read from "300B0C01..." meets tag 0C first. Slot 0 ([0]
      // version) does not match it, so the element goes to slot 1 (name) and version stays null.
      while (i < components.length
          && (values.get(i) != null || !components[i].getType().matchesTag(reader.getTag()))) {
        i++;
      }
      // An element that matches no remaining component is refused here. For a SET this includes a
      // second element for a component already filled.
      if (i == components.length) {
        throw new AsnException("Unexpected element " + AsnUtil.formatTag(reader.getTag()) + " in " + keyword);
      }
      values.set(i, components[i].getType().decode(reader));
      next = i + 1;
    }
    reader.isConstructed();
    for (int i = 0; i < components.length; i++) {
      if (values.get(i) == null && !components[i].isOptional()) {
        throw new AsnException("Missing component: " + components[i].getIdentifier());
      }
    }
    return new AsnValue(this, getUntaggedTag(), null, values);
  }

  @Override
  public int hashCode() {
    return super.hashCode() * 31 + Arrays.hashCode(components);
  }

  @Override
  public boolean equals(Object o) {
    return super.equals(o) && Arrays.equals(components, ((SequenceType) o).components);
  }

  @Override
  public String toString() {
    String ret = keyword + " {";
    for (int i = 0; i < components.length; i++) {
      AsnType type = components[i].getType();
      // Flag bit 2 prints OPTIONAL and bit 1 prints DEFAULT. A component whose type has a name
      // prints that name; an unnamed type prints inline, with its lines indented one more tab.
      ret += (i > 0 ? "," : "") + "\n\t" + components[i].getIdentifier() + '\t'
          + (type.getTypeName() != null ? type.getTypeName() : type.toString().replaceAll("\n", "\n\t"))
          + ((components[i].getFlags() & 2) != 0 ? " OPTIONAL" : "")
          + ((components[i].getFlags() & 1) != 0 ? " DEFAULT" : "");
    }
    return super.toString() + ret + "\n}";
  }
}
