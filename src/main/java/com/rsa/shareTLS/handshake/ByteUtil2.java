package com.rsa.shareTLS.handshake;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;

/**
 * Contains utility methods for byte manipulation.
 * 
 */
public final class ByteUtil2 {

    /**
     * Four KiB.
     */
    static final int DEFAULT_BUFFER_SIZE = 1024 * 4;

    
    /**
     * Entry i holds i with its 8 bits in reverse order; filled once at class load.
     */
    static final byte[] REVERSE_BITS_TABLE = new byte[256];

    
    static
    {
        for (int i=0; i<REVERSE_BITS_TABLE.length; i++) {
            REVERSE_BITS_TABLE[i] = reverseBits((byte) i);
        }
    }
    
    private ByteUtil2() {} // never instantiate.


    /**
     * Compute hash value of a byte array.
     *
     * @param ba byte array (may be <code>null</code>).
     * @return the hash value.
     */
    public static int hash(byte[] ba)
    {
        if (ba == null) {
            return 0;
        }
        
        int ret = 0;
        
        for (int i=0; i<ba.length; i++) {
            // XOR of each byte times 31 is order-insensitive: permuted arrays hash alike.
            ret ^= ba[i] * 31;
        }
        return ret;
    }
    
    /**
     * Compute floor(log<sub>2</sub>(n)).
     * @param n an integer.
     * @return floor(log<sub>2</sub>(n)).
     * @throws IllegalArgumentException when <code>n</code> is not a
     * positive integer.
     */
    public static int floorLog2(int n) {
        if (n < 1) {
            throw new IllegalArgumentException(
                "Parameter n is not a positive integer. (n=" + n + ")");
        }
        int ret = 0;
        
        // Binary search over halves: tests 16, 8, 4, 2 and 1 bits. E.g. n=1000 gives 9.
        for (int bits=16, mask=0xffff; bits>0; bits>>>=1, mask>>>=bits) {
            if (n > mask) {
                ret += bits;
                n >>>= bits;
            }
        }
        return ret;
    }


    /**
     * Compute floor(log<sub>2</sub>(n)).
     * @param n an integer.
     * @return floor(log<sub>2</sub>(n)).
     * @throws IllegalArgumentException when <code>n</code> is not a
     * positive integer.
     */
    public static int floorLog2(long n) {
        if (n < 1L) {
            throw new IllegalArgumentException(
                "Parameter n is not a positive integer. (n=" + n + ")");
        }
        int ret = 0;
        long mask = 0xffffffffL;
        
        // Same search with 32 bits first for long values.
        for (int bits=32; bits>0; bits>>>=1, mask>>>=bits) {
            if (n > mask) {
                ret += bits;
                n >>>= bits;
            }
        }
        return ret;
    }

    
    /**
     * Produce a printable representation of a byte array. Each byte will be
     * represented by two hexadecimal characters and most significant nibble
     * comes first.
     *
     * @param ba A byte array.
     * @return a String that is the printable representation of a byte array.
     */
    public static String toHex(byte[] ba)
    {
        final char[]    chars   = new char[ba.length * 2];
        
        for (int i=0; i<ba.length; i++) {
            // High nibble first, lowercase digits; a null array throws.
            chars[i*2] = Character.forDigit((ba[i] >>> 4) & 0x0f, 16);
            chars[i*2 + 1] = Character.forDigit(ba[i] & 0x0f, 16);
        }
        return new String(chars);
    }

    
    /**
     * Convert a byte array to an abbreviated printable representation of the
     * array. Each byte will be represented by two hexadecimal characters and
     * most significant nibble comes first. At most 50 bytes will be
     * shown. If the result has been abbreviated, it will be followed by
     * '...'. <p> For example, <code>toAbbreviatedHex(new byte[] { 7, 13 }) ==
     * "'070d'H"</code>.
     *
     * @param ba the byte array to convert.
     * @return a printable representation of the byte array
     * @see #toHex(byte[])
     */
    public static String toAbbreviatedHex(byte[] ba)
    {
        final int   n       = Math.min(50, ba.length);
        // Two quotes and 'H' take 3 chars, plus 3 dots when cut. E.g. 60 bytes give 106 chars.
        final int   len     = (n * 2) + 3 + ((n < ba.length) ? 3 : 0);
        final char[]     chars   = new char[len];
        
        chars[0] = '\'';
        for (int i = 0; i < n; i++) {
            chars[(i * 2) + 1] = Character.forDigit(
                (ba[i] >>> 4) & 0x0f, 16);
            chars[(i * 2) + 2] = Character.forDigit(
                ba[i] & 0x0f, 16);
        }
        if (n < ba.length) {
            chars[chars.length - 5] = chars[chars.length - 4] = chars[chars.length - 3] = '.';
        }
        chars[chars.length - 2] = '\'';
        chars[chars.length - 1] = 'H';
        return new String(chars);
    }
    
    
    /**
     * Convert a hex string to a byte array.
     *
     * @param hex A string of hexadecimal characters (0-9, a-f, A-F).
     * @return an array of bytes.
     */
    public static byte[] fromHex(String hex)
    {
        // An odd trailing character is ignored; non-hex characters give digit -1 and corrupt the
        // byte.
        final byte[]    ret = new byte[hex.length() / 2];
        
        for (int i = 0; i < ret.length; i++) {
            ret[i] = (byte) ((Character.digit(hex.charAt(i*2), 16) << 4)
                | Character.digit(hex.charAt(i*2+1), 16));
        }
        return ret;
    }


