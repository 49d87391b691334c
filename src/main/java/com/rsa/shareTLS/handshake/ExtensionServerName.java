package com.rsa.shareTLS.handshake;

/**
 * server_name (RFC 6066 section 3): one host_name entry.
 */
final class ExtensionServerName extends HelloExtension {

  ExtensionServerName(String hostname) {
    // Name type 0 is host_name; a 3-byte name gives 8 bytes of data.
    super(0, vector(BigIntegers.concat(new byte[] {0}, vector(Bytes.asciiBytes(hostname)))));
  }
}
