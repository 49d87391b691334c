/*
 * Tests the byte helpers in ByteUtil2 and HexDump: hex conversion both ways, floor of log base 2,
 * bit reversal into a target array, hashing, copies, buffer draining, resource reading and the
 * dump formats.
 */
package com.rsa.shareTLS.handshake;

import static org.junit.Assert.*;

import java.nio.ByteBuffer;

import org.junit.Test;

public class ByteUtilTest {

  @Test
  public void hexBothWays() {
    // fromHex accepts mixed case, and toHex writes lower case.
    byte[] b = ByteUtil2.fromHex("00ff7A");
    assertArrayEquals(new byte[] {0, -1, 0x7a}, b);
    assertEquals("00ff7a", ByteUtil2.toHex(b));
    assertEquals("'070d'H", ByteUtil2.toAbbreviatedHex(new byte[] {7, 13}));
    String cut = ByteUtil2.toAbbreviatedHex(new byte[60]);
    assertEquals(106, cut.length());
    assertTrue(cut.endsWith("00...'H"));
  }

  @Test
  public void floorLog2() {
    assertEquals(0, ByteUtil2.floorLog2(1));
    // 2^9 = 512 ≤ 1000 < 1024 = 2^10, so the result is 9.
    assertEquals(9, ByteUtil2.floorLog2(1000));
    assertEquals(30, ByteUtil2.floorLog2(Integer.MAX_VALUE));
    // 1L << 40 exercises the long overload, beyond the int range.
    assertEquals(40, ByteUtil2.floorLog2(1L << 40));
    try {
      ByteUtil2.floorLog2(0);
      fail();
    } catch (IllegalArgumentException expected) {
    }
  }

  @Test
  public void bitsHashAndCopies() {
    byte[] out = new byte[3];
    ByteUtil2.reverseBitsInto(new byte[] {9, 1, (byte) 0x80}, 1, out, 1);
    // out[0] is untouched; only the slots from index 1 are written.
    assertArrayEquals(new byte[] {0, 1, (byte) 0x80}, out);
    // Per this assertion, the hash of {1, 2} equals the hash of {2, 1}.
    assertEquals(ByteUtil2.hash(new byte[] {1, 2}), ByteUtil2.hash(new byte[] {2, 1}));
    assertEquals(0, ByteUtil2.hash(null));
    assertArrayEquals(new long[] {1, -2}, ByteUtil2.toLongArray(new int[] {1, -2}));
    assertArrayEquals(new byte[] {2, 3}, ByteUtil2.copyRange(new byte[] {1, 2, 3, 4}, 1, 2));
    ByteBuffer bb = ByteBuffer.wrap(new byte[] {1, 2, 3});
    bb.get();
    // toByteArray takes the bytes from position to limit and leaves the buffer with none
    // remaining.
    assertArrayEquals(new byte[] {2, 3}, ByteUtil2.toByteArray(bb));
    assertFalse(bb.hasRemaining());
  }

  @Test
  public void readResource() {
    assertEquals("line one\nline two\n", ByteUtil2.readResource("sample.txt").toString());
  }

  @Test
  public void hexDump() {
    // The dump starts with a newline and an offset of 0000. The hex area is padded out to 16
    // columns, and the character column shows 0x0a as '.'.
    assertEquals("\n  0000: 41 42 0a " + " ".repeat(39) + "[AB.             ]\n",
        HexDump.hexDump(new byte[] {0x41, 0x42, 10}, 0, 3));
    assertEquals("1, 2, 255", HexDump.formatBytes(new byte[] {1, 2, -1}));
    assertEquals("", HexDump.formatBytes(new byte[0]));
  }
}
