/*
 * Produces records without encryption: the plaintext is copied into the sink and the record MAC
 * computed over it is appended.
 */
package com.rsa.shareTLS.handshake;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.Provider;

import javax.crypto.SecretKey;

final class TlsEncryptCipher extends RecordEncipherBase {
  private final RecordMac mac;

  TlsEncryptCipher(ProtocolVersion version, CipherSuite s, SecretKey macKey, boolean clientMode, Provider provider) throws GeneralSecurityException {
    this.mac = new RecordMacComputer(s, macKey, provider, version, clientMode);
  }

  @Override
  int encryptRecord(int contentType, ByteBuffer[] data, int start, int length, ByteBuffer sink) {
    int startingPosition = sink.position();
    int messageSize = (int) CipherUtil.totalRemaining(data, start, length);
    mac.startRecord(contentType, messageSize);
    CipherUtil.updateMac(mac, data, start, length);
    int position = CipherUtil.copy(data, start, length, sink);
    assert position == messageSize;

    mac.writeMac(sink);
    int sizeWithMac = position + mac.getMacLength();
    assert (sink.position() - startingPosition) == sizeWithMac;

    return sink.position()-startingPosition;
  }
}
