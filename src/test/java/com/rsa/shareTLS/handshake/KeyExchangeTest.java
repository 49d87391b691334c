/*
 * Tests the key-exchange helpers of the handshake package, all built on one shared JCE provider
 * and one SecureRandom. The Diffie-Hellman tests check which group each cipher suite selects, that
 * two parties reach the same secret, and that degenerate or out-of-subgroup peer values fail with
 * TlsCryptoException. One test loads DhKeyExchange again in a separate class loader so that a
 * system property read at class load takes effect. The EC test round-trips uncompressed points and
 * key agreement on two curves, and the Suite B test walks every security level through a table of
 * expected answers.
 */
package com.rsa.shareTLS.handshake;

import static org.junit.Assert.*;

import com.rsa.jsafe.provider.JsafeJCE;
import com.rsa.jsse.SuiteBMode;
import com.rsa.jsse.SuiteBMode.SecurityLevel;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.KeyPair;
import java.security.SecureRandom;
import java.security.interfaces.ECPublicKey;

import org.junit.Test;

public class KeyExchangeTest {
  static final JsafeJCE JCE = new JsafeJCE();
  static final SecureRandom RANDOM = new SecureRandom();

  @Test
  public void dhExchange() throws Exception {
    DhKeyExchange server = new DhKeyExchange(JCE);
    // The DHE_RSA suite with AES-128 selects a 2048-bit group, as the assertion below requires.
    server.generateKeyPair(RANDOM, CipherSuite.TLS_DHE_RSA_WITH_AES_128_CBC_SHA);
    assertEquals(2048, server.getPrime().bitLength());
    DhKeyExchange client = new DhKeyExchange(JCE);
    // The client takes the server's generator and prime, as it would from the server's key
    // exchange message, so both sides compute in the same group.
    client.generateKeyPairWithParams(server.getGenerator(), server.getPrime(), RANDOM);
    // Each side combines its own private key with the other's public bytes, so equal results show
    // the agreement works in both directions.
    assertArrayEquals(server.deriveSharedSecret(client.getPublicKeyBytes()),
        client.deriveSharedSecret(server.getPublicKeyBytes()));
    // 2 is not in the subgroup of order q of the X9.42 group.
    try {
      // The single byte {2} is a well-formed integer, so the refusal must come from the subgroup
      // check and not from parsing.
      server.deriveSharedSecret(new byte[] {2});
      fail();
    } catch (TlsCryptoException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("not a valid key"));
    }
  }

  @Test
  public void dhGroupPerSuite() throws Exception {
    DhKeyExchange dh = new DhKeyExchange(JCE);
    // The export suite maps to a 512-bit group.
    dh.generateKeyPair(RANDOM, CipherSuite.TLS_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA);
    assertEquals(512, dh.getPrime().bitLength());
    // The plain 512-bit group has no subgroup order: 1 and p - 1 are still refused as degenerate.
    byte[][] degenerate = {{1}, BigIntegers.toUnsignedBytes(dh.getPrime().subtract(BigInteger.ONE))};
    for (byte[] y : degenerate) {
      try {
        dh.deriveSharedSecret(y);
        fail();
      } catch (TlsCryptoException e) {
        // Here the whole message is compared, whereas dhExchange only looks for a substring.
        assertEquals(e.getMessage(), "DH public value provided by the peer is not a valid key", e.getMessage());
      }
    }
    // The same instance is reused: generating again with a DES suite replaces the 512-bit group
    // with a 1024-bit one, so the group is not fixed by the first call.
    dh.generateKeyPair(RANDOM, CipherSuite.TLS_DHE_RSA_WITH_DES_CBC_SHA);
    assertEquals(1024, dh.getPrime().bitLength());
  }

  @Test
  public void dhLimitSetting() throws Exception {
    // The groups are fixed when the class loads, so a fresh class loader reads the setting.
    System.setProperty("com.rsa.shareTLS.limitDhKeySize", "true");
    try (URLClassLoader loader = new URLClassLoader(
        new URL[] {DhKeyExchange.class.getProtectionDomain().getCodeSource().getLocation()}, null)) {
      Class<?> dh = loader.loadClass(DhKeyExchange.class.getName());
      Class<?> suite = loader.loadClass(CipherSuite.class.getName());
      Class<?> jce = loader.loadClass(JsafeJCE.class.getName());
      // Classes from the new loader are distinct types from the ones compiled into this test, so
      // every call goes through reflection; setAccessible reaches members that are not public.
      Constructor<?> c = dh.getDeclaredConstructor(jce);
      c.setAccessible(true);
      Object exchange = c.newInstance(jce.getConstructor().newInstance());
      Method generate = dh.getDeclaredMethod("generateKeyPair", SecureRandom.class, suite);
      generate.setAccessible(true);
      generate.invoke(exchange, RANDOM, suite.getField("TLS_DHE_RSA_WITH_AES_256_CBC_SHA").get(null));
      Method prime = dh.getDeclaredMethod("getPrime");
      prime.setAccessible(true);
      // With the limit on, the AES-256 suite is given a 1024-bit prime.
      assertEquals(1024, ((BigInteger) prime.invoke(exchange)).bitLength());
    } finally {
      System.clearProperty("com.rsa.shareTLS.limitDhKeySize");
    }
  }

  @Test
  public void ecExchange() {
    NamedCurve[] curves = {NamedCurve.secp256r1, NamedCurve.secp384r1};
    // These are uncompressed point lengths: 1 + 2 * 32 = 65 for P-256 and 1 + 2 * 48 = 97 for
    // P-384.
    int[] sizes = {65, 97};
    for (int i = 0; i < curves.length; i++) {
      KeyPair a = EcKeys.generateKeyPair(curves[i], RANDOM, JCE);
      KeyPair b = EcKeys.generateKeyPair(curves[i], RANDOM, JCE);
      byte[] point = EcKeys.encodePoint((ECPublicKey) a.getPublic());
      assertEquals(sizes[i], point.length);
      // 4 is the SEC 1 prefix byte for an uncompressed point.
      assertEquals(4, point[0]);
      ECPublicKey decoded = (ECPublicKey) EcKeys.decodeECPublicKey(point, curves[i], JCE);
      assertEquals(((ECPublicKey) a.getPublic()).getW(), decoded.getW());
      // One side uses the decoded point and the other the converted key, so both the decoding path
      // and the conversion path must yield the same secret.
      assertArrayEquals(EcKeys.computeSharedSecret(decoded, b.getPrivate(), JCE),
          EcKeys.computeSharedSecret(EcKeys.convertPublicKey(b.getPublic(), JCE), a.getPrivate(), JCE));
      try {
        // Dropping the last byte leaves a point too short for the curve, which is refused with 47,
        // the TLS illegal_parameter alert.
        EcKeys.decodeECPublicKey(java.util.Arrays.copyOf(point, point.length - 1), curves[i], JCE);
        fail();
      } catch (TlsAlertException e) {
        assertEquals(47, e.getAlert());
      }
    }
  }

  @Test
  public void suiteBPolicy() {
    CipherSuite b128 = CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256;
    CipherSuite b192 = CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384;
    CipherSuite other = CipherSuite.TLS_RSA_WITH_AES_128_CBC_SHA;
    SecurityLevel[] levels = SecurityLevel.values();
    // Rows follow SecurityLevel.values() order; the columns are the 128-bit Suite B suite, the
    // 192-bit one and a plain RSA suite. The first level allows none, the second only the 128-bit
    // suite, the third only the 192-bit one, and the last two allow both.
    boolean[][] allowed = {{false, false, false}, {true, false, false}, {false, true, false},
        {true, true, false}, {true, true, false}};
    for (int i = 0; i < levels.length; i++) {
      SuiteBMode mode = new SuiteBMode(levels[i]);
      assertEquals(allowed[i][0], SuiteBChecks.isSuiteBAllowed(mode, b128));
      assertEquals(allowed[i][1], SuiteBChecks.isSuiteBAllowed(mode, b192));
      assertEquals(allowed[i][2], SuiteBChecks.isSuiteBAllowed(mode, other));
      // Only the first level counts as Suite B being off.
      assertEquals(i > 0, SuiteBChecks.isSuiteBEnabled(mode));
    }
    // A null mode is treated as Suite B disabled and does not throw.
    assertFalse(SuiteBChecks.isSuiteBAllowed(null, b128));
    assertFalse(SuiteBChecks.isSuiteBEnabled(null));
  }
}
