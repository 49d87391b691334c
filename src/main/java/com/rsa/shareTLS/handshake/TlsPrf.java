/*
 * Implements the TLS pseudo-random function that expands a secret, a label and a seed into key
 * material. Versions before TLS 1.2 XOR the MD5 and SHA1 expansions of the two secret halves;
 * later versions use one HMAC expansion, with SHA256 unless a hash name is given. pHash does the
 * expansion in chained HMAC blocks.
 */
package com.rsa.shareTLS.handshake;

import com.rsa.jsafe.provider.JsafeJCE;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public abstract class TlsPrf {
  
  static byte[] prf(byte[] secret, byte[] label, byte[] seed, int size, JsafeJCE provider,
      int version, String hashName) {
    // A null secret is treated as zero-length.
    if (secret == null) {
      secret = new byte[0];
    }
    byte[] out = new byte[size];
    computePrf(secret, label, seed, out, 0, size, provider, version, hashName);
    return out;
  }

  static void computePrf(byte[] secret, byte[] label, byte[] seed, byte[] output, int outOff, int size, JsafeJCE provider,
      int version, String hashName) {
    byte[] labelAndSeed = new byte[seed.length + label.length];
    System.arraycopy(label, 0, labelAndSeed, 0, label.length);
    System.arraycopy(seed, 0, labelAndSeed, label.length, seed.length);
    if (version < ProtocolVersion.TLS_1_2.getEncoding()) {
      // Older versions XOR an MD5 and a SHA1 expansion of the two secret halves
      int halfLength = ((secret.length + 1) >> 1);
      byte[] firstHalf = new byte[halfLength];
      System.arraycopy(secret, 0, firstHalf, 0, halfLength);
      byte[] secondHalf = new byte[halfLength];
      System.arraycopy(secret, secret.length - halfLength, secondHalf, 0, halfLength);
      byte[] md5Output = new byte[size];
      byte[] sha1Output = new byte[size];
      pHash(firstHalf, labelAndSeed, md5Output, md5Output.length, 0, "MD5", provider);
      pHash(secondHalf, labelAndSeed, sha1Output, sha1Output.length, 0, "SHA1", provider);
      for (int i = 0; i < size; i++) {
        output[i+outOff] = (byte) (md5Output[i] ^ sha1Output[i]);
      }
    } else {
      String macAlgorithm = "SHA256";
      if (hashName != null) {
        macAlgorithm = hashName;
      }
      pHash(secret, labelAndSeed, output, size, outOff, macAlgorithm, provider);
    }
  }

  private static void pHash(byte[] secret, byte[] seed, byte[] result, int size, int outOff, String macAlgorithm, JsafeJCE provider) {
    try {
      Mac mac = Mac.getInstance("Hmac" + macAlgorithm, provider);
      SecretKeySpec key = new SecretKeySpec(secret, "Hmac"+macAlgorithm);
      mac.init(key);
      mac.update(seed);
      // a starts as HMAC(seed). Each loop turns a into HMAC(a), and a clone made before finishing
      // gives the output block HMAC(a || seed).
      byte[] a = mac.doFinal();
      int offset = 0;
      while (offset < size) {
        mac.update(a, 0, a.length);
        Mac mac2 = (Mac) mac.clone();
        mac2.update(seed, 0, seed.length);
        a = mac.doFinal();
        byte[] o = mac2.doFinal();
        offset += a.length;
        // Full blocks are copied until the last one, which is cut short. For example, with size 48
        // and 32-byte SHA256 blocks, the first pass copies 32 bytes and the second copies 48 - 64
        // + 32 = 16.
        if (offset < size) {
          System.arraycopy(o, 0, result, outOff, a.length);
          outOff += a.length;
        } else {
          System.arraycopy(o, 0, result, outOff, size - offset + a.length);
        }
      }
    } catch (Exception e) {
      // Any failure, including an unknown hash name, becomes an alert with code 80.
      throw new TlsAlertException("Could not perform HMAC: ", e, 80);
    }
  }
}
