package com.rsa.shareTLS.handshake;

import com.rsa.jsse.SuiteBMode;

/**
 * ec_point_formats (RFC 4492 5.1.2): uncompressed, the only form EcKeys reads, whatever the mode.
 */
final class ExtensionEcPointFormats extends HelloExtension {

  ExtensionEcPointFormats(SuiteBMode mode) {
    // The data is a one-byte list length of 1, then format 0, uncompressed.
    super(11, new byte[] {1, 0});
  }
}
