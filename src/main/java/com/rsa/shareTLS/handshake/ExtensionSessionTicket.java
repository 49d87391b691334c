package com.rsa.shareTLS.handshake;

/**
 * SessionTicket (RFC 5077) with no ticket yet.
 */
final class ExtensionSessionTicket extends HelloExtension {

  ExtensionSessionTicket() {
    // Type 35 with empty data, so the whole extension is four bytes.
    super(35, new byte[0]);
  }
}
