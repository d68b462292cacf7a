/*
 * Starts an administration service on a RuleAdminContext; startService may throw any Exception.
 */
package com.melsanix.qrules.admin;

public interface RuleAdministrationHandler {
  public void startService(RuleAdminContext context) throws Exception;
}
