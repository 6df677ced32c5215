/*
 * Computes a file's MD5 by streaming the whole file through a DigestInputStream into an output
 * that discards the bytes, then hex-encodes the digest at two characters per byte.
 */
package com.aldelio.cc.client.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.NullOutputStream;

/**
 * MD5 of a file as lower-case hex, to check downloads.
 */
public final class Md5Calculator {

  private Md5Calculator() {
  }

  public static String computeMd5(File file) throws IOException, NoSuchAlgorithmException {
    MessageDigest digest = MessageDigest.getInstance("MD5");
    InputStream in = new DigestInputStream(new FileInputStream(file), digest);
    try {
      IOUtils.copy(in, new NullOutputStream());
    } finally {
      // Closing in the finally block releases the file even when the copy throws.
      in.close();
    }
    StringBuilder sb = new StringBuilder();
    for (byte b : digest.digest()) {
      // %02x pads small bytes and prints negative bytes as two hex digits, so 0x0a becomes "0a"
      // and the result is always 32 characters.
      sb.append(String.format("%02x", b));
    }
    return sb.toString();
  }
}
