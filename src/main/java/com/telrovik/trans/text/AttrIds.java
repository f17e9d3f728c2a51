/*
 * Holds a fixed table of six int resource ids.
 */
package com.telrovik.trans.text;

public final class AttrIds {
  public static final int[] attrIds = new int[] {
      2130903139, 2130903493, 2130903651, 2130904211, 2130904385, 2130904390
  };
}
