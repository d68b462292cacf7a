package com.melsanix.qrules.util;

import java.util.List;

/**
 * List helpers.
 *
 */
public class ArrUtil {

  /**
   * Appends to target, in order, the elements of source that target does not contain yet.
   */
  public static void addExclusive(List target, List source) {
    for (int i = 0; i < source.size(); i++) {
      Object obj = source.get(i);
      // contains uses equals, so an element already in target, or added from earlier in source, is
      // skipped.
      if (!target.contains(obj)) {
        target.add(obj);
      }
    }
  }
}
