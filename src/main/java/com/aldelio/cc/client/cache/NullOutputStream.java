/*
 * Output stream that discards every byte written to it.
 */
package com.aldelio.cc.client.cache;

import java.io.OutputStream;

class NullOutputStream extends OutputStream {

  @Override
  public void write(int oneByte) {}

}
