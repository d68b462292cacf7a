/*
 * Remote business view of the rule bean: the javax.rules runtime and administrator interfaces plus
 * a uri-keyed executeRules, which StatelessRuleSessionStub calls with its stored uri on every
 * execution.
 */
package com.melsanix.qrules.ejb.api;

import java.rmi.RemoteException;
import java.util.List;

import javax.ejb.EJBObject;
import javax.rules.InvalidRuleSessionException;
import javax.rules.ObjectFilter;
import javax.rules.RuleRuntime;
import javax.rules.admin.RuleAdministrator;

public interface RuleAPIRemote extends EJBObject, RuleRuntime,
		RuleAdministrator {
	
	/**
	 * @throws RemoteException 
	 * @throws InvalidRuleSessionException 
	 */
	public List executeRules( String uri, List inObjects, ObjectFilter objectFilter ) throws InvalidRuleSessionException, RemoteException ;
}
