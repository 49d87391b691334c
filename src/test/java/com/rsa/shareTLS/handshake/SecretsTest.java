/*
 * Checks key derivation and Finished handling against reference versions written here from the
 * JDK's Mac and MessageDigest. It covers the TLS 1.0 and 1.2 PRF, the SSL 3.0 MD5/SHA-1 expansion,
 * the master secret, key blocks including export keys, Finished messages and the ChangeCipherSpec
 * body. Randoms and the secret are filled with single values (1, 2 and 3), so every expected
 * result is reproducible. The static helpers filled and cat are also used by RecordLayerTest.
 */
package com.rsa.shareTLS.handshake;

import static org.junit.Assert.*;

import com.rsa.jsafe.provider.JsafeJCE;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class SecretsTest {
  static final JsafeJCE JCE = new JsafeJCE();
  /**
   * Client random, server random and a 48-byte premaster secret.
   */
  static final byte[] CR = filled(32, 1), SR = filled(32, 2), SECRET = filled(48, 3);
  /**
   * Protocol versions in their wire encoding.
   */
  static final int SSL3 = 0x0300, TLS10 = 0x0301, TLS12 = 0x0303;

  static byte[] filled(int n, int v) {
    byte[] b = new byte[n];
    Arrays.fill(b, (byte) v);
    return b;
  }

  /**
   * OutputStream.write(byte[]) declares IOException, hence the throws clause.
   */
  static byte[] cat(byte[]... parts) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (byte[] p : parts) {
      out.write(p);
    }
    return out.toByteArray();
  }

  /** P_hash of RFC 5246 section 5. */
  static byte[] pHash(String alg, byte[] secret, byte[] seed, int n) throws Exception {
    Mac mac = Mac.getInstance("Hmac" + alg);
    mac.init(new SecretKeySpec(secret, "Hmac" + alg));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // a holds A(i), with A(0) the seed and A(i) = HMAC(secret, A(i-1)); each round appends
    // HMAC(secret, A(i) + seed).
    byte[] a = seed;
    while (out.size() < n) {
      a = mac.doFinal(a);
      out.write(mac.doFinal(cat(a, seed)));
    }
    // Output grows in whole hash blocks: 100 bytes of SHA-256 takes 4 blocks (128 bytes), which
    // are trimmed to 100.
    return Arrays.copyOf(out.toByteArray(), n);
  }

  /** The PRF of RFC 2246 section 5 (hash null) or of RFC 5246 (hash named). */
  static byte[] prf(String hash, byte[] secret, String label, byte[] seed, int n) throws Exception {
    byte[] s = cat(label.getBytes("ASCII"), seed);
    if (hash != null) {
      return pHash(hash, secret, s, n);
    }
    // The half rounds up: a 48-byte secret gives two 24-byte halves, while a 5-byte secret gives
    // half 3, so MD5 keys on bytes 0 to 2 and SHA-1 on bytes 2 to 4, sharing byte 2.
    int half = (secret.length + 1) / 2;
    byte[] md5 = pHash("MD5", Arrays.copyOf(secret, half), s, n);
    byte[] sha = pHash("SHA1", Arrays.copyOfRange(secret, secret.length - half, secret.length), s, n);
    for (int i = 0; i < n; i++) {
      md5[i] ^= sha[i];
    }
    return md5;
  }

  /** SSL 3.0 section 6.1/6.2.2: MD5(secret + SHA('A' + secret + r1 + r2)) + MD5(... 'BB' ...) ... */
  static byte[] ssl3(byte[] secret, byte[] r1, byte[] r2, int n) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (int i = 0; out.size() < n; i++) {
      // Round i prefixes i + 1 copies of the letter 'A' + i ("A", "BB", "CCC"); each round adds 16
      // MD5 bytes, so 48 bytes take 3 rounds and 88 take 6.
      byte[] sha = MessageDigest.getInstance("SHA1").digest(cat(filled(i + 1, 'A' + i), secret, r1, r2));
      out.write(MessageDigest.getInstance("MD5").digest(cat(secret, sha)));
    }
    return Arrays.copyOf(out.toByteArray(), n);
  }

  static byte[] md5(byte[]... parts) throws Exception {
    return MessageDigest.getInstance("MD5").digest(cat(parts));
  }

  @Test
  public void prfMatchesRfcs() throws Exception {
    byte[] label = Bytes.asciiBytes("test label");
    // Under TLS 1.2 a null hash name makes TlsPrf use SHA-256, as the reference call shows.
    assertArrayEquals(prf("SHA256", SECRET, "test label", CR, 100), TlsPrf.prf(SECRET, label, CR, 100, JCE, TLS12, null));
    assertArrayEquals(prf("SHA384", SECRET, "test label", CR, 70), TlsPrf.prf(SECRET, label, CR, 70, JCE, TLS12, "SHA384"));
    assertArrayEquals(prf(null, SECRET, "test label", CR, 100), TlsPrf.prf(SECRET, label, CR, 100, JCE, TLS10, null));
    // An odd secret length shares its middle byte between the halves.
    byte[] odd = filled(5, 9);
    byte[] out = new byte[20];
    // computePrf writes 16 bytes from offset 4, so the first 4 bytes must stay zero.
    TlsPrf.computePrf(odd, label, CR, out, 4, 16, JCE, TLS10, null);
    assertArrayEquals(cat(new byte[4], prf(null, odd, "test label", CR, 16)), out);
    out = new byte[48];
    TlsPrf.computePrf(SECRET, label, CR, out, 4, 40, JCE, TLS12, null);
    // 40 bytes at offset 4 in a 48-byte array leave 4 zero bytes at each end, showing nothing is
    // written past the requested length.
    assertArrayEquals(cat(new byte[4], prf("SHA256", SECRET, "test label", CR, 40), new byte[4]), out);
  }

  @Test
  public void masterSecret() throws Exception {
    assertArrayEquals(ssl3(SECRET, CR, SR, 48),
        TlsKeyDerivation.deriveMasterSecret(SECRET, CR, SR, JCE, SSL3, null, null, null));
    assertArrayEquals(prf(null, SECRET, "master secret", cat(CR, SR), 48),
        TlsKeyDerivation.deriveMasterSecret(SECRET, CR, SR, JCE, TLS10, null, null, null));
    byte[] hash = filled(32, 7);
    // When both hash arguments are given, the seed puts a hash after each random.
    assertArrayEquals(prf("SHA256", SECRET, "master secret", cat(CR, hash, SR, hash), 48),
        TlsKeyDerivation.deriveMasterSecret(SECRET, CR, SR, JCE, TLS12, null, hash, hash));
    // An empty first hash array brings back the plain client and server random seed, even though
    // the second hash is set.
    assertArrayEquals(prf("SHA256", SECRET, "master secret", cat(CR, SR), 48),
        TlsKeyDerivation.deriveMasterSecret(SECRET, CR, SR, JCE, TLS12, null, new byte[0], hash));
  }

  @Test
  public void keyBlock() throws Exception {
    // The key block takes the server random first; 88 = 2 * 20 MAC + 2 * 16 key + 2 * 8 IV bytes.
    assertArrayEquals(ssl3(SECRET, SR, CR, 88),
        TlsKeyDerivation.deriveKeyBlock(SECRET, CR, SR, 20, 16, 8, false, JCE, SSL3, null));
    assertArrayEquals(prf(null, SECRET, "key expansion", cat(SR, CR), 88),
        TlsKeyDerivation.deriveKeyBlock(SECRET, CR, SR, 20, 16, 8, false, JCE, TLS10, null));
  }

  @Test
  public void exportKeyBlockTls() throws Exception {
    // RC4_40 with MD5: 16-byte final keys from the 5-byte keys, no IVs (RFC 2246 6.3).
    byte[] raw = prf(null, SECRET, "key expansion", cat(SR, CR), 74);
    // The block is 32 MAC bytes, then each 5-byte key expanded by the PRF with its own label and
    // client-then-server randoms to 16 bytes; an IV length of 0 means no IVs.
    byte[] block = TlsKeyDerivation.deriveKeyBlock(SECRET, CR, SR, 16, 16, 0, true, JCE, TLS10, null);
    assertArrayEquals(cat(Arrays.copyOf(raw, 32),
        prf(null, Arrays.copyOfRange(raw, 32, 37), "client write key", cat(CR, SR), 16),
        prf(null, Arrays.copyOfRange(raw, 37, 42), "server write key", cat(CR, SR), 16)), block);
  }

  @Test
  public void exportKeyBlockSsl3() throws Exception {
    // RC2_CBC_40 with MD5: 16-byte keys and 8-byte IVs of SSL 3.0 section 6.2.2.
    byte[] raw = ssl3(SECRET, SR, CR, 74);
    byte[] block = TlsKeyDerivation.deriveKeyBlock(SECRET, CR, SR, 16, 16, 8, true, JCE, SSL3, null);
    // For SSL 3.0 the final keys are MD5 of the 5-byte key with the randoms (client CR then SR,
    // server SR then CR), and the IVs are the first 8 bytes of MD5 over the randoms alone.
    assertArrayEquals(cat(Arrays.copyOf(raw, 32), md5(Arrays.copyOfRange(raw, 32, 37), CR, SR),
        md5(Arrays.copyOfRange(raw, 37, 42), SR, CR),
        Arrays.copyOf(md5(CR, SR), 8), Arrays.copyOf(md5(SR, CR), 8)), block);
  }

  @Test
  public void finishedRoundTrip() {
    byte[] transcript = filled(100, 5);
    int[] versions = {SSL3, TLS10, TLS12};
    String[] hashes = {null, null, "SHA256"};
    // The SSL 3.0 body is MD5 (16) plus SHA-1 (20), 36 bytes; TLS verify_data is 12 bytes.
    int[] lengths = {36, 12, 12};
    for (int i = 0; i < versions.length; i++) {
      FinishedMessage sent = new FinishedMessage(true, transcript, SECRET, JCE, versions[i], hashes[i]);
      ByteBuffer wire = ByteBuffer.allocate(4 + lengths[i]);
      sent.writeTo(wire);
      // 20 is the Finished handshake type, in the first byte of the 4-byte header.
      assertEquals(20, wire.get(0));
      wire.flip();
      FinishedMessage read = new FinishedMessage(JCE);
      read.readFrom(wire);
      assertEquals(lengths[i], read.getVerifyData().length);
      // Verifying with the flag flipped fails, so that flag changes the computed value.
      assertTrue(read.verify(true, transcript, SECRET, versions[i], hashes[i]));
      assertFalse(read.verify(false, transcript, SECRET, versions[i], hashes[i]));
      // Changing one transcript byte must break verification; the array carries over to the next
      // version, which only needs it unchanged between its own send and verify.
      transcript[0]++;
      assertFalse(read.verify(true, transcript, SECRET, versions[i], hashes[i]));
    }
  }

  @Test
  public void changeCipherSpec() {
    ChangeCipherSpecMessage m = new ChangeCipherSpecMessage();
    ByteBuffer b = ByteBuffer.allocate(1);
    m.write(b);
    assertArrayEquals(new byte[] {1}, b.array());
    b.flip();
    m.read(b);
    // A wrong value, a trailing extra byte and an empty body are each refused with alert 47.
    for (byte[] bad : new byte[][] {{2}, {1, 1}, {}}) {
      try {
        m.read(ByteBuffer.wrap(bad));
        fail();
      } catch (TlsAlertException e) {
        assertEquals(47, e.getAlert());
      }
    }
  }
}
