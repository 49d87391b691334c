/*
 * Derives the 48-byte master secret and the key block that the caller divides into MAC keys, write
 * keys and IVs. For versions at or above TLS 1.0 it uses TlsPrf; below that it uses the SSL 3.0
 * construction of chained SHA-1 and MD5 over the ssl3Pads salts built at class load. For 40-bit
 * ciphers, the key block step also expands the short write keys into full keys and IVs. Digest
 * failures surface as TlsAlertException with alert code 80.
 */
package com.rsa.shareTLS.handshake;

import com.rsa.jsafe.provider.JsafeJCE;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

public abstract class TlsKeyDerivation
{
	/**
	 * Entry i holds i+1 copies of the character 'A'+i, giving 'A', 'BB', 'CCC' and so on up to ten
	 * 'J's.
	 */
	static final byte[][] ssl3Pads = new byte[10][];

	static {
		for (int i = 0; i < ssl3Pads.length; i++) {
			final byte[] a = new byte[i + 1];
			// SSL3_PAD_FIRST_CHAR is a compile-time constant, so it can be used here even though
			// it is declared further down the class.
			Arrays.fill(a, (byte) (TlsKeyDerivation.SSL3_PAD_FIRST_CHAR + i));
			ssl3Pads[i] = a;
		}
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Common utility code to create the master secret for TLS/SSL 3.0
	 */

	static byte[] deriveMasterSecret(
			final byte[] premaster,
			final byte[] clientRandom,
			final byte[] serverRandom,
			final JsafeJCE jsafeJCE,
			final int version,
			final String hashName,
			final byte[] sessionhash,
			final byte[] sha256_handhash)
	{
		if (TlsDebug.isEnabled()) {
			TlsDebug.log("Pre-Master Secret: [hidden]");
		}
		final byte[] master = new byte[48];

		final byte[] seed;
		// When both hashes are present and the session hash is non-empty, the seed is client
		// random, session hash, server random, second hash; otherwise it is client random followed
		// by server random.
		if (sessionhash != null && sha256_handhash != null && sessionhash.length > 0) {
			seed = BigIntegers.concat(clientRandom, sessionhash, serverRandom, sha256_handhash);
		} else {
			seed = BigIntegers.concat(clientRandom, serverRandom);
		}
		if (version >= ProtocolVersion.TLS_1_0.getEncoding()) {
			TlsPrf.computePrf(premaster, MASTER_SECRET_LABEL, seed, master, 0, master.length, jsafeJCE, version,
					hashName);
		} else {
			try {
				final MessageDigest sha = MessageDigest.getInstance("SHA1", jsafeJCE);
				final MessageDigest md5 = MessageDigest.getInstance("MD5", jsafeJCE);
				final byte[] state = new byte[20];

				// Three rounds of 16 MD5 bytes fill the 48-byte master exactly: round i uses pad i
				// and writes at offset i<<4, i.e. 0, 16 and 32.
				for (int i = 0; i < 3; i++) {
					sha.update(ssl3Pads[i]);
					sha.update(premaster);
					sha.update(clientRandom);
					sha.update(serverRandom);
					sha.digest(state, 0, state.length);

					md5.update(premaster);
					md5.update(state);
					md5.digest(master, i << 4, 16);
				}
			} catch (final Exception ex) {
				throw new TlsAlertException("Could compute master secret. ", ex, 80);
			}
		}

		if (TlsDebug.isEnabled()) {
			TlsDebug.log("Master Secret: [hidden]");
		}

		return master;
	}

	/**
	 * A common utility code to create the keyblock used for MAC and
	 * symmetric cipher
	 */

	static byte[] deriveKeyBlock(
			final byte[] master,
			final byte[] clientRandom,
			final byte[] serverRandom,
			final int macSize,
			final int keySize,
			final int blockSize,
			final boolean is40bitCipher,
			final JsafeJCE jsafeJCE,
			final int version,
			final String hashName)
	{
		// Holds a client and a server copy of each part; e.g. macSize 20, keySize 16, blockSize 16
		// gives 2*(20+16+16) = 104 bytes. For a 40-bit cipher, 5 replaces blockSize; e.g. macSize
		// 16, keySize 5 gives 2*(16+5+5) = 52.
		final int tlen = 2 * (macSize + keySize + (is40bitCipher ? 5 : blockSize));
		// The key block seed puts server random first, the reverse of the master secret seed.
		final byte[] seed = BigIntegers.concat(serverRandom, clientRandom);
		byte[] temp = new byte[tlen];

		if (version >= ProtocolVersion.TLS_1_0.getEncoding()) {
			temp = TlsPrf.prf(master, KEY_EXPANSION_LABEL, seed, temp.length, jsafeJCE, version, hashName);
		} else {
			try {
				final MessageDigest md5 = MessageDigest.getInstance("MD5", jsafeJCE);
				final MessageDigest sha = MessageDigest.getInstance("SHA1", jsafeJCE);

				// Each round yields 16 bytes, so a tlen of 104 takes seven rounds: six full
				// digests and a final 8-byte copy. Pad index i grows each round, so tlen must not
				// exceed 10*16 = 160 for ssl3Pads to cover every round.
				int remaining = tlen;
				int i = 0;
				byte[] state = new byte[20];
				while (remaining > 0) {
					sha.update(ssl3Pads[i]);
					sha.update(master);
					sha.update(serverRandom);
					sha.update(clientRandom);

					sha.digest(state, 0, state.length);

					md5.update(master);
					md5.update(state);
					// digest(buf, off, 16) needs 16 free bytes at the offset, so the last partial
					// round digests into a fresh array and copies only the remaining bytes.
					if (remaining >= 16) {
						md5.digest(temp, i << 4, 16);
					} else {
						state = md5.digest();
						System.arraycopy(state, 0, temp, i << 4, remaining);
					}
					remaining -= 16;
					i++;
				}
			} catch (final GeneralSecurityException gse) {
				throw new TlsAlertException("Could not produce key block: ", gse, 80);
			}
		}

		// Keeps the MAC keys and takes the two 5-byte write keys that follow them. It then
		// rebuilds a block with room for full-length keys and two IVs.
		if (is40bitCipher) {
			final byte[] seed2 = BigIntegers.concat(clientRandom, serverRandom);
			final byte[] newTemp = new byte[2 * (macSize + keySize + blockSize)];

			System.arraycopy(temp, 0, newTemp, 0, macSize * 2);
			final byte[] clientWriteKey = new byte[5];
			System.arraycopy(temp, macSize * 2, clientWriteKey, 0, 5);

			final byte[] serverWriteKey = new byte[5];
			System.arraycopy(temp, macSize * 2 + 5, serverWriteKey, 0, 5);

			if (version >= ProtocolVersion.TLS_1_0.getEncoding()) {
				// Each final write key is PRF output keyed by the short key, with client random
				// before server random in seed2.
				TlsPrf.computePrf(clientWriteKey, CLIENT_WRITE_KEY_LABEL, seed2, newTemp, macSize * 2, keySize, jsafeJCE,
						version, hashName);
				TlsPrf.computePrf(serverWriteKey, SERVER_WRITE_KEY_LABEL, seed2, newTemp, macSize * 2 + keySize,
						keySize, jsafeJCE, version, hashName);
				// The IV block follows the two final write keys.
				TlsPrf.computePrf(new byte[1], IV_BLOCK_LABEL, seed2, newTemp, macSize * 2 + keySize * 2, blockSize * 2, jsafeJCE,
						version, hashName);
				temp = newTemp;
			} else {

				try {
					final MessageDigest md5 = MessageDigest.getInstance("MD5", jsafeJCE);
					// Each final key or IV is an MD5 of the short key (IVs have none) and the
					// randoms, truncated to size. digest() resets md5, so each value starts fresh.
					// Client values put client random first and server values put server random
					// first; keySize and blockSize must not exceed the 16-byte MD5 length.
					md5.update(clientWriteKey);
					md5.update(clientRandom);
					md5.update(serverRandom);
					System.arraycopy(md5.digest(), 0, newTemp, macSize * 2, keySize);
					md5.update(serverWriteKey);
					md5.update(serverRandom);
					md5.update(clientRandom);
					System.arraycopy(md5.digest(), 0, newTemp, macSize * 2 + keySize, keySize);
					md5.update(clientRandom);
					md5.update(serverRandom);
					System.arraycopy(md5.digest(), 0, newTemp, macSize * 2 + keySize * 2, blockSize);
					md5.update(serverRandom);
					md5.update(clientRandom);
					System.arraycopy(md5.digest(), 0, newTemp, macSize * 2 + keySize * 2 + blockSize, blockSize);
					temp = newTemp;
				} catch (final GeneralSecurityException gse) {
					throw new TlsAlertException("Could not produce key block: ", gse, 80);
				}
			}
		}

		// In the 40-bit case the result is laid out as both MAC keys, client key, server key,
		// client IV, server IV.
		return temp;
	}

	/**
	 * Start character for ssl3Pads; entry i uses this value plus i.
	 */
	private static final int SSL3_PAD_FIRST_CHAR = 'A';
	/**
	 * ASCII labels passed to TlsPrf, one for each derivation above.
	 */
	private static final byte[] MASTER_SECRET_LABEL = Bytes.asciiBytes("master secret");
	private static final byte[] SERVER_WRITE_KEY_LABEL = Bytes.asciiBytes("server write key");
	private static final byte[] CLIENT_WRITE_KEY_LABEL = Bytes.asciiBytes("client write key");
	private static final byte[] IV_BLOCK_LABEL = Bytes.asciiBytes("IV block");
	private static final byte[] KEY_EXPANSION_LABEL = Bytes.asciiBytes("key expansion");

}
