package com.rsa.shareTLS.handshake;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream whose bytes reach a RecordSink as records of one content type, each at most
 * recordSize long.
 */
final class RecordSinkStream extends OutputStream {
  private final int contentType;
  private final int recordSize;
  private final RecordSink sink;
  private final Closeable notifyClose;

  RecordSinkStream(int contentType, int recordSize, RecordSink sink, Closeable notifyClose) {
    this.contentType = contentType;
    this.recordSize = recordSize;
    this.sink = sink;
    this.notifyClose = notifyClose;
  }

  @Override
  public void write(int b) {
    // A single-byte write goes out as its own one-byte record.
    write(new byte[] {(byte) b}, 0, 1);
  }

  @Override
  public void write(byte[] b, int off, int len) {
    while (len > 0) {
      // 40000 bytes with a recordSize of 16384 go out as 16384, 16384 and 7232. recordSize must be
      // above zero, or the loop never advances.
      int n = Math.min(len, recordSize);
      sink.write(contentType, b, off, n);
      off += n;
      len -= n;
    }
  }

  @Override
  public void flush() {
    sink.flush();
  }

  /**
   * Flushes, then tells notifyClose, when one was given.
   */
  @Override
  public void close() throws IOException {
    // This only flushes the sink; the sink itself stays open.
    flush();
    if (notifyClose != null) {
      notifyClose.close();
    }
  }
}
