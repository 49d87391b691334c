/*
 * Computes or checks the MAC of each record for one direction. The constructor picks a mode by
 * version. For SSL 3.0 it keeps a plain MessageDigest, the raw key bytes and the two pads; for any
 * other version it keeps a JCE HMAC keyed once. Each record needs startRecord, then update over
 * the fragment, then exactly one of writeMac or verifyMac. Both of those finish the digest or Mac,
 * which resets it for the next record.
 */
package com.rsa.shareTLS.handshake;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.Provider;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.SecretKey;

/**
 * The record MAC: for TLS the HMAC of RFC 2246/5246 6.2.3.1 over the sequence number, type,
 * version, length and fragment; for SSL 3.0 the padded MAC of its section 5.2.3.1. The sequence
 * number starts at 0 and counts the records.
 */
final class RecordMacComputer implements RecordMac {
  private final Mac hmac;
  private final MessageDigest digest;
  private final byte[] secret;
  private final byte[] pad1;
  private final byte[] pad2;
  private final ProtocolVersion version;
  /**
   * This count is written as 8 bytes at the front of every header and goes up by one on each
   * startRecord. Extra or skipped calls therefore shift every later MAC.
   */
  private long sequence;

  RecordMacComputer(CipherSuite s, SecretKey macKey, Provider provider, ProtocolVersion version, boolean clientMode)
      throws GeneralSecurityException {
    this.version = version;
    if (version == ProtocolVersion.SSL_3_0) {
      hmac = null;
      digest = MessageDigest.getInstance(s.getMacHash(), provider);
      secret = macKey.getEncoded();
      boolean md5 = "MD5".equals(s.getMacHash());
      pad1 = md5 ? Digest.MD5_PAD1 : Digest.SHA1_PAD1;
      pad2 = md5 ? Digest.MD5_PAD2 : Digest.SHA1_PAD2;
    } else {
      hmac = Mac.getInstance("Hmac" + s.getMacHash(), provider);
      hmac.init(macKey);
      digest = null;
      // In HMAC mode the SSL 3.0 fields are unused and set to null.
      secret = pad1 = pad2 = null;
    }
  }

  public int getMacLength() {
    return hmac != null ? hmac.getMacLength() : digest.getDigestLength();
  }

  public void startRecord(int contentType, int length) {
    // 13 bytes fit sequence (8), type (1), version (2) and length (2). The SSL 3.0 header has no
    // version and uses only 11, so the update below sends header.position() bytes and not the
    // whole array.
    ByteBuffer header = ByteBuffer.allocate(13);
    header.putLong(sequence++).put((byte) contentType);
    if (hmac == null) {
      // SSL 3.0 inner hash: the secret and pad1 go in before the header.
      digest.update(secret);
      digest.update(pad1);
    } else {
      Bytes.writeUint16(header, version.getEncoding());
    }
    Bytes.writeUint16(header, length);
    update(header.array(), 0, header.position());
  }

  public void update(byte[] data, int offset, int length) {
    if (hmac != null) {
      hmac.update(data, offset, length);
    } else {
      digest.update(data, offset, length);
    }
  }

  private byte[] finish() {
    if (hmac != null) {
      return hmac.doFinal();
    }
    // The inner hash is finished first. The outer hash is then hash(secret, pad2, inner), because
    // digest(inner) adds inner before completing.
    byte[] inner = digest.digest();
    digest.update(secret);
    digest.update(pad2);
    return digest.digest(inner);
  }

  public void writeMac(ByteBuffer sink) {
    sink.put(finish());
  }

  public void verifyMac(byte[] data, int offset) {
    byte[] mac = finish();
    // MessageDigest.isEqual does not stop at the first differing byte. copyOfRange pads with zeros
    // if the data ends before offset plus the MAC length, so a short MAC is a mismatch.
    if (!MessageDigest.isEqual(mac, Arrays.copyOfRange(data, offset, offset + mac.length))) {
      throw new TlsAlertException("Record MAC does not match", 20);
    }
  }
}
