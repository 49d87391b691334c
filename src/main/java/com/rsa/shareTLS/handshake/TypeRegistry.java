/*
 * Maps type names to ASN.1 types in a HashMap. Registering under a name already used replaces the
 * earlier type. lookup throws AsnException instead of returning null. DEFAULT is one instance
 * shared by all callers.
 */
package com.rsa.shareTLS.handshake;

import java.util.HashMap;
import java.util.Map;

/**
 * Named ASN.1 types.
 */
public final class TypeRegistry {
  public static final TypeRegistry DEFAULT = new TypeRegistry();

  private final Map types = new HashMap();

  /**
   * Registers the type under its name.
   */
  public void register(AsnType type) {
    types.put(type.getTypeName(), type);
  }

  public AsnType lookup(String name) {
    AsnType type = (AsnType) types.get(name);
    if (type == null) {
      throw new AsnException("Unknown type: " + name);
    }
    return type;
  }
}
