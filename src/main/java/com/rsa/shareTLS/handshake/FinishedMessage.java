/*
 * Builds, serializes and checks the Finished handshake message, whose body is verify data derived
 * from the handshake transcript and the master secret. The sending side uses the six-argument
 * constructor to compute the verify data and set the body length, and writeTo then emits the
 * header and body. The receiving side uses the single-argument constructor, then readFrom, then
 * verify, which recomputes the expected value with the same computeVerifyData routine and compares
 * it with what was read. The side flag selects the label and sender bytes, and the protocol
 * version selects between a nested-pad MD5/SHA-1 construction and the TLS PRF.
 */
package com.rsa.shareTLS.handshake;

import com.rsa.jsafe.provider.JsafeJCE;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class FinishedMessage extends HandshakeMessage
{

    /**
     * Output length, in bytes, requested from the PRF in the TLS branch; the older branch returns
     * whatever hash.digest() yields instead.
     */
    private static final int VERIFY_DATA_LENGTH = 12;

    private byte[] verifyData;
    private JsafeJCE jce;

    private static final byte[] CLIENT_LABEL = Bytes
                                                    .asciiBytes("client finished");
    private static final byte[] SERVER_LABEL = Bytes
                                                    .asciiBytes("server finished");

    /**
     * Used for a received message: verifyData stays null until readFrom fills it, so writeTo needs
     * readFrom to have run first.
     */
    FinishedMessage(JsafeJCE jce)
    {
        this.jce = jce;
    }

    FinishedMessage(boolean isServer,
                    byte[] handshakeBuffer,
                    byte[] masterSecret,
                    JsafeJCE jce,
                    int version,
                    String hashName)
    {
        this.jce = jce;
        // The digest is chosen by hash name and fed the full handshake transcript before verify
        // data is derived.
        Digest hash = new Digest(this.jce, hashName);

        hash.update(handshakeBuffer);
        verifyData = computeVerifyData(isServer,
                                       hash,
                                       masterSecret,
                                       this.jce,
                                       version,
                                       hashName);

        // The body is exactly the verify data, so its length becomes the header's body length.
        setBodyLength(verifyData.length);
    }

    // handshake message type of Finished
    @Override
    public int getHandshakeType()
    {
        return 20;
    }

    public void readFrom(ByteBuffer buffer)
    {
        readHeader(buffer);

        // The body length from the header sizes the array, so the whole body is taken as verify
        // data without checking it against VERIFY_DATA_LENGTH; a buffer holding fewer bytes makes
        // get throw BufferUnderflowException.
        verifyData = new byte[getBodyLength()];
        buffer.get(verifyData, 0, verifyData.length);

        logMessage(true);
    }

    public void writeTo(ByteBuffer buffer)
    {
        writeHeader(buffer);
        buffer.put(verifyData, 0, verifyData.length);
    }

    byte[] getVerifyData()
    {
        return verifyData;
    }

    public boolean verify(boolean isServer,
                          byte[] handshakeBuffer,
                          byte[] masterSecret,
                          int version,
                          String hashName)
    {
        // To match, isServer must describe the side that sent the message, so that the same label
        // and sender bytes are chosen as when it was built.
        Digest hash = new Digest(jce, hashName);
        hash.update(handshakeBuffer);

        byte[] computedVerifyData = computeVerifyData(isServer,
                                                      hash,
                                                      masterSecret,
                                                      jce,
                                                      version,
                                                      hashName);

        // Arrays.equals returns false on any length difference, and also when verifyData is still
        // null because nothing was read.
        return Arrays.equals(computedVerifyData, verifyData);
    }

    private static byte[] computeVerifyData(boolean isServer,
                                            Digest hash,
                                            byte[] masterSecret,
                                            JsafeJCE jce,
                                            int version,
                                            String hashName)
    {

        byte[] label;
        byte[] senderId;

        if (isServer) {
            label = SERVER_LABEL;
            senderId = new byte[] { 0x53, 0x52, 0x56, 0x52 };

        } else {
            label = CLIENT_LABEL;
            senderId = new byte[] { 0x43, 0x4c, 0x4e, 0x54 };
        }

        // Versions encoded below TLS 1.0 use a nested construction: the inner pass adds the sender
        // bytes, master secret and first pads to the transcript to get separate MD5 and SHA-1
        // results, and the outer pass feeds the master secret, second pads and those inner
        // results. The label is not used on this path.
        if (version < ProtocolVersion.TLS_1_0.getEncoding()) {
            hash.update(senderId);
            hash.update(masterSecret);
            hash.updateMd5(Digest.MD5_PAD1);
            hash.updateSha1(Digest.SHA1_PAD1);

            byte[] md5Hash = hash.md5Digest();
            byte[] sha1Hash = hash.sha1Digest();

            hash.update(masterSecret);
            hash.updateMd5(Digest.MD5_PAD2);
            hash.updateSha1(Digest.SHA1_PAD2);
            hash.updateMd5(md5Hash);
            hash.updateSha1(sha1Hash);

            return hash.digest();

        } else {
            // TLS versions hash the transcript once and pass the result as the PRF seed together
            // with the side's label.
            byte[] handshakeHash = hash.digest();

            return TlsPrf.prf(masterSecret,
                              label,
                              handshakeHash,
                              VERIFY_DATA_LENGTH,
                              jce,
                              version,
                              hashName);
        }
    }

    @Override
    public void logMessage(boolean dataRead)
    {
        if (TlsDebug.isEnabled()) {
            String op = dataRead ? "***READ " : "***WRITE ";
            TlsDebug.log(op + "Finished");
            TlsDebug.logBytes("Verify Data", verifyData, true);
        }
    }
}
