package com.rsa.shareTLS.handshake;

import com.rsa.jsse.SuiteBMode;

import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Client Hello handshake message
 *
 */
public class ClientHello extends HandshakeMessage {

	/**
	 * regex pattern ".*:.*|^[0-9.]*$" matches names that contain a colon
	 * or consist only of digits and dots, i.e. IP addresses
	 **/
	private final static Pattern HOST_CHECK_PATTERN = Pattern.compile(".*:.*|^[0-9.]*$");

	/**
	 * Length of the random parameter in the ClientHello
	 */
	final static int RANDOM_LENGTH = 32;

	/**
	 * Length of the random not covered by the suffix 
	 */
	protected final static int EXTENDED_RANDOM_LENGTH = RANDOM_LENGTH - EXTENDED_RANDOM_SUFFIX_LENGTH;

    private List cipherSuites;
    private int version;
    private byte[] extensions;
    
    private SuiteBMode suiteBMode;

    private boolean scsvPresent;
	
    public ClientHello() {
    }

    public ClientHello(int version, byte[] random, byte[] sessionId,
    		List cipherSuites, String hostname, SuiteBMode suiteBMode, byte[] extendedRandom, byte[] extensions) {
        this.version = version;
        this.clientRandom = ByteArrays.copyOf(random);
        this.sessionId = ByteArrays.copyOf(sessionId);
        this.suiteBMode = suiteBMode;

        // Throws if extensions is null; the caller must pass at least an empty array.
        if (extensions.length > 0) {	
        	this.cipherSuites = cipherSuites;
        } else {
        	/* Without raw extensions, the TLS_EMPTY_RENEGOTIATION_INFO_SCSV
        	 * cipher suite is added to the list */
        	this.cipherSuites = new ArrayList(cipherSuites);
        	// Copied first so that the caller's list is not changed.
        	this.cipherSuites.add(CipherSuite.TLS_EMPTY_RENEGOTIATION_INFO_SCSV);
        }
        
        // msglen = version + random + session_id + cipher_suites + compr + extensions
        // For extensions length of the vector (2 bytes) is included in the total length
        int extLength = buildExtensions(hostname, extendedRandom, extensions);
        // Two bytes version, 32 random, one byte session-ID length plus ID, two bytes suites
        // length plus two per suite, then extensions. The middle 2 is counted as the compression
        // field here.
        setBodyLength(2 + RANDOM_LENGTH + 1 + this.sessionId.length + 2 + this.cipherSuites.size() * 2 + 2 + extLength);
    }

    private int buildExtensions(String hostname, byte[] extendedRandom, byte[] extensions) {
        List newExtensions = new ArrayList();
       
        if (RuntimeFeatures.isServerNameEnabled() && isHostName(hostname)) {
            newExtensions.add(new ExtensionServerName(hostname));
        }
 
        if (RuntimeFeatures.isSecureRenegotiationEnabled()) {
            newExtensions.add(new ExtensionSecureRenegotiation());
        }
        
		if (RuntimeFeatures.isSignatureAlgorithmsEnabled()) {
			newExtensions.add(new ExtensionSignatureAlgorithms(RuntimeFeatures.getSignatureAlgorithms()));
		}

		if (CipherSuite.containsSuiteB(cipherSuites)) {
			newExtensions.add(new ExtensionSessionTicket());
    		newExtensions.add(new ExtensionSuiteB(this.suiteBMode));
    	}
		if (this.version >= ProtocolVersion.TLS_1_2.getEncoding()) {
			newExtensions.add(new ExtensionEcPointFormats(this.suiteBMode));
		}

		if (RuntimeFeatures.isExtendedRandomEnabled()) {
			newExtensions.add(new ExtensionClientRandom(extendedRandom));
		}

		// Raw extension bytes supplied by the caller
		if (extensions.length>0) {
			newExtensions.add(new ExtensionRaw(extensions));
		}

		// If no extensions were added, skip the block below and return 0
		Iterator it = newExtensions.iterator();
		int result = 0;
        // this.extensions stays null when none are added, and write then emits no extension block.
        if (it.hasNext()) {
        	do {
                result += ((HelloExtension) it.next()).getLength();
            } while (it.hasNext());

            ByteBuffer bb = ByteBuffer.allocate(result);
            Iterator itBytes = newExtensions.iterator();
            do {
                bb.put(((HelloExtension) itBytes.next()).toBytes());
            } while (itBytes.hasNext());
            this.extensions = bb.array();
            // Adds the two-byte vector length that write puts before the extension bytes.
            result += 2;
        }
        return result;
    }

