package com.aldelio.cc.client.cache;

import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Strict line reader for the cache journal: a line ends with "\n" or "\r\n", and input that ends
 * without a line end throws EOFException.
 */
class JournalLineReader implements Closeable {

  final Charset charset;

  private final InputStream in;
  private final byte[] buf = new byte[8192];
  private int pos;
  private int end;

  JournalLineReader(InputStream in, Charset charset) {
    this.in = in;
    this.charset = charset;
  }

  String readLine() throws IOException {
    CharsetOutputStream line = new CharsetOutputStream(this, 80);
    while (true) {
      if (pos == end) {
        end = in.read(buf, 0, buf.length);
        pos = 0;
        // Bytes already gathered for an unended line are dropped with the exception.
        if (end == -1) {
          // end is reset so that pos == end still holds for a later call.
          end = 0;
          throw new EOFException();
        }
      }
      byte b = buf[pos++];
      if (b == '\n') {
        // The stream's text leaves out a carriage return before the line end.
        return line.toString();
      }
      line.write(b);
    }
  }

  @Override
  public void close() throws IOException {
    in.close();
  }
}
