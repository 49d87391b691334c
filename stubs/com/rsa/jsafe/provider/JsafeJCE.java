/*
 * Stand-in for the outside provider JsafeJCE, which can't be had here. Its one service of its own
 * is the Diffie-Hellman key factory that keeps X9.42 parameters (X942KeyFactory); every other
 * request is handed on to the first of the JDK's installed providers that serves it.
 */
package com.rsa.jsafe.provider;

import java.security.Provider;
import java.security.Security;
import java.util.Arrays;

public final class JsafeJCE extends Provider {

  public JsafeJCE() {
    super("JsafeJCE", "1.0", "Stand-in handing on to the JDK's providers");
    putService(new Service(this, "KeyFactory", "DiffieHellman", X942KeyFactory.class.getName(),
        Arrays.asList("DH"), null));
  }

  @Override
  public Service getService(String type, String algorithm) {
    Service s = super.getService(type, algorithm);
    Provider[] providers = Security.getProviders();
    for (int i = 0; s == null && i < providers.length; i++) {
      s = providers[i] == this ? null : providers[i].getService(type, algorithm);
    }
    return s;
  }
}
