package com.rsa.shareTLS.handshake;

import java.util.List;

/**
 * A decoded value: its type and outermost tag, and the content bytes of a primitive or the
 * component values of a constructed one (null for an absent component).
 */
public final class AsnValue {
  private final AsnType type;
  private final int tag;
  private final byte[] content;
  private final List components;

  AsnValue(AsnType type, int tag, byte[] content, List components) {
    this.type = type;
    this.tag = tag;
    this.content = content;
    this.components = components;
  }

  public AsnType getType() {
    return type;
  }

  public int getTag() {
    return tag;
  }

  public byte[] getContent() {
    // This is the held array itself, so changes to it show in the value.
    return content;
  }

  public List getComponents() {
    return components;
  }

  /**
   * The same value read inside an explicit tag.
   */
  public AsnValue withExplicitTag(int explicitTag) {
    // Only the outermost tag changes; the type, content and components are shared, not copied.
    return new AsnValue(type, explicitTag, content, components);
  }
}
