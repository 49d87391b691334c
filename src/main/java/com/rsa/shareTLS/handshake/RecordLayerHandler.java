/*
 * Callbacks between the handshake and the record layer: installing read and write cipher state
 * with keys, IV and MAC keys, setting the protocol version, delivering alerts, data and record
 * lengths, and registering actions to run on close.
 */
package com.rsa.shareTLS.handshake;

import java.nio.ByteBuffer;

import javax.crypto.SecretKey;

public interface RecordLayerHandler {

    void setReadState(CipherSuite cs, SecretKey key, byte[] iv, SecretKey mac, boolean client);
    void setWriteState(CipherSuite cs, SecretKey key, byte[] iv, SecretKey mac, boolean client);
    void setContext(ProtocolVersion version);

    void onAlert(int level);

    void onData(int contentType, ByteBuffer data);

    void onRecordLength(int contentType, int length);
    void runOnClose(Runnable action);
}
