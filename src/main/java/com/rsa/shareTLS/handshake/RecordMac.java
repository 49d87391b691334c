package com.rsa.shareTLS.handshake;

import java.nio.ByteBuffer;

/**
 * The MAC of the records of one direction: started per record, fed its data, then written out or
 * checked.
 */
interface RecordMac {

  int getMacLength();

  /**
   * For each record, call startRecord once, update any number of times, then writeMac or verifyMac
   * once.
   */
  void startRecord(int contentType, int length);

  void update(byte[] data, int offset, int length);

  void writeMac(ByteBuffer sink);

  /**
   * Checks the computed MAC against the bytes at the offset; a mismatch raises bad_record_mac (20).
   */
  void verifyMac(byte[] data, int offset);
}
