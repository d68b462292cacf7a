package com.melsanix.qrules.ejb;

import com.melsanix.qrules.engine.DuplicateRulesetNameException;

import java.rmi.RemoteException;
import java.util.Enumeration;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;
import javax.ejb.FinderException;

/**
 * 
 * This is the Home for the Ruleset entity bean
 *
 */
public interface RuleSetHome extends EJBHome {
	
	/**
	 * create
	 * 
	 * @param projectGUID projectGUID
	 * @param rulesetName rulesetName
	 * @param guid guid
	 * @return RuleSetRemote
	 * @throws CreateException if the bean could not be created
	 * @throws RemoteException if RMI problems etc
	 * @throws DuplicateRulesetNameException if a ruleset with a same name exists in the project
	 */
	public RuleSetRemote create(String projectGUID,String rulesetName,String guid) throws CreateException,RemoteException,DuplicateRulesetNameException;
	
	/**
	 * findAllRulesets
	 * 
     * @return Enumeration
	 * @throws FinderException SQL error
	 * @throws RemoteException RMI error
	 */
	public Enumeration findAllRulesets() throws FinderException,RemoteException;
	
	/**
	 * findByGUID
	 * 
	 * @param guid guid
	 * @return a remote for the RuleSet
     * @throws FinderException can't find the RuleSet
	 * @throws RemoteException RMI errors
	 */
	public RuleSetRemote findByGUID(String guid) throws FinderException,RemoteException;
	
	/**
	 * findByName
	 * 
	 * @param projectName projectName
	 * @param rulesetName rulesetName
	 * @return RuleSetRemote
     * @throws FinderException Can't find the the required ruelset
	 * @throws RemoteException RMI errors
	 */
	public RuleSetRemote findByName(String projectName,String rulesetName) throws FinderException,RemoteException;
		
	/**
	 * findByPrimaryKey
	 * 
	 * @param key primary key
	 * @return RuleSetRemote
     * @throws FinderException Can't find the the required ruleset
	 * @throws RemoteException RMI errors
	 */
	public RuleSetRemote findByPrimaryKey(RuleSetPk key) throws FinderException,RemoteException;

}
