package com.rsa.shareTLS.handshake;

import java.io.IOException;

/**
 * An ASN.1 type: its explicit tag, implicit tag and universal tag (each -1 when absent) and its
 * name (null when unnamed). Tagged and named copies are made with the with... methods.
 */
public abstract class AsnType implements Cloneable {
  private int explicitTag;
  private int implicitTag;
  private final int universalTag;
  private String typeName;

  protected AsnType(int explicitTag, int implicitTag, int universalTag, String typeName) {
    this.explicitTag = explicitTag;
    this.implicitTag = implicitTag;
    this.universalTag = universalTag;
    this.typeName = typeName;
  }

  /**
   * The outermost tag, -1 for an untagged CHOICE.
   */
  public int getTag() {
    return explicitTag != -1 ? explicitTag : getUntaggedTag();
  }

  /**
   * The tag of the element inside the explicit tag, if any.
   */
  int getUntaggedTag() {
    return implicitTag != -1 ? implicitTag : universalTag;
  }

  public boolean isExplicit() {
    return explicitTag != -1;
  }

  public int getExplicitTag() {
    return explicitTag;
  }

  public String getTypeName() {
    return typeName;
  }

  public AsnType withExplicitTag(int tag) {
    return withTag(tag, implicitTag, null);
  }

  /**
   * An implicit tag takes the place of the outermost tag.
   */
  public AsnType withImplicitTag(int tag) {
    return isExplicit() ? withTag(tag, implicitTag, null) : withTag(-1, tag, null);
  }

  public AsnType withName(String name) {
    return withTag(explicitTag, implicitTag, name);
  }

  /**
   * Changes a clone and never this type, so shared type objects stay as they are. The name is
   * replaced too, so the tagged copies made above come back unnamed.
   */
  AsnType withTag(int tag, int implicitTag, String identifier) {
    try {
      AsnType copy = (AsnType) clone();
      copy.explicitTag = tag;
      copy.implicitTag = implicitTag;
      copy.typeName = identifier;
      return copy;
    } catch (CloneNotSupportedException e) {
      throw new AsnException(e.toString());
    }
  }

  public boolean isChoice() {
    return false;
  }

  public int getComponentCount() {
    return 0;
  }

  public int indexOfIdentifier(String identifier) {
    throw new AsnException("Not a CHOICE type: " + this);
  }

  public int indexOfTag(int tag) {
    throw new AsnException("Not a CHOICE type: " + this);
  }

  public AsnType getComponentType(int index) {
    throw new AsnException("Not a CHOICE type: " + this);
  }

  public String getComponentIdentifier(int index) {
    throw new AsnException("Not a CHOICE type: " + this);
  }

  boolean matchesTag(int tag) {
    return tag == getTag();
  }

  /**
   * Names are not compared, so a named copy equals its unnamed type. The classes must match, which
   * makes the casts in subclass equals safe.
   */
  private boolean sameTags(AsnType other) {
    return other != null && other.getClass() == getClass() && other.explicitTag == explicitTag
        && other.implicitTag == implicitTag && other.universalTag == universalTag;
  }

  /**
   * Whether a value of the other type reads as one of this type: true only for the same kind of
   * type with the same tags.
   */
  boolean isEquivalent(AsnType other) {
    return sameTags(other);
  }

  /**
   * Reads a value of this type, its explicit tag first when it has one.
   */
  public AsnValue decode(BerReader reader) throws IOException {
    if (!isExplicit()) {
      return decodeUntagged(reader);
    }
    // Steps into the explicit tag; the value inside is then read with its own tags.
    expectConstructed(reader, explicitTag);
    AsnValue v = decodeUntagged(reader).withExplicitTag(explicitTag);
    // getTag answers -1 only at the end of the explicit element. isConstructed then steps out of
    // it and answers false, so only extra content throws.
    if (reader.getTag() != -1 || reader.isConstructed()) {
      throw new AsnException("Invalid BER encoding: more than one value in " + AsnUtil.formatTag(explicitTag));
    }
    return v;
  }

  /**
   * Reads a value of this type without its explicit tag.
   */
  abstract AsnValue decodeUntagged(BerReader reader) throws IOException;

  AsnValue decodeChoice(BerReader reader) throws IOException {
    throw new AsnException("Not a CHOICE type: " + this);
  }

  static void expectTag(BerReader reader, int tag) throws IOException {
    if (reader.getTag() != tag) {
      // -1 means the reader is at the end of the element it stepped into.
      throw new AsnException("Expected tag " + AsnUtil.formatTag(tag) + ", found "
          + (reader.getTag() == -1 ? "none" : AsnUtil.formatTag(reader.getTag())));
    }
  }

  /**
   * Checks the tag of a constructed element and steps into it.
   */
  static void expectConstructed(BerReader reader, int tag) throws IOException {
    expectTag(reader, tag);
    if (!reader.isConstructed()) {
      throw new AsnException("Invalid BER encoding: " + AsnUtil.formatTag(tag) + " is not constructed");
    }
  }

  @Override
  public int hashCode() {
    // Uses the same tags that equals compares, so equal types hash alike.
    return (explicitTag * 31 + implicitTag) * 31 + universalTag;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof AsnType && sameTags((AsnType) o);
  }

  /**
   * The tags in front of the type's own text.
   */
  @Override
  public String toString() {
    return (isExplicit() ? AsnUtil.formatTag(explicitTag) + " " : "")
        + (implicitTag != -1 ? AsnUtil.formatTag(implicitTag) + " IMPLICIT " : "");
  }
}
