/*
 * Helpers for ECDH in the handshake: key-pair generation on a named curve, and conversion between
 * a public key and its uncompressed point bytes. It also computes the ECDH shared secret and turns
 * keys from other providers into EC key objects. Each point must be exactly 0x04 followed by X and
 * Y, each left-padded to the field's byte length. Generation and agreement failures surface as
 * TlsCryptoException, and a malformed point as a TlsAlertException with code 47.
 */
package com.rsa.shareTLS.handshake;

import com.rsa.jsafe.provider.JsafeJCE;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.KeyAgreement;

/**
 * Various useful methods for working with Elliptic Curve (EC) keys.
 *
 */
public final class EcKeys {

  private EcKeys() {
  }

  public static KeyPair generateKeyPair(NamedCurve curve, SecureRandom sr, JsafeJCE provider) {
    try {
      KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", provider);
      // The curve's string form is the first argument passed to KeyPairUtil.generate, and the
      // curve object itself is the parameter spec.
      return KeyPairUtil.generate(curve.toString(), generator, curve, sr);
    } catch (GeneralSecurityException e) {
      throw new TlsCryptoException("Could not generate DH key pairs", e);
    }
  }

  public static PublicKey decodeECPublicKey(byte[] data, NamedCurve namedCurve, JsafeJCE provider) {
    try {
      KeyFactory keyFactory = KeyFactory.getInstance("EC", provider);
      // Rounds the field size up to whole bytes. A 256-bit field gives 32 and a 521-bit field
      // gives 66, so valid input is 65 or 133 bytes long.
      int coordLength = (namedCurve.getCurve().getField().getFieldSize() + 7) >> 3;
      // A null, wrongly sized or compressed encoding is rejected here. The exception is unchecked,
      // so the GeneralSecurityException handler below does not catch it.
      if (data == null || data.length != (coordLength << 1) + 1 || data[0] != 4) {
        throw new TlsAlertException(47);
      }
      byte[] x = new byte[coordLength];
      byte[] y = new byte[coordLength];
      System.arraycopy(data, 1, x, 0, coordLength);
      System.arraycopy(data, coordLength+1, y, 0, coordLength);
      // Coordinates are read as unsigned, so a high first byte does not produce a negative value.
      ECPoint point = new ECPoint(new BigInteger(1, x), new BigInteger(1, y));
      ECPublicKeySpec spec = new ECPublicKeySpec(point, namedCurve);
      return keyFactory.generatePublic(spec);
    } catch (GeneralSecurityException e) {
      throw new TlsCryptoException("Could not create EC public key.", e);
    }
  }

  public static byte[] encodePoint(ECPublicKey key) {
    ECPoint point = key.getW();
    // Same byte length as in decodeECPublicKey, so the output is always 2*keySize+1 bytes and
    // round-trips through it.
    int keySize = (key.getParams().getCurve().getField().getFieldSize() + 7) >> 3;
    byte[] x = BigIntegers.toUnsignedBytes(point.getAffineX());
    byte[] y = BigIntegers.toUnsignedBytes(point.getAffineY());
    if (x.length > keySize || y.length > keySize) {
      throw new TlsAlertException(47);
    }

    // Uncompressed point form: 0x04 followed by X and Y
    byte[] encodedPoint = new byte[(keySize << 1) + 1];
    encodedPoint[0] = 4;
    // Right-aligns each coordinate in its slot, leaving zero bytes in front. For example, with
    // keySize 32 and a 31-byte X, the copy starts at index 2 and index 1 stays 0.
    System.arraycopy(x, 0, encodedPoint, 1 + keySize - x.length, x.length);
    System.arraycopy(y, 0, encodedPoint, encodedPoint.length - y.length, y.length);
    return encodedPoint;
  }

  public static byte[] computeSharedSecret(PublicKey publicKey, PrivateKey privateKey, JsafeJCE provider) {
    try {
      KeyAgreement ka = KeyAgreement.getInstance("ECDH", provider);
      ka.init(privateKey);
      ka.doPhase(publicKey, true);
      return ka.generateSecret();
    } catch (GeneralSecurityException e) {
      throw new TlsCryptoException("Error generating secret", e);
    }
  }
  
  /**
   * Keys that already implement the EC interface pass through unchanged. Others are rebuilt from
   * their X.509 encoding with the given factory, and InvalidKeySpecException reaches the caller.
   */
  public static PublicKey convertPublicKey(PublicKey key, KeyFactory keyFactory) throws InvalidKeySpecException {
    if (key instanceof ECPublicKey) {
      return key;
    }
    byte[] encoded = key.getEncoded();
    X509EncodedKeySpec spec = new X509EncodedKeySpec(encoded);
    return keyFactory.generatePublic(spec);
  }

  public static PrivateKey convertPrivateKey(PrivateKey key, KeyFactory keyFactory) throws InvalidKeySpecException {
    if (key instanceof ECPrivateKey) {
      return key;
    }
    byte[] encoded = key.getEncoded();
    PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(encoded);
    return keyFactory.generatePrivate(spec);
  }
  
  /**
   * Unlike the KeyFactory overload, this one makes its own EC factory and rethrows any failure as
   * an unchecked RuntimeException.
   */
  public static PrivateKey convertPrivateKey(PrivateKey key, JsafeJCE provider) {
    if (key instanceof ECPrivateKey) {
      return key;
    }
    try {
      KeyFactory keyFactory = KeyFactory.getInstance("EC",  provider);
      byte[] encoded = key.getEncoded();
      PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(encoded);
      return keyFactory.generatePrivate(spec);
    } catch (GeneralSecurityException e) {
      throw new RuntimeException(e);
    }
  }
  
  public static PublicKey convertPublicKey(PublicKey key, JsafeJCE provider) {
    if (key instanceof ECPublicKey) {
      return key;
    }
    try {
      KeyFactory keyFactory = KeyFactory.getInstance("EC", provider);
      byte[] encoded = key.getEncoded();
      X509EncodedKeySpec spec = new X509EncodedKeySpec(encoded);
      return keyFactory.generatePublic(spec);
    } catch (GeneralSecurityException e) {
      throw new RuntimeException(e);
    }
  }
}
