/*
 * Builds one ClientHello and writes it, with its four-byte handshake header, into a buffer. It
 * then flips that buffer and parses the same bytes into an empty ClientHello, so what the last
 * line prints comes from parsing, not from the object built.
 */
import com.rsa.shareTLS.handshake.CipherSuite;
import com.rsa.shareTLS.handshake.ClientHello;
import com.rsa.shareTLS.handshake.ProtocolVersion;
import com.rsa.jsse.SuiteBMode;

import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * Builds a TLS 1.2 ClientHello, writes it, parses the bytes back and prints what was read.
 */
public class ClientHelloExample {

  public static void main(String[] args) {
    SecureRandom sr = new SecureRandom();
    ByteBuffer random = ByteBuffer.allocate(32);
    // The first four bytes are the current time in whole seconds, cut to an int; the bytes from
    // generateRandom follow them in the same 32-byte array.
    random.putInt((int) (System.currentTimeMillis() / 1000));
    random.put(ClientHello.generateRandom(sr, false));

    ClientHello hello = new ClientHello(ProtocolVersion.TLS_1_2.getEncoding(), random.array(), new byte[0],
        Arrays.asList(CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256, CipherSuite.TLS_RSA_WITH_AES_128_CBC_SHA),
        "example.com", new SuiteBMode(SuiteBMode.SecurityLevel.LEVEL_128), null, new byte[0]);
    // getBodyLength covers only the body; the four extra bytes hold the type and three-byte length
    // that writeHeader puts in front.
    ByteBuffer wire = ByteBuffer.allocate(hello.getBodyLength() + 4);
    hello.write(wire);
    wire.flip();
    System.out.println("Wrote a ClientHello of " + wire.remaining() + " bytes");

    ClientHello read = new ClientHello();
    read.parse(wire);
    System.out.println("Read back: version 0x" + Integer.toHexString(read.getVersion())
        + ", renegotiation SCSV " + (read.hasScsv() ? "present" : "absent"));
  }
}
