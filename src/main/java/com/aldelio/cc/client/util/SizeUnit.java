package com.aldelio.cc.client.util;

/**
 * Byte-size units for display.
 */
public enum SizeUnit {
  B(1L), KB(1L << 10), MB(1L << 20), GB(1L << 30);

  private final long bytes;

  private SizeUnit(long bytes) {
    this.bytes = bytes;
  }

  public long getBytes() {
    return bytes;
  }

  /** The largest unit not bigger than the value. */
  public static SizeUnit unitFor(long bytes) {
    // values() ascend, so the last unit that fits is the largest. Zero or negative sizes give B,
    // and 1536 gives KB.
    SizeUnit result = B;
    for (SizeUnit unit : values()) {
      if (bytes >= unit.bytes) {
        result = unit;
      }
    }
    return result;
  }
}