    /**
     * Transform an <code>int[]</code> into a <code>long[]</code>.
     * <code>null</code> values are OK.
     *
     * @param ia An <code>int[]</code> or <code>null</code>.
     * @return <code>null</code> if <code>ia=null</code>; otherwise a
     * <code>long[]</code> array with the same length as the <code>ia</code> array.
     */
    public static long[] toLongArray(int[] ia)
    {
        if (ia == null) {
            return null;
        }
        final long[]    ret = new long[ia.length];
        
        for(int i=0; i < ret.length; i++) {
            ret[i] = ia[i];
        }
        return ret;
    }


    /**
     * Reverse (the bits of) a byte array. I.e., assign <code>ret[n-i] =
     * reverseBits(in[i])</code>.
     *
     * @param in the byte array to copy.
     * @param inPos source (copy) position.
     * @param out the byte array to copy into.
     * @param outPos target (copy) position.
     * @exception NullPointerException if <code>in</code> or <code>out</code> is null.
     */
    public static void reverseBitsInto(byte[] in, int inPos, 
        byte[] out, int outPos)
    {
        // Writes from the end backwards, so the output is reversed both in byte order and in bits;
        // out needs in.length - inPos slots after outPos.
        int oi = outPos + in.length - inPos;
        for (int ii=inPos; ii < in.length; ii++) {
            out[--oi] = REVERSE_BITS_TABLE[in[ii] & 0xff];
        }
    }


    /**
     * Reverse the bits of a byte.
     *
     * @param b the byte.
     */
    private static byte reverseBits(byte b)
    {
        int ret = 0;
        int i = 8;
        
        do {
            ret = (ret << 1) | (b & 1);
            b >>= 1;
        } while (--i > 0);
        
        return (byte) ret;
    }

    /**
     * Read the contents of a resource and return it.
     * @param res the name of the resource.
     * @exception RuntimeException if I/O exceptions occur.
     */
    public static StringBuffer readResource(String res) {
        try (BufferedReader br = new BufferedReader(new InputStreamReader(
            ByteUtil2.class.getResourceAsStream(res)))) {
            StringBuffer ret = new StringBuffer();
            int c;
            
            // Stops at end of stream and also at the first NUL character, since read returns 0 for it.
            while ((c = readByte(br)) > 0) {
                ret.append((char) c);
            }
            return ret;
        }
        catch (final IOException ex) {
            throw new RuntimeException(ex);
        }
    }
    
    
    private static int readByte(BufferedReader br) {
        try {
            return br.read();
        }
        catch (final IOException ex) {
            throw new RuntimeException(ex);
        }
    }
    
    
    /**
     * Convert a <code>ByteBuffer</code> into a byte array.
     * Returns all remaining bytes (<code>buffer.remaining()</code>)
     * and increments the buffer's position accordingly.
     *
     * @param buffer
     * @return an array containing all of the remaining bytes.
     */
    public static byte[] toByteArray(ByteBuffer buffer) {
        // Advances the buffer's position to its limit.
        byte[] ba = new byte[buffer.remaining()];
        buffer.get(ba);
        return ba;
    }
    
    
    /**
     * Make a copy of a segment of an array of bytes.
     * @param source
     * @param index
     * @param length
     * @return a new array with a copy of the bytes.
     */
    public static byte[] copyRange(byte[] source, int index, int length) {
        byte[] target = new byte[length];
        System.arraycopy(source, index, target, 0, length);
        return target;
    }
}
