package com.melsanix.qrules.version;

import com.melsanix.qrules.engine.AbstractAliasSet;
import com.melsanix.qrules.engine.AbstractProject;
import com.melsanix.qrules.engine.AbstractRuleset;
import com.melsanix.qrules.engine.DuplicateRulesetNameException;
import com.melsanix.qrules.engine.NoSuchProjectException;
import com.melsanix.qrules.engine.NoSuchRuleException;
import com.melsanix.qrules.engine.RuleException;
import com.melsanix.versioncontrol.NoSuchVersionException;
import com.melsanix.versioncontrol.VersionException;
import com.melsanix.versioncontrol.VersionMetadata;

import java.rmi.RemoteException;
import java.util.Properties;

/**
 * Every method declares RemoteException, so implementations may be reached remotely. Errors from
 * the version store arrive as VersionException. The creds argument is a Properties, which is a
 * Map, and its keys are left to each implementation.
 */
public interface QuickRulesVersionAPI {
	
	/**
	 * These are shared status labels. This interface does not use them itself, so check every
	 * implementation before renaming or changing their values.
	 */
	public static final String CURRENT = "CURRENT";
	public static final String MODIFIED = "MODIFIED";
	
	/**
	 * Updates the Project / Adds all the rulesets / aliases in the given project
	 * to the version database
	 * 
	 * @param abstractProject
	 * @param aliases - this can be null in which case project will updated without aliases
	 * @param comment - may be null in which the default comment is used
	 * @param creds - Credentials Map.It can be null.It is an implementation specific Map.
	 * Implementations of the {@link QuickRulesVersionAPI} may define their own {@link java.util.Map} structure
	 * to pass the credentials for identifying the user.
	 * 
	 * @throws RuleException - Any other problem in reading the Project/Rulesets
	 * @throws VersionException - If any errors happen during accessing the database
	 * @throws NoSuchProjectException - Project does not exist in the database 
	 * @throws RemoteException - if there is a remoting error in using this API
	 */
	
	
	public void updateProjectVersion(AbstractProject abstractProject, AbstractAliasSet aliases,  
			String comment,Properties creds) 
			throws NoSuchProjectException,RuleException, VersionException, RemoteException;

	/**
	 * Updates the Ruleset / Adds ruleset to the database
	 * The ruleset name <B> should be unique</B> within this project
	 * The ruleset name should be changed to a unique value while renaming the ruleset.
	 * 
	 * @param abstractRuleset
	 * @param aliases - this can be null in which case ruleset will updated without aliases
	 * @param comment - may be null in which the default comment is used
	 * @param creds - Credentials Map.It can be null.It is an implementation specific Map.
	 * Implementations of the {@link QuickRulesVersionAPI} may define their own {@link java.util.Map} structure
	 * to pass the credentials for identifying the user.
	 * 
	 * @throws NoSuchRuleException - Thrown if rules in this ruleset cannot be resolved by the
	 * resolver rules set for the engine
	 * @throws RuleException - Any other problem in Updating the Project/Rulesets
	 * @throws VersionException - If any errors happen during accessing the database
	 * @throws RemoteException - if there is a remoting error in using this API
	 */
	
	public void updateRulesetVersion(AbstractRuleset abstractRuleset, AbstractAliasSet aliases,  
			String comment,Properties creds) 
			throws NoSuchRuleException,RuleException, VersionException, RemoteException;

	
	
	/**
	 * Adds every newly added Ruleset / adds Aliases to database
	 * The Ruleset being added / updated <B>should be removed</B> from the Project
	 * before calling this method. Newly Added rulesets will occur in diff results 
	 * only after the Project has been updated.
	 * It is recommended that that updates (add/rename/delete) of rulesets should be performed only
	 * via an API that internally calls {@link QuickRulesVersionAPI#updateProjectVersion(AbstractProject,AbstractAliasSet, String, Properties)}
	 * to keep database and the in-memory project in sync.<BR> 
	 * 
	 * The ruleset name <B> should be unique</B> within this project
	 * 
	 * The ruleset name should be changed to a unique value while renaming the ruleset
	 * 
	 * @param abstractRuleset
	 * @param aliases - may be null
	 * @param comment
	 * @param creds
	 * @throws DuplicateRulesetNameException - Ruleset with specified name already exists in the project
	 * @throws RuleException
	 * @throws VersionException
	 * @throws NoSuchProjectException
	 * @throws RemoteException
	 */
	
	public void addRulesetVersion(AbstractRuleset abstractRuleset,AbstractAliasSet aliases, String comment,
			Properties creds) throws DuplicateRulesetNameException,
			RuleException, VersionException, NoSuchProjectException,RemoteException;

	
	/**
	 * Returns every Ruleset version and its Aliases that has been modified since the last update /
	 * last Check-In.
	 * 
	 * @param abstractProject
	 * @param creds
	 * @return String - diff text. If no change, empty string is returned
	 * @throws VersionException
	 * @throws RemoteException
	 */
	public String diff(AbstractProject abstractProject,Properties creds) throws VersionException, RemoteException;

