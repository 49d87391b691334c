/*
 * Formats bytes for debug output. hexDump lays a range out in rows of 16, each with a 16-bit
 * offset, hex columns and a bracketed ASCII column, while formatBytesRange lists unsigned decimal
 * values separated by commas.
 */
package com.rsa.shareTLS.handshake;

/**
 * Dump byte arrays in hex.
 *
 */
public class HexDump {
  public static String hexDump(byte[] bytes, int start, int length) {
    // Rows are aligned to multiples of 16. For example, start 5 and length 20 walk offsets 0 to
    // 31, and positions 0 to 4 and 25 to 31 print as blanks.
    int offset = start - (start % 16);
    int end = start + length;
    if (end % 16 != 0) {
      end -= end % 16;
      end += 16;
    }
    StringBuffer result = new StringBuffer();
    result.append("\n");
    StringBuffer ascii = new StringBuffer("                ");
    for (; offset < end; offset++) {
      if (offset % 16 == 0) {
        result.append("  ");
        result.append(toPaddedHex(offset, 4));
        result.append(": ");
      }
      if (offset >= start && offset < start + length) {
        result.append(toPaddedHex(bytes[offset], 2));
        result.append(" ");
        // Control characters, DEL and negative bytes all show as a dot in the ASCII column.
        if (bytes[offset] < 0x20 || bytes[offset] >= 0x7f) {
          ascii.setCharAt(offset % 16, '.');
        } else {
          ascii.setCharAt(offset % 16, (char) bytes[offset]);
        }
      } else {
        result.append("   ");
      }
      if ((offset+1) % 16 == 0) {
        result.append("[");
        result.append(ascii);
        result.append("]\n");
        for (int i = 0; i < 16; i++) {
          ascii.setCharAt(i, ' ');
        }
      }
    }
    return result.toString();
  }

  private static String toPaddedHex(int value, int size) {
    // Keeps only size*4 low bits, so byte -1 prints as ff and offset 0x12345 prints as 2345.
    int bitwiseAndBy = (1 << (size*4))-1;
    int maskedValue = value & bitwiseAndBy;
    String result = Integer.toHexString(maskedValue);
    if (result.length() < size) {
      StringBuffer tmp = new StringBuffer(result);
      for (int i = 0; i < size-result.length(); i++) {
        tmp.insert(0, '0');
      }
      result = tmp.toString();
    }
    return result;
  }

  public static String formatBytes(byte[] bytes) {
    return formatBytesRange(bytes, 0, bytes.length);
  }

  /**
   * Prints unsigned decimal values, so {1, -1} becomes "1, 255".
   */
  public static String formatBytesRange(byte[] bytes, int from, int length) {
    if (bytes == null || bytes.length == 0) {
      return "";
    }
    StringBuffer result = new StringBuffer();
    for (int i=0; i<length - 1; i++) {
      result.append(bytes[i + from] & 0xff);
      result.append(", ");
    }
    result.append(bytes[from + length - 1] & 0xff);
    return result.toString();
  }
}
