/*
 * Runs finite-field Diffie-Hellman for the handshake. A static table maps a key size to fixed
 * group parameters. generateKeyPair picks the size from the cipher suite, and
 * generateKeyPairWithParams takes a group supplied from outside; both fill the shared prime,
 * generator and public-value fields. The instance's group is then used to decode a peer's unsigned
 * public value, which computeSharedSecret checks against the group before running KeyAgreement
 * through the JsafeJCE provider. One of the generate methods must run before deriveSharedSecret,
 * because that is the only place privateKey is set.
 */
package com.rsa.shareTLS.handshake;

import com.rsa.jsafe.provider.JsafeJCE;
import com.rsa.jsafe.provider.X942DHParameterSpec;
import com.rsa.jsafe.provider.X942DHPublicKeySpec;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.spec.KeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyAgreement;
import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPublicKeySpec;

public class DhKeyExchange {
  private static final String INVALID_KEY_MESSAGE = "DH public value provided by the peer is not a valid key";
  
  // Diffie-Hellman group parameters keyed by prime size in bits
  private static final Map<Integer, DHParameterSpec> paramSpecs = new HashMap<Integer, DHParameterSpec>();
  static {
    // The 512-bit group is a plain DHParameterSpec with no subgroup order, so isValidPublicValue
    // applies only the range check to it and skips the subgroup test.
    BigInteger p512 = new BigInteger("fca682ce8e12caba26efccf7110e526db078b05edecbcd1eb4a208f3ae1617ae"+
        "01f35b91a47e6df63413c5e12ed0899bcd132acd50d99151bdc43ee737592e17", 16);
    BigInteger g512 = new BigInteger("678471b27a9cf44ee91a49c5147db1a9aaf244f05a434d6486931d2d14271b9e"+
        "35030b71fd73da179069b32e2935630e1c2062354d0da20a6c416e50be794ca4", 16);
    paramSpecs.put(512, new DHParameterSpec(p512, g512));

    BigInteger p1024 = new BigInteger("B10B8F96A080E01DDE92DE5EAE5D54EC52C99FBCFB06A3C69A6A9DCA52D23B61"+
        "6073E28675A23D189838EF1E2EE652C013ECB4AEA906112324975C3CD49B83BF"+
        "ACCBDD7D90C4BD7098488E9C219A73724EFFD6FAE5644738FAA31A4FF55BCCC0"+
        "A151AF5F0DC8B4BD45BF37DF365C1A65E68CFDA76D4DA708DF1FB2BC2E4A4371", 16);
    BigInteger g1024 = new BigInteger("A4D1CBD5C3FD34126765A442EFB99905F8104DD258AC507FD6406CFF14266D31"+
        "266FEA1E5C41564B777E690F5504F213160217B4B01B886A5E91547F9E2749F4"+
        "D7FBD7D3B9A92EE1909D0D2263F80A76A6A24C087A091F531DBF0A0169B6A28A"+
        "D662A4D18E73AFA32D779D5918D08BC8858F4DCEF97C2A24855E6EEB22B3B2E5", 16);
    BigInteger q1024 = new BigInteger("F518AA8781A8DF278ABA4E7D64B7CB9D49462353", 16);
    X942DHParameterSpec spec1024 = new X942DHParameterSpec(p1024, g1024, q1024);
    paramSpecs.put(1024, spec1024);

    BigInteger p2048 = new BigInteger("87A8E61DB4B6663CFFBBD19C651959998CEEF608660DD0F25D2CEED4435E3B0"+
        "0E00DF8F1D61957D4FAF7DF4561B2AA3016C3D91134096FAA3BF4296D830E9A7"+
        "C209E0C6497517ABD5A8A9D306BCF67ED91F9E6725B4758C022E0B1EF4275BF7"+
        "B6C5BFC11D45F9088B941F54EB1E59BB8BC39A0BF12307F5C4FDB70C581B23F7"+
        "6B63ACAE1CAA6B7902D52526735488A0EF13C6D9A51BFA4AB3AD8347796524D8"+
        "EF6A167B5A41825D967E144E5140564251CCACB83E6B486F6B3CA3F7971506026"+
        "C0B857F689962856DED4010ABD0BE621C3A3960A54E710C375F26375D7014103"+
        "A4B54330C198AF126116D2276E11715F693877FAD7EF09CADB094AE91E1A1597", 16);
    BigInteger g2048 = new BigInteger("3FB32C9B73134D0B2E77506660EDBD484CA7B18F21EF205407F4793A1A0BA125"+
        "10DBC15077BE463FFF4FED4AAC0BB555BE3A6C1B0C6B47B1BC3773BF7E8C6F62"+
        "901228F8C28CBB18A55AE31341000A650196F931C77A57F2DDF463E5E9EC144B"+
        "777DE62AAAB8A8628AC376D282D6ED3864E67982428EBC831D14348F6F2F9193"+
        "B5045AF2767164E1DFC967C1FB3F2E55A4BD1BFFE83B9C80D052B985D182EA0A"+
        "DB2A3B7313D3FE14C8484B1E052588B9B7D2BBD2DF016199ECD06E1557CD0915"+
        "B3353BBB64E0EC377FD028370DF92B52C7891428CDC67EB6184B523D1DB246C3"+
        "2F63078490F00EF8D647D148D47954515E2327CFEF98C582664B4C0F6CC41659", 16);
    BigInteger q2048 = new BigInteger("8CF83642A709A097B447997640129DA299B1A47D1EB3750BA308B0FE64F5FBD3", 16);
    X942DHParameterSpec spec2048 = new X942DHParameterSpec(p2048, g2048, q2048);
    // The 2048 entry falls back to the 1024-bit group when the setting asks for it
    paramSpecs.put(2048, TlsSettings.limitDhKeySize() ? spec1024 : spec2048);
  }
  
