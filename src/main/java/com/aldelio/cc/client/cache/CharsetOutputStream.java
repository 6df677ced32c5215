/*
 * A growable byte buffer whose toString decodes the bytes written so far with the owning
 * JournalLineReader's charset.
 */
package com.aldelio.cc.client.cache;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

class CharsetOutputStream extends ByteArrayOutputStream {
  final JournalLineReader owner;

  CharsetOutputStream(JournalLineReader owner, int size) {
    super(size);
    this.owner = owner;
  }

  @Override
  public String toString() {
    // Leaves out a trailing carriage return.
    int length = (this.count > 0) && (this.buf[(-1 + this.count)] == 13) ? -1 + this.count : this.count;
    try {
      return new String(this.buf, 0, length, this.owner.charset.name());
    } catch (UnsupportedEncodingException e) {
      throw new AssertionError(e);
    }
  }
}
