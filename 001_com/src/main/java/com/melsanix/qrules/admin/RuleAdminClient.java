/*
 * Supplies the RuleAdminAPI; getting it may fail with RemoteException.
 */
package com.melsanix.qrules.admin;

import java.rmi.RemoteException;

public interface RuleAdminClient {
  public RuleAdminAPI getAdminAPI() throws RemoteException;
}
