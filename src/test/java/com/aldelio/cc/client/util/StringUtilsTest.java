/*
 * Checks that formatSize picks the largest unit that fits, and that formatSizeIn formats a size in
 * a given unit.
 */
package com.aldelio.cc.client.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

  @Test
  public void sizesAreShownInTheLargestFittingUnit() {
    assertEquals("1023 B", StringUtils.formatSize(1023));
    assertEquals("1.0 KB", StringUtils.formatSize(1024));
    // 3L << 19 is 1,572,864 bytes, 1.5 × 2^20, so units step by 1024.
    assertEquals("1.5 MB", StringUtils.formatSize(3L << 19));
    assertEquals("3.0 GB", StringUtils.formatSize(3L << 30));
    // a download's progress is shown in the unit of its total
    assertEquals("0.5 MB", StringUtils.formatSizeIn(1L << 19, SizeUnit.unitFor(2L << 20)));
  }
}
