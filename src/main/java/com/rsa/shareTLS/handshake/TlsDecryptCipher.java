/*
 * Decrypts a record and checks its MAC, where the MAC is appended to the plaintext inside the
 * ciphertext.
 */
package com.rsa.shareTLS.handshake;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.Provider;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;

final class TlsDecryptCipher extends RecordDecipherBase {
  private final Cipher cipher;
  private final SecretKey key;
  private final RecordMac mac;

  TlsDecryptCipher(ProtocolVersion version, CipherSuite s, Cipher cipher, SecretKey cipherKey, SecretKey macKey, boolean clientMode, Provider provider) throws GeneralSecurityException {
    this.cipher = cipher;
    this.key = cipherKey;
    this.cipher.init(Cipher.DECRYPT_MODE, key);
    this.mac = new RecordMacComputer(s, macKey, provider, version, clientMode);
  }

  @Override
  int decryptRecord(int contentType, ByteBuffer encryptedRecordContent, ByteBuffer decryptedRecord) throws ShortBufferException {
    int recordLength = encryptedRecordContent.remaining() - mac.getMacLength();
    // A fragment shorter than the MAC cannot hold one, so it is rejected before any decryption.
    if (recordLength < 0) {
      throw new TlsAlertException("TLSCiphertext fragment smaller than mac size.", 20);
    }
    int startPos = decryptedRecord.position();
    CipherUtil.transform(cipher, encryptedRecordContent, decryptedRecord);
    mac.startRecord(contentType, recordLength);
    mac.update(decryptedRecord.array(), decryptedRecord.arrayOffset() + startPos, recordLength);
    decryptedRecord.position(startPos + recordLength);
    mac.verifyMac(decryptedRecord.array(), decryptedRecord.arrayOffset() + decryptedRecord.position());
    return recordLength;
  }
}
