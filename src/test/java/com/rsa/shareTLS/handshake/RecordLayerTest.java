/*
 * Tests record protection: TlsEncryptCipher builds MAC-protected records for the NULL_SHA suite
 * and TlsDecryptCipher checks and strips them, under TLS 1.2 and SSL 3.0. The expected MAC is
 * recomputed independently with the JDK's Mac and MessageDigest, so the output is compared byte
 * for byte. A second pair applies RC4 to the sealed record outside the encryptor and decrypts it
 * with an ARCFOUR cipher inside the decryptor. The last tests check that tampered or short records
 * raise alert 20 and that RecordOutputStream splits writes into records of a fixed maximum size.
 */
package com.rsa.shareTLS.handshake;

import static org.junit.Assert.*;

import com.rsa.jsafe.provider.JsafeJCE;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.NullCipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class RecordLayerTest {
  static final JsafeJCE JCE = new JsafeJCE();
  /**
   * With NULL_SHA a sealed record is the plaintext followed by a 20-byte HMAC-SHA1 tag.
   */
  static final CipherSuite SUITE = CipherSuite.TLS_RSA_WITH_NULL_SHA;
  static final SecretKey MAC_KEY = new SecretKeySpec(SecretsTest.filled(20, 4), "HmacSHA1");
  static final SecretKey RC4_KEY = new SecretKeySpec(SecretsTest.filled(16, 6), "ARCFOUR");
  static final String[][] RECORDS = {{"hello ", "world"}, {"abc", "de"}};

  /**
   * Slot 0 of the array stays null and encryptRecord is given offset 1, so the encryptor must read
   * only the range it is given.
   */
  static byte[] seal(TlsEncryptCipher enc, String[] parts) {
    ByteBuffer[] data = new ByteBuffer[parts.length + 1];
    for (int i = 0; i < parts.length; i++) {
      data[i + 1] = ByteBuffer.wrap(Bytes.asciiBytes(parts[i]));
    }
    ByteBuffer sink = ByteBuffer.allocate(100);
    // 23 is the application_data content type; the 100-byte sink holds "hello world" (11 bytes)
    // plus the 20-byte tag.
    int n = enc.encryptRecord(23, data, 1, parts.length, sink);
    assertEquals(n, sink.position());
    return Arrays.copyOf(sink.array(), n);
  }

  /** RFC 5246 6.2.3.1, or SSL 3.0 5.2.3.1 when version is 0x0300. */
  static byte[] expectedMac(long seq, int version, byte[] plain) throws Exception {
    // 13 bytes fits the TLS header of sequence number (8), type (1), version (2) and length (2).
    ByteBuffer h = ByteBuffer.allocate(13).putLong(seq).put((byte) 23);
    if (version != 0x0300) {
      Mac mac = Mac.getInstance("HmacSHA1");
      mac.init(MAC_KEY);
      mac.update(h.putShort((short) version).putShort((short) plain.length).array());
      return mac.doFinal(plain);
    }
    MessageDigest sha = MessageDigest.getInstance("SHA1");
    byte[] k = MAC_KEY.getEncoded();
    // SSL 3.0 leaves out the version, so the header is sequence, type and a 2-byte length, 11
    // bytes cut from the 13-byte buffer. The inner SHA-1 covers key, pad1, header and data; the
    // outer covers key, pad2 and the inner hash.
    byte[] inner = sha.digest(SecretsTest.cat(k, Digest.SHA1_PAD1, Arrays.copyOf(h.putShort((short) plain.length).array(), 11), plain));
    return sha.digest(SecretsTest.cat(k, Digest.SHA1_PAD2, inner));
  }

  static int open(TlsDecryptCipher dec, byte[] record, ByteBuffer out) throws Exception {
    // out is reused between records; clear resets its position so each decrypt writes from index
    // 0, which the copyOf checks below rely on.
    out.clear();
    return dec.decryptRecord(23, ByteBuffer.wrap(record), out);
  }

  @Test
  public void sealAndOpen() throws Exception {
    for (ProtocolVersion v : new ProtocolVersion[] {ProtocolVersion.TLS_1_2, ProtocolVersion.SSL_3_0}) {
      TlsEncryptCipher enc = new TlsEncryptCipher(v, SUITE, MAC_KEY, true, JCE);
      // With NullCipher the decryptor only verifies and removes the MAC.
      TlsDecryptCipher dec = new TlsDecryptCipher(v, SUITE, new NullCipher(), RC4_KEY, MAC_KEY, false, JCE);
      TlsEncryptCipher enc4 = new TlsEncryptCipher(v, SUITE, MAC_KEY, true, JCE);
      // enc4 and dec4 keep their own sequence numbers, separate from those of enc and dec.
      TlsDecryptCipher dec4 = new TlsDecryptCipher(v, SUITE, Cipher.getInstance("ARCFOUR"), RC4_KEY, MAC_KEY, false, JCE);
      Cipher rc4 = Cipher.getInstance("ARCFOUR");
      // This single RC4 instance encrypts both records as one continuous stream, matching the
      // stream state dec4 carries from record to record.
      rc4.init(Cipher.ENCRYPT_MODE, RC4_KEY);
      ByteBuffer out = ByteBuffer.allocate(100);
      // seq matches each cipher's internal counter, which starts at 0 and advances by one per
      // record.
      for (int seq = 0; seq < RECORDS.length; seq++) {
        byte[] plain = Bytes.asciiBytes(String.join("", RECORDS[seq]));
        byte[] record = seal(enc, RECORDS[seq]);
        assertArrayEquals(SecretsTest.cat(plain, expectedMac(seq, v.getEncoding(), plain)), record);
        assertEquals(plain.length, open(dec, record, out));
        assertArrayEquals(plain, Arrays.copyOf(out.array(), plain.length));
        assertEquals(plain.length, open(dec4, rc4.update(seal(enc4, RECORDS[seq])), out));
        assertArrayEquals(plain, Arrays.copyOf(out.array(), plain.length));
      }
    }
  }

  @Test
  public void badRecordsRefused() throws Exception {
    TlsEncryptCipher enc = new TlsEncryptCipher(ProtocolVersion.TLS_1_0, SUITE, MAC_KEY, true, JCE);
    byte[] record = seal(enc, RECORDS[0]);
    // Flipping a bit in plaintext byte 2 makes the MAC mismatch.
    record[2] ^= 1;
    // The 19-byte record is shorter than the 20-byte tag; it must fail with the same alert 20,
    // bad_record_mac, as the tampered record.
    for (byte[] bad : new byte[][] {record, new byte[19]}) {
      // A fresh decryptor for each case keeps its sequence number at 0.
      TlsDecryptCipher dec = new TlsDecryptCipher(ProtocolVersion.TLS_1_0, SUITE, new NullCipher(), RC4_KEY, MAC_KEY, false, JCE);
      try {
        open(dec, bad, ByteBuffer.allocate(100));
        fail();
      } catch (TlsAlertException e) {
        assertEquals(20, e.getAlert());
      }
    }
  }

  @Test
  public void recordOutputStream() throws Exception {
    final List records = new ArrayList();
    final ByteArrayOutputStream all = new ByteArrayOutputStream();
    RecordSink sink = new RecordSink() {
      public void write(int contentType, byte[] data, int offset, int length) {
        records.add(contentType + ":" + length);
        all.write(data, offset, length);
      }

      public void write(int contentType, ByteBuffer buffer) {
      }

      public void writeLong(int contentType, long data) {
      }

      public void flush() {
        records.add("flush");
      }

      public void writeBytes(byte[] b, int off, int len) {
      }
    };
    final boolean[] closed = new boolean[1];
    // 1000 is the largest payload per record; the lambda runs only when the stream is closed.
    RecordOutputStream out = new RecordOutputStream(23, 1000, sink, () -> closed[0] = true);
    byte[] data = new byte[2500];
    new java.util.Random(1).nextBytes(data);
    out.write(data);
    out.flush();
    // 2500 bytes come out as 1000, 1000 and 500, and the flush reaches the sink once, after the
    // data.
    assertEquals(Arrays.asList("23:1000", "23:1000", "23:500", "flush"), records);
    assertArrayEquals(data, all.toByteArray());
    // flush leaves the stream open; only close runs the callback.
    assertFalse(closed[0]);
    out.close();
    assertTrue(closed[0]);
  }
}
