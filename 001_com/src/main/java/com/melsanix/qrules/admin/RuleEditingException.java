/*
 * Checked exception with only a message constructor, declared by the editing-session methods.
 */
package com.melsanix.qrules.admin;

public class RuleEditingException extends Exception {
  public RuleEditingException(String message) { super(message); }
}
