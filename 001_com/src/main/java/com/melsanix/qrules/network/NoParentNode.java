/*
 * A ReteNode subclass whose only addition is a fixed toString text.
 */
package com.melsanix.qrules.network;

public class NoParentNode extends ReteNode
{
  public String toString()
{
  return "NoParentNode";
}
}