    // A host name is neither a colon-containing nor a purely numeric (IP) address
    private boolean isHostName(String hostname) {
        Matcher matcher = HOST_CHECK_PATTERN.matcher(hostname);
        // Names with a colon or only digits and dots count as addresses, so no server name is
        // sent; the empty string also matches.
        return !matcher.matches();
    }

    List getCipherSuites() {
        return this.cipherSuites;
    }

    @Override
    public int getHandshakeType() {
        return 1;
    }

    public int getVersion() {
        return this.version;
    }

    // Parse the client hello message according to the following structure
    // struct {
    //		ProtocolVersion client_version;
    //		Random random;
    //		SessionID session_id;
    //		CipherSuite cipher suites<2..2^16-2>;
    //		CompressionMethod compression_methods<1..2^8-1>;
    //      Extension extensions<0..2^16-1>
	// } ClientHello;
    public void parse(ByteBuffer buffer) {
        readHeader(buffer);
        this.version = Bytes.readUint16(buffer);

        this.clientRandom = new byte[RANDOM_LENGTH];
        buffer.get(this.clientRandom, 0, RANDOM_LENGTH);

        int sessionIdLength = buffer.get() & 0xFF;
        // A session ID longer than 32 bytes raises alert 47.
        checkLength(sessionIdLength, RANDOM_LENGTH, "session ID");
        this.sessionId = new byte[sessionIdLength];
        buffer.get(this.sessionId, 0, sessionIdLength);

        // Parse the list of cipher suites
        // U16 (number of 2-byte cipher identifiers), followed by the actual list of cipher suites
        int numCipherSuites = Bytes.readUint16(buffer) / 2;

		byte[] b2 = new byte[2];
        List list = new ArrayList(numCipherSuites);
        for (int i = 0; i < numCipherSuites; i++) {
			buffer.get(b2);
            CipherSuite cs = CipherSuite.fromBytes(b2);
            // Unknown suites are dropped and the SCSV only sets a flag, so neither appears in the
            // list.
            if (cs != null) {
            	if (cs == CipherSuite.TLS_EMPTY_RENEGOTIATION_INFO_SCSV) {
            		this.scsvPresent = true;
            	} else {
            		list.add(cs);
            	}
            } else if (TlsDebug.isHandshakeEnabled()) {
            	TlsDebug.logBytes("Filtering out unknown cipher suite:",b2, true);
            }
        }
        this.cipherSuites = list;

        int compressionLength = buffer.get() & 0xFF;
        byte[] b = new byte[compressionLength];
        buffer.get(b, 0, compressionLength);

        // Extensions are optional; hello message might be ended here
        if (buffer.hasRemaining()) {
        	parseExtensions(buffer);
        }
        
        logMessage(true);
    }
    
    public boolean hasScsv() {
    	return this.scsvPresent;
    }

    private static void checkLength(int length, int max, String field) {
        if (length < 0 || length > max) {
            throw new TlsAlertException("Invalid " + field + " length: " + length, null, 47);
        }
    }
    
	public void parseV2(ByteBuffer buff)
	{
		// The top bit of the two-byte header is masked off to get the length.
		setBodyLength(buff.getShort()&0x7FFF);
		
		// msg type byte
		buff.get();
		
		version = Bytes.readUint16(buff);
		
		int cipherSuitesLength = Bytes.readUint16(buff);

		int sessionIdLength = Bytes.readUint16(buff);
		int challengeLength = Bytes.readUint16(buff);

		checkLength(sessionIdLength, RANDOM_LENGTH, "session ID");
		checkLength(challengeLength, RANDOM_LENGTH, "challenge");

		// Version-2 suites take three bytes; only those with a zero first byte map to a two-byte
		// suite.
		int numCipherSuites = cipherSuitesLength / 3;
		
		byte[] b2 = new byte[2];
		List cs = new ArrayList(numCipherSuites);
		for (int i = 0; i < numCipherSuites; i++)
		{
			byte b = buff.get();
			buff.get(b2);
			
			if (b == 0) {
				CipherSuite suite = CipherSuite.fromBytes(b2);

				if (suite != null) {
					if (suite == CipherSuite.TLS_EMPTY_RENEGOTIATION_INFO_SCSV) {
						scsvPresent = true;
					} else {
						cs.add(suite);
					}

				} else if (TlsDebug.isHandshakeEnabled()) {
					TlsDebug.logBytes("Filtering out unknown cipher suite:",b2, true);
				}

			} else if (TlsDebug.isHandshakeEnabled()) {
				byte[] fullb = new byte[3];
				fullb[0] = b;
				fullb[1] = b2[0];
				fullb[2] = b2[1];
				TlsDebug.logBytes("Filtering out SSLv2 cipher suite:", fullb, true);
			}
		}

		cipherSuites = cs;
		
		sessionId = new byte[sessionIdLength];
		buff.get(sessionId,0, sessionIdLength);

		clientRandom = new byte[RANDOM_LENGTH];
		// A challenge shorter than 32 bytes is right-aligned in the random, left-padded with
		// zeros.
		int r = RANDOM_LENGTH - challengeLength;
		buff.get(clientRandom, r, RANDOM_LENGTH - r);

		// Any trailing bytes are read and discarded.
		while (buff.hasRemaining()) {
			buff.get();
		}
		
		logMessage(true);
	}