  private BigInteger prime;
  private BigInteger generator;
  /**
   * Set only by generateKeyPair when the chosen group is an X942DHParameterSpec. While it is null,
   * decodePublicKey builds a plain DHPublicKeySpec.
   */
  private BigInteger subgroupOrder;
  /**
   * Holds either this side's own Y as unsigned bytes after key generation, or the value passed to
   * the four-argument constructor.
   */
  private byte[] publicKeyBytes;
  private DHPublicKey publicKey;
  private DHPrivateKey privateKey;
  
  private JsafeJCE provider;
  /**
   * Assigned only by generateKeyPair; generateKeyPairWithParams leaves it unchanged.
   */
  private DHParameterSpec params;
  
  /**
   * Every key and group field stays null until one of the generate methods runs.
   */
  DhKeyExchange(JsafeJCE provider) {
    this.provider = provider;
  }

  /**
   * Sets the group and public value directly and leaves subgroupOrder null, so getPublicKey will
   * decode these bytes as a plain DH key.
   */
  DhKeyExchange(BigInteger prime, BigInteger generator, byte[] publicKey, JsafeJCE provider) {
    this.prime = prime;
    this.generator = generator;
    this.publicKeyBytes = ByteArrays.copyOf(publicKey);
    this.provider = provider;
  }

  DHPrivateKey getPrivateKey() {
    return privateKey;
  }

  JsafeJCE getProvider() {
    return provider;
  }

  /**
   * The key size comes from selectKeySize, and the group is looked up in paramSpecs. The map holds
   * entries for all three sizes that selectKeySize can return, so params is never null here. After
   * generation, p, g and, for X9.42 groups, q are copied into fields so that peer keys decode in
   * the same group.
   */
  void generateKeyPair(SecureRandom sr, CipherSuite s) throws GeneralSecurityException {
    KeyPairGenerator g = KeyPairGenerator.getInstance("DiffieHellman", provider);
    Integer keySize = selectKeySize(s);
    params = paramSpecs.get(keySize);
    KeyPair kp = KeyPairUtil.generate(keySize, g, params, sr);
    privateKey = (DHPrivateKey)kp.getPrivate();
    publicKey = (DHPublicKey)kp.getPublic();
    prime = params.getP();
    generator = params.getG();
    if (params instanceof X942DHParameterSpec) {
      subgroupOrder = ((X942DHParameterSpec)params).getQ();
    }
    publicKeyBytes = BigIntegers.toUnsignedBytes(publicKey.getY());
  }

  /**
   * For example, an export suite gives 512. A suite with key strength 128 gives 2048, which may
   * map to the 1024-bit group. A suite with strength 56 gives 1024.
   */
  private Integer selectKeySize(CipherSuite s) {
    if (s.isExport()) {
      return 512;
    } else if (s.getKeyStrength() >= 80) {
      return 2048;
    } else {
      return 1024;
    }
  }

  /**
   * The generator argument comes before the prime. subgroupOrder and params keep whatever earlier
   * values they had, so peer keys are decoded with whatever subgroupOrder the instance already
   * holds.
   */
  void generateKeyPairWithParams(BigInteger generatorIn, BigInteger primeIn, SecureRandom sr) throws GeneralSecurityException {
    generator = generatorIn;
    prime = primeIn;
    KeyPairGenerator g = KeyPairGenerator.getInstance("DiffieHellman", provider);
    DHParameterSpec spec = new DHParameterSpec(this.prime, this.generator);
    KeyPair kp = KeyPairUtil.generate(paramsKey(spec), g, spec, sr);
    privateKey = (DHPrivateKey)kp.getPrivate();
    publicKey = (DHPublicKey)kp.getPublic();
    publicKeyBytes = BigIntegers.toUnsignedBytes(publicKey.getY());
  }

