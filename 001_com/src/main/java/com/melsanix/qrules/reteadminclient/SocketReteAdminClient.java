/*
 * Builds a socket-based admin API for a host and port and returns it through getAdminAPI.
 */
package com.melsanix.qrules.reteadminclient;

import com.melsanix.qrules.admin.RuleAdminAPI;
import com.melsanix.qrules.admin.RuleAdminClient;

import java.io.IOException;
import java.net.InetAddress;

public class SocketReteAdminClient implements RuleAdminClient {

  private RuleAdminAPI ruleAdminAPI;
  /**
   * These defaults are read by the no-argument constructor, so they must be set before it runs,
   * and a null host resolves to the loopback address.
   */
  public static String host = null;
  public static int port = 8765;

 public SocketReteAdminClient() throws IOException {
    ruleAdminAPI = new SocketReteAdminAPIImpl(InetAddress.getByName(host), port);
  }

  public SocketReteAdminClient(String myHost, String myPort) throws IOException {
      // A non-numeric port string makes Integer.parseInt throw NumberFormatException.
      ruleAdminAPI = new SocketReteAdminAPIImpl(InetAddress.getByName(myHost), Integer.parseInt(myPort));
  }
  
  public com.melsanix.qrules.admin.RuleAdminAPI getAdminAPI() throws java.rmi.RemoteException {
    return (ruleAdminAPI);
  }

}