    public void write(ByteBuffer buffer) {
        writeHeader(buffer);

        Bytes.writeUint16(buffer, this.version);
        buffer.put(this.clientRandom);
        buffer.put((byte)this.sessionId.length);
        buffer.put(this.sessionId);

        byte[] cipherSuiteData = CipherSuite.toBytes(cipherSuites);
        Bytes.writeUint16(buffer, cipherSuiteData.length);
        buffer.put(cipherSuiteData);

        //compression=1: value=0x00 (uncompressed)
        buffer.put((byte)0x01);
        buffer.put((byte)0x00);

        if (this.extensions != null) {
            Bytes.writeVector(buffer, this.extensions);
        }
    }

    @Override
    public void logMessage(boolean parsed) {
		if (TlsDebug.isHandshakeEnabled()) {
			TlsDebug.log("***" + (parsed ? "READ " : "WRITE ") + "ClientHello");
			TlsDebug.log("ProtocolVersion: " + ProtocolVersion.nameOf(this.version));
			TlsDebug.logBytes("Client Random", this.clientRandom, true);
			TlsDebug.logBytes("Session ID", this.sessionId, true);
			TlsDebug.log("Cipher Suites:");
			TlsDebug.log(this.cipherSuites.toArray());
			if (this.extensions!=null) {
				TlsDebug.logBytes("Extensions", this.extensions, true);
			}
		}
    }

    /**
     * Generate a random value suitable for insertion into the <code>random</code> member of a ClientHello-message.
     */
    public static byte[] generateRandom(SecureRandom rand, boolean includeExtendedRandom)
    {
    	// 28 bytes as a base; with extended random enabled, the tail after these 28 bytes supplies
    	// the extended value.
    	int rLength = RANDOM_LENGTH - 4;
    	if (includeExtendedRandom && RuntimeFeatures.isExtendedRandomEnabled()) {
    		if (RuntimeFeatures.isExtendedRandomSplitEnabled() && EXTENDED_RANDOM_LENGTH > 0) {
    			rLength = rLength + EXTENDED_RANDOM_LENGTH;
    		} else {
    			rLength = rLength + RANDOM_LENGTH;
    		}
    	}
    	
    	byte[] clientRandom = new byte[rLength];

		rand.nextBytes(clientRandom);

        return clientRandom;
    }

    /**
     * Extract the extended random value from a value produced by generateRandom().
     * The extended random starts after the first 28 bytes; <code>null</code> is
     * returned when the extended random is not in use.
     */    
    public static byte[] extractExtendedRandom(final byte[] clientRandom, final boolean includeExtendedRandom) {
    	byte[] extendedRandom = null;
    	if (includeExtendedRandom && RuntimeFeatures.isExtendedRandomEnabled()) {
    		extendedRandom = new byte[RANDOM_LENGTH]; // 32 bytes

    		if (RuntimeFeatures.isExtendedRandomSplitEnabled() && EXTENDED_RANDOM_LENGTH > 0) {
    			// The split form takes EXTENDED_RANDOM_LENGTH bytes from offset 28 and appends the
    			// fixed suffix to make 32 bytes.
    			System.arraycopy(clientRandom, RANDOM_LENGTH - 4,
								 extendedRandom, 0, EXTENDED_RANDOM_LENGTH);
    			System.arraycopy(EXTENDED_RANDOM_SUFFIX, 0,
		 		                 extendedRandom, EXTENDED_RANDOM_LENGTH,
		 		                 EXTENDED_RANDOM_SUFFIX_LENGTH);
    		} else {
    			// Needs clientRandom of at least 60 bytes, as generateRandom gives in this mode.
    			System.arraycopy(clientRandom, RANDOM_LENGTH - 4,
								 extendedRandom, 0, RANDOM_LENGTH);
    		}
    	}
		
		if (TlsDebug.isHandshakeEnabled()) {
			TlsDebug.logBytes("Extended Random", extendedRandom, true);
		}
		
    	return extendedRandom;
    }
}
