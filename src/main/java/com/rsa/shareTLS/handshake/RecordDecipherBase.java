package com.rsa.shareTLS.handshake;

import java.nio.ByteBuffer;

import javax.crypto.ShortBufferException;

/**
 * Reads the protected incoming records of one connection.
 */
abstract class RecordDecipherBase {

  /**
   * Decrypts and checks the content of one record; returns the length of the plain data.
   */
  abstract int decryptRecord(int contentType, ByteBuffer encrypted, ByteBuffer decrypted) throws ShortBufferException;
}
