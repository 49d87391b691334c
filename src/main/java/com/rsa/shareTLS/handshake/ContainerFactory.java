/*
 * Maps a keyword to a new constructed type; SEQUENCE and SET differ only in universal tag, 16 or
 * 17.
 */
package com.rsa.shareTLS.handshake;

/**
 * Makes the constructed types from their keywords; null for an unknown keyword.
 */
final class ContainerFactory {

  private ContainerFactory() {
  }

  /**
   * The keyword must not be null. Any other keyword gives null here, and the OF forms are built by
   * createOf.
   */
  static AsnType create(String keyword, AsnComponent[] components) {
    if (keyword.equals("SEQUENCE")) {
      return new SequenceType(keyword, 16, components);
    } else if (keyword.equals("SET")) {
      return new SequenceType(keyword, 17, components);
    } else if (keyword.equals("CHOICE")) {
      return new ChoiceType(components);
    }
    return null;
  }

  static AsnType createOf(String keyword, AsnType elementType) {
    if (keyword.equals("SEQUENCE OF")) {
      return new CollectionType(keyword, 16, elementType);
    } else if (keyword.equals("SET OF")) {
      return new CollectionType(keyword, 17, elementType);
    }
    return null;
  }
}
