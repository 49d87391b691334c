package com.rsa.shareTLS.handshake;

import com.rsa.jsafe.provider.JsafeJCE;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

/**
 * The running hashes of the handshake: MD5 and SHA-1 side by side, and the named hash of TLS 1.2
 * when one is given.
 */
final class Digest {

  /**
   * These are the SSL 3.0 MAC pads of 0x36 and 0x5c: 48 bytes for MD5 and 40 for SHA-1.
   */
  static final byte[] MD5_PAD1 = pad(0x36, 48);
  static final byte[] SHA1_PAD1 = pad(0x36, 40);
  static final byte[] MD5_PAD2 = pad(0x5c, 48);
  static final byte[] SHA1_PAD2 = pad(0x5c, 40);

  private final MessageDigest md5;
  private final MessageDigest sha1;
  private final MessageDigest named;

  Digest(JsafeJCE provider, String hashName) {
    try {
      md5 = MessageDigest.getInstance("MD5", provider);
      sha1 = MessageDigest.getInstance("SHA1", provider);
      named = hashName == null ? null : MessageDigest.getInstance(hashName, provider);
    } catch (GeneralSecurityException e) {
      // Alert 80 is internal_error.
      throw new TlsAlertException("Could not create the handshake hash: ", e, 80);
    }
  }

  private static byte[] pad(int value, int length) {
    byte[] pad = new byte[length];
    Arrays.fill(pad, (byte) value);
    return pad;
  }

  void update(byte[] data) {
    md5.update(data);
    sha1.update(data);
    if (named != null) {
      named.update(data);
    }
  }

  /**
   * Feeds one hash only, so it falls out of step with the others.
   */
  void updateMd5(byte[] data) {
    md5.update(data);
  }

  void updateSha1(byte[] data) {
    sha1.update(data);
  }

  byte[] md5Digest() {
    return md5.digest();
  }

  byte[] sha1Digest() {
    return sha1.digest();
  }

  /**
   * MD5 followed by SHA-1 (36 bytes), or the named hash when there is one.
   */
  byte[] digest() {
    // MessageDigest.digest resets the hash, so each call ends the running transcript.
    if (named != null) {
      return named.digest();
    }
    return BigIntegers.concat(md5.digest(), sha1.digest());
  }
}