	/**
	 * Returns difference between the current version of Ruleset and the file on disk.
	 * 
	 * @param abstractRuleset
	 * @param creds
	 * @return String - diff text. If no change, empty string is returned
	 * @throws VersionException
	 * @throws RemoteException
	 */
	public String diff(AbstractRuleset abstractRuleset, Properties creds) throws VersionException, RemoteException;

	/**
	 * Returns Project Version from its number
	 * 
	 * @param prjPath - projectEntityId
	 * @param versionNum
	 * @param creds
	 * @return AbstractProject of the specified version
	 * @throws NoSuchVersionException
	 * @throws VersionException
	 * @throws RemoteException
	 */
	public AbstractProject getProjectVersion(String prjPath,String versionNum,Properties creds) throws NoSuchVersionException, VersionException, RemoteException;

	/**
	 * Returns Ruleset Version from its number
	 * 
	 * @param prjPath - projectEntityId
	 * @param rsName - ruleset name
	 * @param versionNum
	 * @param creds
	 * @return AbstractRuleset of the specified version
	 * @throws NoSuchVersionException
	 * @throws VersionException
	 * @throws RemoteException
	 */
	public AbstractRuleset getRulesetVersion(String prjPath,
			String rsName, String versionNum, Properties creds) throws NoSuchVersionException, VersionException, RemoteException;

	/**
	 * Returns AliasSet of the specified Ruleset/Project Version from its number
	 * 
	 * @param prjPath - projectEntityId
	 * @param rsName - Ruleset Name
	 * @param versionNum
	 * @param creds
	 * @return AliasSet of the specified version
	 * @throws NoSuchVersionException
	 * @throws VersionException
	 * @throws RemoteException
	 */
	public AbstractAliasSet getRulesetAliasSetVersion(String prjPath, String rsName,
			String versionNum, Properties creds) throws NoSuchVersionException, VersionException, RemoteException;

	/**
	 * Returns AliasSet for the specified version of Project 
	 * 
	 * @param prjPath - projectEntityId
	 * @param versionNum
	 * @param creds
	 * @return AliasSet of the specified version
	 * @throws NoSuchVersionException
	 * @throws VersionException
	 * @throws RemoteException
	 */
	public AbstractAliasSet getProjectAliasSetVersion(String prjPath, String versionNum, Properties creds) throws NoSuchVersionException, VersionException, RemoteException;
	
	/**
	 * Returns the Version Number of current ruleset in the database
	 * for the specified projectEntityId and ruleset name
	 * 
	 * @param projectName
	 * @param rsName
	 * @param creds
	 * @return String - Version Number for the specified ruleset
	 * @throws VersionException
	 * @throws RemoteException
	 */
	public String getCurrentRulesetVersionNumber(String projectName, String rsName, Properties creds) throws VersionException, RemoteException;

	/**
	 * Returns the History of a specified Ruleset if it has been updated / Checked-In
	 * 
	 * @param projectName
	 * @param rsName
	 * @param creds
	 * @return {@link VersionMetadata} array
	 * @throws VersionException
	 * @throws RemoteException
	 */
	public VersionMetadata[] getRulesetHistory(String projectName, String rsName, Properties creds) throws VersionException, RemoteException;


	/**
	 * Returns the History of a specified Project if it has been updated / Checked-In
	 * 
	 * @param prjName - Project 
	 * @param creds
	 * @return {@link VersionMetadata} array
	 * @throws VersionException
	 * @throws RemoteException
	 */
	public VersionMetadata[] getProjectHistory(String prjName, Properties creds) throws VersionException, RemoteException;

	
	/**
	 * Returns the version Number of the specified project from the database
	 * 
	 * @param projectName
	 * @param creds
	 * @return String - version Number
	 * @throws VersionException
	 * @throws NoSuchProjectException
	 * @throws RemoteException
	 */
	public String getCurrentProjectVersionNumber(String projectName, Properties creds) throws VersionException, NoSuchProjectException, RemoteException;
	
	/**
	 * Reverts the content ( Rules + Aliases ) of a Ruleset to its older version
	 * This will <b>not</b> update the database but only revert the version of file
	 * stored on disk.
	 * 
	 * @param prjName
	 * @param rsName
	 * @param verNo
	 * @param creds
	 * @return boolean
	 * @throws VersionException
	 * @throws RemoteException
	 */
	public boolean revertToOlderRulesetVersion(String prjName, String rsName, String verNo, Properties creds) throws VersionException, RemoteException;
	
}
