package com.rsa.shareTLS.handshake;

import java.io.EOFException;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;

/**
 * Reads BER elements with definite lengths from a byte array, stepping into constructed ones.
 */
public final class BerReader {
  private final byte[] data;
  /**
   * End offsets of the elements stepped into, innermost last; at and readHeader never read past
   * the innermost one.
   */
  private final LinkedList ends = new LinkedList();
  private int pos;
  private int contentStart;

  public BerReader(byte[] data) {
    this.data = data;
  }

  private int end() {
    return ends.isEmpty() ? data.length : ((Integer) ends.getLast()).intValue();
  }

  private int at(int i) throws EOFException {
    if (i >= end()) {
      throw new EOFException("BER element cut short");
    }
    return data[i] & 0xff;
  }

  /**
   * The tag of the next element, without its constructed bit; -1 at the end of the element
   * stepped into, or of the input.
   */
  public int getTag() throws IOException {
    if (pos >= end()) {
      return -1;
    }
    int number = at(pos) & 0x1f;
    // High tag number form: base-128 bytes follow, with the high bit set on all but the last. 0xBF
    // 0x81 0x00 is context-specific 128.
    if (number == 0x1f) {
      number = 0;
      int i = pos + 1;
      do {
        number = (number << 7) | (at(i) & 0x7f);
      } while ((at(i++) & 0x80) != 0);
    }
    return AsnUtil.makeTag(at(pos) >> 6, number);
  }

  /**
   * At the start of a constructed element, steps into it and answers true; at the end of the
   * element stepped into, steps out of it and answers false; else false.
   */
  public boolean isConstructed() throws IOException {
    // This is the only way out of an element, so every caller that stepped in must call it once
    // more at the end.
    if (!ends.isEmpty() && pos >= end()) {
      ends.removeLast();
      return false;
    }
    if (pos >= end() || (at(pos) & 0x20) == 0) {
      return false;
    }
    int length = readHeader();
    pos = contentStart;
    ends.addLast(pos + length);
    return true;
  }

  /**
   * Reads the next element, a primitive one, and gives its content.
   */
  public byte[] readContent() throws IOException {
    if ((at(pos) & 0x20) != 0) {
      throw new AsnException("Constructed encoding where a primitive one is expected");
    }
    int length = readHeader();
    pos = contentStart + length;
    return Arrays.copyOfRange(data, contentStart, pos);
  }

  /**
   * Reads the identifier and length of the element at pos; leaves the content's start in
   * contentStart and gives its length.
   */
  private int readHeader() throws IOException {
    int i = pos + 1;
    if ((at(pos) & 0x1f) == 0x1f) {
      while ((at(i++) & 0x80) != 0) {
      }
    }
    int length = at(i++);
    if (length == 0x80) {
      throw new AsnException("Indefinite lengths are not read");
    }
    if (length > 0x80) {
      int n = length & 0x7f;
      for (length = 0; n > 0; n--) {
        // Long form: the low bits give the count of length bytes. 0x82 0x01 0x00 is 256.
        length = (length << 8) | at(i++);
      }
    }
    // length < 0 catches a four-byte length with its top bit set.
    if (length < 0 || length > end() - i) {
      throw new EOFException("BER element longer than what holds it");
    }
    contentStart = i;
    return length;
  }
}
