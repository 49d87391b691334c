package com.rsa.shareTLS.handshake;

/**
 * A named component of a SEQUENCE, SET or CHOICE, with its flags: 2 OPTIONAL, 1 DEFAULT.
 */
public final class AsnComponent {
  private final String identifier;
  private final AsnType type;
  private final int flags;

  /**
   * identifier and type must not be null, because hashCode and equals call methods on both.
   */
  public AsnComponent(String identifier, AsnType type, int flags) {
    this.identifier = identifier;
    this.type = type;
    this.flags = flags;
  }

  public String getIdentifier() {
    return identifier;
  }

  public AsnType getType() {
    return type;
  }

  public int getFlags() {
    return flags;
  }

  /**
   * Whether the component may be absent: OPTIONAL or DEFAULT.
   */
  public boolean isOptional() {
    // Any nonzero flag counts, so a DEFAULT component may be absent as well.
    return flags != 0;
  }

  @Override
  public int hashCode() {
    return (identifier.hashCode() * 31 + type.hashCode()) * 31 + flags;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof AsnComponent)) {
      return false;
    }
    AsnComponent other = (AsnComponent) o;
    return identifier.equals(other.identifier) && type.equals(other.type) && flags == other.flags;
  }
}
