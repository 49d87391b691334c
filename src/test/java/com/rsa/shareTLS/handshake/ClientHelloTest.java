/*
 * Tests writing and parsing ClientHello messages. It checks the extension list written for various
 * hosts and options, parsing of TLS and SSLv2-style hellos, refusal of truncated input and session
 * ids that are too long, and the extended-random property switches. write serializes into a buffer
 * of exactly the body length plus the 4-byte handshake header. extensions walks those bytes to
 * list each extension's type and data.
 */
package com.rsa.shareTLS.handshake;

import static org.junit.Assert.*;

import com.rsa.jsse.SuiteBMode;

import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ClientHelloTest {
  static final byte[] RANDOM = SecretsTest.filled(32, 9);
  static final List SUITES = Arrays.asList(CipherSuite.TLS_RSA_WITH_AES_128_CBC_SHA,
      CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256);

  static ByteBuffer write(ClientHello hello) {
    ByteBuffer b = ByteBuffer.allocate(hello.getBodyLength() + 4);
    hello.write(b);
    assertFalse(b.hasRemaining());
    b.flip();
    return b;
  }

  /** The extensions of a written hello: type, then data, each. */
  static List extensions(ByteBuffer hello) {
    ByteBuffer b = hello.duplicate();
    // Skips the 4-byte handshake header, the 2-byte version and the 32-byte random.
    b.position(4 + 2 + 32);
    // The session id is a one-byte length followed by the id.
    b.position(b.position() + 1 + b.get());
    // Skips the cipher suites, a 2-byte length plus list. The 2 bytes after them are also skipped,
    // which assumes a compression list of exactly one method: a length byte and the method.
    b.position(b.position() + 2 + Bytes.readUint16(b) + 2);
    List found = new ArrayList();
    int end = b.position() + 2 + Bytes.readUint16(b);
    while (b.position() < end) {
      found.add(Bytes.readUint16(b));
      byte[] data = new byte[Bytes.readUint16(b)];
      b.get(data);
      found.add(ByteUtil2.toHex(data));
    }
    // Nothing may follow the extensions block.
    assertFalse(b.hasRemaining());
    return found;
  }

  @Test
  public void writeAndParse() {
    ClientHello hello = new ClientHello(0x0303, RANDOM, new byte[] {1, 2, 3}, SUITES, "example.com",
        new SuiteBMode(SuiteBMode.SecurityLevel.LEVEL_128), null, new byte[0]);
    ByteBuffer wire = write(hello);
    // The signature_algorithms data (type 13) is a 2-byte length of 12 followed by
    // RuntimeFeatures.SIGNATURE_ALGORITHMS. Extension 10 carries one curve, 0x0017 = 23, the id of
    // NamedCurve.secp256r1.
    assertEquals(Arrays.asList(0, "000e00000b6578616d706c652e636f6d", 0xff01, "00", 13,
        "000c040105010201040305030203", 35, "", 10, "00020017", 11, "0100"), extensions(wire));
    ClientHello read = new ClientHello();
    read.parse(wire);
    assertEquals(0x0303, read.getVersion());
    assertArrayEquals(RANDOM, read.clientRandom);
    assertArrayEquals(new byte[] {1, 2, 3}, read.sessionId);
    assertEquals(SUITES, read.getCipherSuites());
    assertTrue(read.hasScsv());
    ByteBuffer cut = write(hello);
    // Dropping the final byte must raise alert 50, decode_error.
    cut.limit(cut.limit() - 1);
    try {
      new ClientHello().parse(cut);
      fail();
    } catch (TlsAlertException e) {
      assertEquals(50, e.getAlert());
    }
  }

  @Test
  public void addressesAndRawExtensions() {
    List plain = Arrays.asList(CipherSuite.TLS_RSA_WITH_AES_128_CBC_SHA);
    // For IP-literal hosts no server_name extension is written. With the plain RSA suite and no
    // SuiteBMode, the curve extensions are absent too.
    for (String host : new String[] {"192.0.2.1", "::1"}) {
      ClientHello hello = new ClientHello(0x0301, RANDOM, new byte[0], plain, host, null, null, new byte[0]);
      assertEquals(Arrays.asList(0xff01, "00", 13, "000c040105010201040305030203"), extensions(write(hello)));
    }
    // Raw extension bytes: type 0x1234, length 1, data 07. They appear as the last extension.
    byte[] raw = {0x12, 0x34, 0, 1, 7};
    ClientHello hello = new ClientHello(0x0301, RANDOM, new byte[0], plain, "a.example", null, null, raw);
    ByteBuffer wire = write(hello);
    List ext = extensions(wire);
    assertEquals(Arrays.asList(0x1234, "07"), ext.subList(ext.size() - 2, ext.size()));
    ClientHello read = new ClientHello();
    read.parse(wire);
    assertEquals(plain, read.getCipherSuites());
    assertFalse(read.hasScsv());
  }

  @Test
  public void parseV2() {
    ByteBuffer b = ByteBuffer.allocate(2 + 9 + 12 + 16);
    // The SSLv2 header has the high bit set plus a length of 37 = 9 + 12 + 16. Then come message
    // type 1 and version 0x0301.
    b.putShort((short) (0x8000 | 37)).put((byte) 1).putShort((short) 0x0301);
    b.putShort((short) 12).putShort((short) 0).putShort((short) 16);
    // Four 3-byte specs: 00002f (TLS_RSA_WITH_AES_128_CBC_SHA), 010080 and 001234 (both absent
    // from the parsed suites), and 0000ff (the renegotiation SCSV).
    b.put(new byte[] {0, 0, 0x2f, 1, 0, (byte) 0x80, 0, 0x12, 0x34, 0, 0, (byte) 0xff});
    b.put(SecretsTest.filled(16, 5)).flip();
    ClientHello read = new ClientHello();
    read.parseV2(b);
    assertEquals(0x0301, read.getVersion());
    assertEquals(Arrays.asList(CipherSuite.TLS_RSA_WITH_AES_128_CBC_SHA), read.getCipherSuites());
    assertTrue(read.hasScsv());
    // The 16-byte challenge is right-aligned in the 32-byte random, with zeros in front.
    assertArrayEquals(BigIntegers.concat(new byte[16], SecretsTest.filled(16, 5)), read.clientRandom);
  }

  @Test
  public void longSessionIdRefused() {
    // A 33-byte session id exceeds the 32-byte limit. Both parsers must raise alert 47,
    // illegal_parameter.
    ByteBuffer tls = write(new ClientHello(0x0303, RANDOM, new byte[33], SUITES, "x", null, null, new byte[0]));
    ByteBuffer v2 = ByteBuffer.allocate(11 + 33 + 16);
    // Length 58 = 9 + 0 + 33 + 16. The body declares no cipher specs, a 33-byte session id and a
    // 16-byte challenge.
    v2.putShort((short) (0x8000 | 58)).put((byte) 1).putShort((short) 0x0301);
    v2.putShort((short) 0).putShort((short) 33).putShort((short) 16).flip();
    for (int i = 0; i < 2; i++) {
      try {
        if (i == 0) {
          new ClientHello().parse(tls);
        } else {
          new ClientHello().parseV2(v2);
        }
        fail();
      } catch (TlsAlertException e) {
        assertEquals(47, e.getAlert());
      }
    }
  }

  @Test
  public void randoms() {
    SecureRandom sr = new SecureRandom();
    assertEquals(28, ClientHello.generateRandom(sr, true).length);
    assertNull(ClientHello.extractExtendedRandom(new byte[60], true));
    // The flags are read on every call, so setting the property takes effect at once. The finally
    // block clears both properties so other tests see the defaults.
    System.setProperty("com.rsa.shareTLS.extendedRandom", "true");
    try {
      byte[] r = ClientHello.generateRandom(sr, true);
      // 60 = 28 + 32 extended bytes. With false as the second argument, only 28 bytes come back
      // even with the property on.
      assertEquals(60, r.length);
      assertEquals(28, ClientHello.generateRandom(sr, false).length);
      byte[] extended = ClientHello.extractExtendedRandom(r, true);
      assertArrayEquals(Arrays.copyOfRange(r, 28, 60), extended);
      ClientHello hello = new ClientHello(0x0303, RANDOM, new byte[0], SUITES, "x", null, extended, new byte[0]);
      List ext = extensions(write(hello));
      // The data of extension 40 is a 2-byte length, 0x0020 = 32, followed by the extended bytes.
      assertEquals(Arrays.asList(40, "0020" + ByteUtil2.toHex(extended)),
          ext.subList(ext.size() - 2, ext.size()));
      System.setProperty("com.rsa.shareTLS.extendedRandomSplit", "true");
      r = ClientHello.generateRandom(sr, true);
      assertEquals(28 + ClientHello.EXTENDED_RANDOM_LENGTH, r.length);
      // In split mode the extracted value is the bytes after the first 28, followed by
      // EXTENDED_RANDOM_SUFFIX.
      assertArrayEquals(BigIntegers.concat(Arrays.copyOfRange(r, 28, r.length), HandshakeMessage.EXTENDED_RANDOM_SUFFIX),
          ClientHello.extractExtendedRandom(r, true));
    } finally {
      System.clearProperty("com.rsa.shareTLS.extendedRandom");
      System.clearProperty("com.rsa.shareTLS.extendedRandomSplit");
    }
  }
}
