/*
 * Base for string types that always report a fixed length of 16.
 */
package com.rsa.shareTLS.handshake;

public abstract class AbstractFixedLengthType extends AsnStringType {

	@Override
	public int getFixedLength() {
		return 16;
	}
}
