/*
 * Remote home whose create() returns the RuleAPIRemote that StatelessRuleSessionStub calls.
 */
package com.melsanix.qrules.ejb.api;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface RuleAPIHome extends EJBHome {
	
	RuleAPIRemote create() throws CreateException,
			RemoteException;

}