  /**
   * Builds the first argument for KeyPairUtil.generate when no fixed size applies. Its hash is
   * p.hashCode() plus g.hashCode(), and it reports itself equal to any DHParameterSpec that has
   * the same g and p.
   */
  private Object paramsKey(final DHParameterSpec spec) {
    return new Object() {
      @Override
      public int hashCode() {
        return spec.getP().hashCode() + spec.getG().hashCode();
      }
      @Override
      public boolean equals(Object o) {
        if (o instanceof DHParameterSpec) {
          DHParameterSpec other = (DHParameterSpec) o;
          return spec.getG().equals(other.getG()) && spec.getP().equals(other.getP());
        }
        return false;
      }
    };
  }

  /**
   * The group comes from the peer key's own parameters. The key is validated before any agreement
   * work is done, and a rejected value throws TlsCryptoException without touching the provider.
   * Provider errors are wrapped in the same unchecked exception.
   */
  static byte[] computeSharedSecret(DHPrivateKey privateKey, DHPublicKey publicKey, JsafeJCE provider) {
    DHParameterSpec params = publicKey.getParams();
    if (!isValidPublicValue(params, publicKey.getY())) {
      throw new TlsCryptoException(INVALID_KEY_MESSAGE);
    }
    try {
      KeyAgreement ka = KeyAgreement.getInstance("DiffieHellman", provider);
      ka.init(privateKey);
      ka.doPhase(publicKey, true);
      return ka.generateSecret();
    } catch (GeneralSecurityException e) {
      throw new TlsCryptoException("Error generating secret", e);
    }
  }

  /**
   * Accepts y only if 2 <= y <= p-2 and, for X9.42 groups, y^q mod p is 1. With p = 23, the values
   * 0, 1 and 22 are rejected and 2 through 21 pass the range check.
   */
  private static boolean isValidPublicValue(DHParameterSpec params, BigInteger publicValue) {
    BigInteger p = params.getP();
    if (params instanceof X942DHParameterSpec
        && !publicValue.modPow(((X942DHParameterSpec) params).getQ(), p).equals(BigInteger.ONE)) {
      return false;
    }
    if (publicValue.compareTo(BigInteger.TWO) < 0) {
      return false;
    }
    if (publicValue.compareTo(p.subtract(BigInteger.ONE)) >= 0) {
      return false;
    }
    return true;
  }

  /**
   * Decodes the peer bytes with this instance's prime, generator and subgroupOrder, then pairs
   * them with the private key from a generate call.
   */
  public byte[] deriveSharedSecret(byte[] peersPublicKey) {
      DHPublicKey derivedPublicKey = decodePublicKey(peersPublicKey);
      return computeSharedSecret(privateKey, derivedPublicKey, provider);
  }

  BigInteger getPrime() {
    return prime;
  }

  BigInteger getGenerator() {
    return generator;
  }

  byte[] getPublicKeyBytes() {
    return publicKeyBytes;
  }

  /**
   * Decoded lazily from publicKeyBytes, for example when the instance was built from a peer's
   * value rather than generated, and cached after the first call.
   */
  DHPublicKey getPublicKey() {
    if(publicKey == null) {
      publicKey = decodePublicKey(publicKeyBytes);
    }
    return publicKey;
  }

  DHPublicKey decodePublicKey(byte[] encodedPublicKey) {
    return createPublicKey(prime, generator, subgroupOrder, encodedPublicKey, provider);
  }

  /**
   * The bytes are read as an unsigned big-endian integer, so a leading byte of 0x80 or above does
   * not make Y negative. An X9.42 spec is used only when a subgroup order is given.
   */
  static DHPublicKey createPublicKey(BigInteger prime, BigInteger generator, BigInteger subGroupOrder, byte[] encodedPublicKey, JsafeJCE provider) {
    try {
        KeyFactory kf = KeyFactory.getInstance("DiffieHellman", provider);
        KeySpec spec;
        if (subGroupOrder != null) {
            spec = new X942DHPublicKeySpec(new BigInteger(1, encodedPublicKey), prime, generator, subGroupOrder);
        } else {
            spec = new DHPublicKeySpec(new BigInteger(1, encodedPublicKey), prime, generator);
        }
        return (DHPublicKey) kf.generatePublic(spec);
    } catch (GeneralSecurityException e) {
        throw new TlsCryptoException("Error generating DH public key", e);
    }
  }
}
