package com.rsa.shareTLS.handshake;

import java.io.BufferedOutputStream;
import java.io.Closeable;

/**
 * Buffers data passed to it a record at a time before calling a destination's write method.
 *
 */
public final class RecordOutputStream extends BufferedOutputStream {

  public RecordOutputStream(int contentType, int recordSize, RecordSink sink) {
    this(contentType, recordSize, sink, null);
  }

  public RecordOutputStream(int contentType, int recordSize, RecordSink sink, Closeable notifyClose) {
    // A 1000-byte buffer sits in front of RecordSinkStream, so many small writes are gathered
    // before reaching it.
    super(new RecordSinkStream(contentType, recordSize, sink, notifyClose), 1000);
  }
}
