package com.melsanix.qrules.ejb.admin;

import com.melsanix.accesscontrol.ejb.PermissionSetHome;
import com.melsanix.accesscontrol.ejb.PermissionSetRemote;
import com.melsanix.accesscontrol.permission.AbstractPermissionSet;
import com.melsanix.accesscontrol.permission.DuplicatePermissionsetNameException;
import com.melsanix.accesscontrol.permission.NoSuchPermissionSetException;
import com.melsanix.accesscontrol.permission.PermissionSetEditingException;
import com.melsanix.accesscontrol.permission.PermissionSetException;
import com.melsanix.qrules.admin.RuleAdminAPI;
import com.melsanix.qrules.admin.RuleEditingException;
import com.melsanix.qrules.admin.RuleEditingSession;
import com.melsanix.qrules.aliases.AliasSet;
import com.melsanix.qrules.debug.ProfilerResult;
import com.melsanix.qrules.ejb.AliasSetHome;
import com.melsanix.qrules.ejb.AliasSetRemote;
import com.melsanix.qrules.ejb.Helper;
import com.melsanix.qrules.ejb.ProjectBeanBI;
import com.melsanix.qrules.ejb.ProjectHome;
import com.melsanix.qrules.ejb.ProjectRemote;
import com.melsanix.qrules.ejb.ReteDetails;
import com.melsanix.qrules.ejb.RuleSetBeanBI;
import com.melsanix.qrules.ejb.RuleSetHome;
import com.melsanix.qrules.ejb.RuleSetRemote;
import com.melsanix.qrules.engine.AbstractAliasSet;
import com.melsanix.qrules.engine.AbstractProject;
import com.melsanix.qrules.engine.AbstractRuleset;
import com.melsanix.qrules.engine.DuplicateRulesetNameException;
import com.melsanix.qrules.engine.NoSuchProjectException;
import com.melsanix.qrules.engine.NoSuchRuleException;
import com.melsanix.qrules.engine.RuleException;
import com.melsanix.qrules.reteadmin.Validator;
import com.melsanix.qrules.rom.Project;
import com.melsanix.qrules.rom.Ruleset;
import com.melsanix.qrules.rom.RulesetError;
import com.melsanix.qrules.rom.RulesetHelper;
import com.melsanix.qrules.sql.QuickRulesPersistenceHandler;
import com.melsanix.qrules.version.EntityVersionDatabaseHandler;
import com.melsanix.qrules.version.EntityVersionHelper;
import com.melsanix.versioncontrol.NoSuchVersionException;
import com.melsanix.versioncontrol.VersionAPI;
import com.melsanix.versioncontrol.VersionException;
import com.melsanix.versioncontrol.VersionMetadata;
import com.melsanix.versioncontrol.ejb.VersioningHome;
import com.melsanix.versioncontrol.ejb.VersioningRemote;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;
import javax.sql.DataSource;

/**
 * ReteAdminBean is a stateless bean which exposes administrative operations on the
 * rule store. This bean is generally used for administrative purposes like adding
 * and updating the rule store - things which are more to do with "administration"
 * of rules or the rule store, rather than actual rule usage. However, no attempt
 * is made to restrict the use of this bean to administrative uses, and it could
 * be used by client programs for their own purposes if so desired.
 *
 */
public class ReteAdminBean implements SessionBean {
    /**
     * Counts instances created in this class loader. It is only ever incremented.
     */
    private static int NUMBER_OF_INSTANCES = 0;
    private int instNumber ;
    private SessionContext context;
    protected InitialContext ic = null;
    private RuleSetHome ruleSetHome = null;
    private AliasSetHome aliasSetHome = null;
    private ProjectHome projectHome = null;
    private PermissionSetHome permissionSetHome = null;
    private VersioningHome versioningHome = null;
    /**
     * Each cache holds remote references and lives only as long as this instance. Entries are
     * added on lookup and are never evicted individually.
     */
    private Map ruleSetRemotes = new HashMap();
    private Map aliasSetRemotes = new HashMap();
    private Map projectRemotes = new HashMap();
    private Map permissionsetRemotes = new HashMap();
    /**
     * Shared by every bean instance in the JVM, not per instance. It maps a ruleset name to that
     * same name, so only the presence of a key matters. An entry marks the ruleset as open for
     * editing until abandonEditing or a successful commitRuleset removes it.
     */
    private static Map sessions = new HashMap();
    private Validator validator;
    private QuickRulesPersistenceHandler persistenceHandler = null ;

    // cached Class objects used when narrowing remote references
    static Class ruleSetHomeClass;
    static Class aliasSetHomeClass;
    static Class projectHomeClass;
    static Class versioningHomeClass;
    static Class permissionSetHomeClass;
    static Class ruleSetRemoteClass;
    static Class projectRemoteClass;
    static Class permissionSetRemoteClass;
    
    public ReteAdminBean() {
        this.validator = new Validator();
        // The counter is static and pre-incremented, so the first instance gets 1. It is not
        // synchronized.
        this.instNumber = ++NUMBER_OF_INSTANCES ;
    }

    /**
    * Called on an edit session to indicate that editing of the ruleset is
    * abandoned. This means that the session ends without committing the contents of the
    * session to the ruleset.
    * @param rulesetName name of the ruleset that is  currently opened
    * for editing and is to be abandoned.
    */
    public void abandonEditing(String rulesetName) {
        // Removing a name that is not present does nothing, so this may be called more than once
        // for the same ruleset.
        synchronized (sessions) {
            sessions.remove(rulesetName);
        }
    }

    /**
     * Adds the given Alias Set to the rule store. Use this method if you just
     * want to add/ replace an AliasSet in the rule store.
     *
     * @param aliasset The AliasSet to be added to the rule store.
     * @exception throws DuplicateRulesetNameException if an alias set with
     * the same name already exists in the rule store.
     */
    public void addAliasSet(AbstractAliasSet aliasset)
            throws DuplicateRulesetNameException,
            RuleException {
        String aliassetName = aliasset.getName();
        String guid = aliasset.getGUID();
        String languageCode = aliasset.getLanguageCode();
        try {
            // The entity id comes from the persistence handler for this GUID and is passed as the
            // owner key to create.
            String entityId = this.persistenceHandler.getEntityIdForAliasSet(this.getConnection(), guid);
            AliasSetRemote ri = this.getAliasSetHome().create(entityId, guid, aliassetName, languageCode);
            ri.setValue((AliasSet) aliasset);
        } catch (CreateException ce) {
            ce.printStackTrace();
            throw new RuleException(ce.getMessage());
        } catch (RemoteException re) {
            Helper.logException(re);
            throw new EJBException("Exception adding aliasset " + aliasset.getName(), re);
        } catch (Exception anye) {
        anye.printStackTrace();
        throw new RuleException("Could not add AliasSet: "+aliassetName);
    }
    }

    /**
     * Adds the given AliasSet to the given <code>Project</code> in the rule
     * store.
     *
     * @param project The AbstractProject to which the AliasSet is to be added.
     * @param aliasset The AliasSet to be added to the rule store.
     * @exception DuplicateRulesetNameException if an alias set with the same name already exists in the rule store
     */
    public void addAliasSetOfProject(AbstractProject project,
            AbstractAliasSet aliasset) throws DuplicateRulesetNameException,
            RuleException {
        try {
            // The project's GUID is passed as the owner key, which ties the new alias set to that
            // project.
            AliasSetRemote ri = this.getAliasSetHome().create(project.getGUID(), aliasset.getGUID(),
                    aliasset.getName(), aliasset.getLanguageCode());
            ri.setValue((AliasSet) aliasset);
        } catch (CreateException ce) {
            throw new RuleException(ce.getMessage());
        } catch (RemoteException re) {
            Helper.logException(re);
            throw new EJBException("Exception adding aliasset " + aliasset.getName(), re);
    }
    }

    /**
     * Adds the given AliasSet to the given <code>Ruleset</code> in the rule
     * store.
     *
     * @param ruleset The AbstractRuleset to which the AliasSet is to be added.
     * @param aliasset The AliasSet to be added to the rule store.
     * @exception DuplicateRulesetNameException if an alias set with the same name already exists in the rule store
     */
    public void addAliasSetOfRuleset(AbstractRuleset ruleset,
            AbstractAliasSet aliasset) throws DuplicateRulesetNameException,
            RuleException {
        try {
            
            // The ruleset's GUID is passed as the owner key of the new alias set.
            AliasSetRemote ri = this.getAliasSetHome().create(ruleset.getGUID(), aliasset.getGUID(),
                    aliasset.getName(), aliasset.getLanguageCode());
            ri.setValue((AliasSet) aliasset);
        } catch (CreateException ce) {
ce.printStackTrace();
            throw new RuleException(ce.getMessage());
        } catch (RemoteException re) {
re.printStackTrace();
            Helper.logException(re);
            throw new EJBException("Exception adding aliasset " + aliasset.getName(), re);
        }
    }

    /**
    * Adds this permission set object to the permission store.
    *
    * @param permissionset The new permission set object to be added to
    * the permission store.
    * @exception DuplicatePermissionsetNameException if a permission
    * set with the same name already exists in the permission store.
    * @exception PermissionSetException if there is an exception while
    * communicating with the backend database.
    */
    public void addPermissionSet(AbstractPermissionSet permissionset)
            throws DuplicatePermissionsetNameException, PermissionSetException {
        try {
			// Only the name is given to create. The permission details are written by the setValue
			// call that follows.
			PermissionSetRemote ps = this.getPermissionSetHome().create(permissionset.getName());
            ps.setValue(permissionset);
        } catch (CreateException ce) {
            throw new PermissionSetException(ce.getMessage());
        } catch (RemoteException re) {
            Helper.logException(re);
            throw new EJBException("Exception adding permission set :" + permissionset.getName(), re);
    }
    }

    /**
     * Adds the given AbstractRuleset to the rule store. Use this method if you just
     * want to add/ replace a Ruleset in the rule store - for editing of
     * existing rulesets, please use getEditingSession and associated
     * operations.
     *
     * @param ruleset The ruleset to be added to the rule store.
     * @exception DuplicateRulesetNameException if a ruleset with the same name already exists in the rule store
     * @exception RuleException
     * @exception NoSuchProjectException if there is no project to which the given ruleset
     * belongs to.
     */
    public void addRuleset(AbstractRuleset ruleset)
            throws DuplicateRulesetNameException, RuleException,
            NoSuchProjectException {

        try {
        	// A project name that cannot be resolved to a GUID fails here, before any entity is
        	// created.
        	String projectGUID = this.persistenceHandler.getProjectGUID(this.getConnection(), ruleset.getProjectName());
            RuleSetRemote ri = this.getRuleSetHome().create(projectGUID, ruleset.getName(), ruleset.getGUID());

            // pass the actual ruleset to the remote method
            ((RuleSetBeanBI) ri).setValue((Ruleset) ruleset);
        } // rethrow this exception as an application level exception
        catch (CreateException ce) {
            Helper.logException(ce);
            throw new RuleException(ce.getMessage());
        } // this is a problem - rethrow as an EJBException
        catch (RemoteException re) {
            Helper.logException(re);
            throw new EJBException("Exception adding ruleset " + ruleset.getName(), re);
    }
    }

    /**
     * Add the given Ruleset to be version controlled
     * @param rs Ruleset to be added
     * @param rsas Ruleset Alias Set
     * @param comments
     * @param props
     * @exception DuplicateRulesetNameException if a ruleset with the same name already exists in the rule store
     * @exception RuleException
     * @exception NoSuchProjectException if there is no project to which the given ruleset
     * belongs to.
     * @throws VersionException
     */
    public void addRulesetVersion(AbstractRuleset rs, AbstractAliasSet rsas,
            String comments, Properties props)
            throws DuplicateRulesetNameException, RuleException,
            VersionException,
            NoSuchProjectException {
    	// The connection is taken before the try block so that the finally clause can always
    	// release it, including when an exception is thrown.
    	Connection con = this.getConnection();
        try {
            // props must not be null. If it has no "UserName" entry, the modifier is recorded as
            // null.
            String modifiedBy = (String) props.get("UserName");
            // add the ruleset with the passed key
            this.addRuleset(rs);
            this.addAliasSetOfRuleset(rs, rsas);
            
            //add the version control ruleset

            String prjName = rs.getProjectName();
            String rsName = rs.getName();

            VersioningRemote vri = this.getVersioningHome().create();
            String rsEntityPath = EntityVersionHelper.
                    getEntityPathForRuleset(prjName, rsName);
            String asEntityPath = EntityVersionHelper.
                    getEntityPathForRsAliasSet(
                    prjName, rsName, AbstractAliasSet.DEFAULT_LANGUAGE_CODE);

            // A null version is passed because the entity is being added to version control for
            // the first time.
            VersionMetadata rsvmeta = new VersionMetadata(rsEntityPath, null,
                    comments, modifiedBy, null);
            VersionMetadata asvmeta = new VersionMetadata(asEntityPath, null,
                    comments, modifiedBy, null);

            byte[] rsBytes = EntityVersionHelper.getRulesetBytes(rs);
            byte[] asBytes = EntityVersionHelper.getAliasSetBytes(rsas);
            // The version number returned for the ruleset is the one recorded below for both the
            // ruleset and its alias set. The number returned for the alias set check-in is not
            // kept.
            String newVersion = ((VersionAPI) vri).addVersion(rsvmeta, rsBytes,
                    comments, props);
            ((VersionAPI) vri).addVersion(asvmeta, asBytes, comments, props);
            EntityVersionDatabaseHandler.addCurrentVersion(rs.getGUID(),
                    newVersion, con);
            EntityVersionDatabaseHandler.addCurrentVersion(rsas.getGUID(),
                    newVersion, con);
        } catch (CreateException ce) {
            Helper.logException(ce);
            throw new EJBException("Exception creating VersioningRemote  ", ce);
        }

        catch (RemoteException re) {
            Helper.logException(re);
            throw new EJBException("Exception adding ruleset " + rs.getName(), re);
        } finally {
        	this.releaseConnection(con);
        }
    }

    /**
     * Support method for revertToOlderRulesetVersion. Checks the given ruleset
     * version for inconsistencies in preconditions and common definitions.
     * For a global ruleset all rulesets of the project are checked against it;
     * otherwise the ruleset is checked against the project's global ruleset.
     *
     * @param rs     Ruleset
     * @param versionNum
     * @throws VersionException
     */
    private void checkForInConsistenciesInPreconditionsAndCommonDefinitions(Ruleset rs, String versionNum)
            throws VersionException {

        List rulesetList = new ArrayList();
        // This starts out as the ruleset being reverted. For a global ruleset it stays the
        // reference, and every ruleset of the project is checked against it. Otherwise it is
        // replaced by the project's ruleset named "Global_" plus the project name, and only the
        // reverted ruleset is checked.
        Ruleset globalRuleset = (Ruleset) rs;
        String projectName = ((AbstractRuleset) globalRuleset).
                getProjectName();
        try {
            if (rs.isGlobalRuleset()) {
                AbstractProject project = this.getProject(projectName);
                String[] rulesetNames = project.getRulesetNames();
                int size = rulesetNames.length;
                for (int i = 0; i < size; i++) {
                    // Loads the working copy of every ruleset the project lists, so a revert of
                    // the global ruleset is validated against the current state of the project.
                    rulesetList.add(this.getRuleset(projectName,
                            rulesetNames[i]));
                }
            }
            else {
                globalRuleset = (Ruleset) this.getRuleset(projectName,
                        "Global_" + projectName);
                rulesetList.add(rs);
            }

        }
        catch (Exception anye) {
            anye.printStackTrace();
            throw new VersionException("Exception while reverting ruleset " +
                                       ( (AbstractRuleset) rs).getName() +
                                       " in project " + projectName +
                                       " to version " + versionNum + " : " +
                                       anye.getMessage());
        }
        List rulesetErrors = RulesetHelper.checkForInConsistenciesInPreconditionsAndCommonDefinitions(
                rulesetList, globalRuleset);
        // An empty error list means the version is consistent and the method returns normally.
        if (rulesetErrors.size() > 0) {
            String exceptionMessage = this.constructExceptionMessage(
                    rulesetErrors, ( (AbstractRuleset) rs).getName(),
                    projectName, versionNum);
            throw new VersionException(exceptionMessage);
        }
    }

    /**
     * Used by all the Home methods to get the <code>Class</code> corresponding
     * to the named class. This method does not throw checked exceptions like
     * <code>ClassNotFound</code>, but it may still throw
     * <code>NoClassDefFoundError</code>, although that is ok because if the class
     * cannot be loaded, nothing's going to work anyway.
     *
     * @param className String The class name
     * @return Class The class corresponding to the classname.
     * @throws NoClassDefFoundError If the class cannot be loaded.
     */
    static Class classForName(String className) {
        try {
            // A missing class is turned into a NoClassDefFoundError. Callers therefore get an
            // Error, not a checked exception.
            return Class.forName(className);
        } catch (ClassNotFoundException notFound) {
            throw new NoClassDefFoundError(notFound.getMessage());
        }
    }

    /**
     * Commits the given AliasSet object to the rule store.
     *
     * @param aliasset AliasSet The aliasset, which may be the same object or an
     * additional object of the same type as used in an earlier edit session, but
     * having the same name. If this aliasset does not exist in the rule store, then
     * a RuleEditingException is thrown back.
     * @exception RuleEditingException if the given aliasset object
     * is not already present in the rule store.
     * @exception RuleException
     */
    public void commitAliasSet(AbstractAliasSet aliasset)
            throws RuleEditingException, RuleException {

        try {
            this.updateAliasSet(aliasset);
        } catch (NoSuchRuleException nsre) {
            // A missing alias set is reported as a RuleEditingException, which is what the editing
            // contract expects.
            throw new RuleEditingException("Error committing aliasset " + aliasset.getName() + " : " + nsre.getMessage());
        }
    }

    /**
     * Commits the given permission set object to the permission store.
     *
     * @param permissionSet AbstractPermissionSet The permission set,
     * which may be the same object or an additional object of the
     * same type as used in an earlier edit session, but having the
     * same name.
     * If this permission set does not exist in the permission store, then
     * a PermissionSetEditingException is thrown back.
     * @exception PermissionSetEditingException if the given permission set
     * object is not already present in the permission store.
     * @exception PermissionSetException if there is an exception while
     * communicating with the backend database.
     */
    public void commitPermissionSet(AbstractPermissionSet permissionSet)
            throws PermissionSetEditingException, PermissionSetException {
        try {
            this.updatePermissionSet(permissionSet);
        } catch (NoSuchPermissionSetException nspe) {
            // A missing permission set becomes a PermissionSetEditingException.
            throw new PermissionSetEditingException("Error commiting permission set " + permissionSet.getName() + " : " + nspe.getMessage());
        }

    }

    /**
     * Commits the given AbstractProject object to the rule store.
     *
     * @param project AbstractProject The Project , which may be the same object or an
     * additional object of the same type as used in an earlier edit session, but
     * having the same name. If this Project does not exist in the rule store, then
     * a RuleEditingException is thrown back.
     * @exception RuleEditingException if the given project object
     * is not already present in the rule store.
     * @exception RuleException
     */
    public void commitProject(AbstractProject project)
            throws RuleEditingException, RuleException {

        try {
            this.updateProject(project);
        } catch (NoSuchProjectException nspe) {
            // A missing project is reported as a RuleEditingException.
            throw new RuleEditingException("Error committing project " + project.getName() + " : " + nspe.getMessage());
        }
    }

    /**
     * Commits the given ruleset to the rule store and ends its editing
     * session. This method is as a
     * result of a getRuleset() call, in which case the same object that
     * was sent by this method may be passed back to this method, or if
     * it has been freshly created, it need not be the same object, merely
     * another object associated with the same name.
     *
     * @param ruleset The Ruleset object to be committed.
     * @exception RuleEditingException if the given ruleset object
     * is not already present in the rule store.
     * @exception RuleException
     */
    public void commitRuleset(AbstractRuleset ruleset)
            throws RuleEditingException, RuleException {

        try {
            this.updateRuleset(ruleset);
        } catch (NoSuchRuleException nsre) {
            throw new RuleEditingException("Error committing ruleset " + ruleset.getName() + " : " + nsre.getMessage());
}
        // This is reached only when updateRuleset succeeded. If the ruleset is not found, the
        // exception above leaves the editing entry in place, so a retry can still commit.
        this.abandonEditing(ruleset.getName());
    }

    /**
     * Helper method for getting exception message strings for version revert
     * operations
     *
     * @param errorList List of RulesetErrors
     * @param rulesetName Name of ruleset being reverted
     * @param projectName Name of project to which ruleset belongs
     * @param versionNum version number ruleset is being reverted to
     * @return error message string
     */
    private String constructExceptionMessage(List errorList, String rulesetName,
            String projectName, String versionNum) {
        // The initial capacity of 128 is only a sizing hint; the buffer grows as needed.
        StringBuffer sb = new StringBuffer(128);
        int size = errorList.size();
        // With a single error, the message opens with the ruleset, version and project. With
        // several errors, each entry is prefixed with its own place instead.
        if (size == 1) {
            sb.append("Ruleset: " + rulesetName + " version " + versionNum +
                      " of Project: " + projectName + " is inconsistent");
        }
        // Every error line is followed by the same note that the resources it names are missing
        // from the working copy.
        for (int i = 0; i < size; i++) {
            RulesetError rulesetError = (RulesetError) errorList.get(i);
            if (size != 1) {
                sb.append("Ruleset: " + rulesetError.getPlace() +
                          " is inconsistent");
            }
            sb.append(rulesetError.getActualError());
            sb.append("\n");
            sb.append(
                    "The above mentioned resources are not present in the working copy.");
            sb.append("\n");
        }
        return sb.toString();
    }

    public String diff(AbstractProject pr, Properties props)
            throws VersionException {
        Connection con = this.getConnection();    	
        try {
            VersioningRemote vri = this.getVersioningHome().create();
            String prEntityPath = EntityVersionHelper.
                    getEntityPathForPrjFile(pr.getName());
            
            // The current version number is read for the project's GUID, so the comparison is made
            // against the version recorded as current, not the latest one in the repository.
            String verNo = EntityVersionDatabaseHandler.getCurrentVersion(pr.getGUID(), con);

            byte[] bytesInRepo = ( (VersionAPI) vri).getVersion(
                    prEntityPath, verNo, props);
            byte[] prBytes = EntityVersionHelper.getProjectBytes(pr);

            // The lengths are compared first. Any difference means MODIFIED, and when they are
            // equal the loop below can index both arrays safely.
            if (bytesInRepo.length != prBytes.length) {
                return "MODIFIED";
            }

            // The comparison is byte by byte against the bytes stored for the current version.
            // Returning "CURRENT" therefore requires an exact serialized match.
            for (int i = 0; i < prBytes.length; i++) {
                if (bytesInRepo[i] != prBytes[i]) {
                    return "MODIFIED";
                }
            }
            return "CURRENT";
        } catch (Exception anye) {
            anye.printStackTrace();
            throw new VersionException("Exception while diffing project " +
                                       pr.getName() + " : " + anye.getMessage());
        } finally {
        	this.releaseConnection(con);
        }

    }

    public String diff(AbstractRuleset rs, Properties props)
            throws VersionException {
        Connection con = this.getConnection();
        try {

            VersioningRemote vri = this.getVersioningHome().create();
            String rsEntityPath = EntityVersionHelper.getEntityPathForRuleset(rs.
                    getProjectName(), rs.getName());
            // The current version is looked up by the ruleset GUID and then fetched from the path
            // built from the project and ruleset names.
            String verNo = EntityVersionDatabaseHandler.getCurrentVersion(rs.getGUID(), con);

            byte[] bytesInRepo = ( (VersionAPI) vri).getVersion(
                    rsEntityPath, verNo, props);
            byte[] rsBytes = EntityVersionHelper.getRulesetBytes(rs);
            // A length difference alone means MODIFIED. When the lengths are equal, the loop
            // compares every byte.
            if (bytesInRepo.length != rsBytes.length) {
                return "MODIFIED";
            }

            for (int i = 0; i < rsBytes.length; i++) {
                if (bytesInRepo[i] != rsBytes[i]) {
                    return "MODIFIED";
                }
            }
            return "CURRENT";
        } catch (Exception anye) {
            anye.printStackTrace();
            throw new VersionException("Exception while diffing ruleset " +
                                       rs.getName() + "  : " + anye.getMessage());
        } finally {
        	this.releaseConnection(con);
        }
    }

    /**
     * Activation - does nothing
     */
    public void ejbActivate() {
    }
    
    public void ejbCreate() {
        try {
            // Each instance builds its own persistence handler. Any failure is rethrown with only
            // its message, and the original exception is dropped.
            this.persistenceHandler = new QuickRulesPersistenceHandler(true);
        } catch(Exception anye){
            throw new RuntimeException(anye.getMessage());
        }
    }
    
    /**
     * Passivation - does nothing
     */
    public void ejbPassivate() {
    }

    /**
     * Releases the context, the cached home interfaces and the cached remote objects.
     */
    public void ejbRemove() {
        // Only the context, naming context and three of the homes are cleared. The caches are
        // emptied but the maps themselves are kept.
        context = null;
        ic = null;
        ruleSetHome = null;
        aliasSetHome = null;
        projectHome = null;
        ruleSetRemotes.clear();
        aliasSetRemotes.clear();
        projectRemotes.clear();
        permissionsetRemotes.clear();
    }

    /**
     * Gets the AliasSet corresponding to the given name.
     *
     * @param asName  String Name of the AliasSet required.
     * @return  AliasSet corresponding to the given name.
     * @exception  NoSuchRuleException if there is no alias set in the rule
     * store having the given name.
     * @exception RuleException
     */
    public AbstractAliasSet getAliasSet(String asName)
            throws NoSuchRuleException, RuleException {
        // This cache is keyed by name, while the other alias set lookups key the same map by GUID.
        AliasSetRemote ri = (AliasSetRemote) aliasSetRemotes.get(asName);
        try {
            if (ri == null) {
                // go find this one by name
                ri = this.getAliasSetHome().findByName(asName);
                // and store in cache for subsequent reuse
                aliasSetRemotes.put(asName, ri);
            }
            return ri.getValue();
        } catch (FinderException fe) {
            fe.printStackTrace();
            throw new NoSuchRuleException("Exception finding alias set " + asName + " :" + fe.getMessage());
        } catch (RemoteException re) {
            re.printStackTrace();
            throw new EJBException("Exception finding alias set " +
                                   asName, re);
        }
    }

    protected AliasSetHome getAliasSetHome() {
        // The home is looked up once per bean instance and then reused. A failed lookup leaves the
        // field null, so the next call retries.
        if (aliasSetHome == null) {
            try {
                Object obj = this.getInitialContext().lookup(
                        "java:comp/env/ejb/qrules/AliasSet");
                aliasSetHome = (AliasSetHome) PortableRemoteObject.narrow(obj,
                        aliasSetHomeClass != null ?
                        aliasSetHomeClass : (aliasSetHomeClass = classForName(
                                "com.melsanix.qrules.ejb.AliasSetHome")));
        } catch (Exception anye) {
                Helper.logException(anye);
	            throw new EJBException("Exception looking up AliasSetHome ", anye);    
        }
        }
        return aliasSetHome;
    }

    /**
     * Returns the Alias Set of a given project
     * @param projectName  Name of the project whose alias set is required
     * @throws NoSuchRuleException no alias set available for project
     * @throws RuleException
     * @return Alias Set
     */
    public AbstractAliasSet getAliasSetOfProject(String projectName)
            throws NoSuchRuleException, RuleException, NoSuchProjectException {
        try{
            String guid = this.persistenceHandler.
                getAliasSetGUID(this.getConnection(), projectName, null);
            // This cache is shared with the ruleset alias sets and keyed by alias set GUID, so
            // project and ruleset alias sets never collide.
            AliasSetRemote ri = (AliasSetRemote) aliasSetRemotes.get(guid);
            if (ri == null) {
                // go find this one by GUID
                ri = this.getAliasSetHome().findByGUID(guid);
                // and store in cache for subsequent reuse
                aliasSetRemotes.put(guid, ri);
            }
            return ri.getValue();
        } catch (FinderException fe) {
            throw new NoSuchRuleException(
                    "Exception finding alias set of project " + projectName +
                    " :" + fe.getMessage());
        } catch (RemoteException re) {
            Helper.logException(re);
            throw new EJBException("Exception finding alias set of project" +
                                   projectName, re);
        } catch (RuleException anye){
            throw new NoSuchRuleException("Exception finding alias set of project " +
                    projectName + " : " + anye.getMessage());
    }
    }

    /** The language code is not supported at present; returns the project's alias set. */
    public AbstractAliasSet getAliasSetOfProject(String projectName,
                                                 String languageCode)
            throws NoSuchRuleException, RuleException, NoSuchProjectException {
        // The language code is ignored, and the alias set is always resolved without one.
        return this.getAliasSetOfProject(projectName);  	
    }

    public AbstractAliasSet getAliasSetOfRuleset(String projectName,
                                                 String rulesetName)
            throws NoSuchRuleException, RuleException {
        try{
            // Passing null as the language code looks up the alias set without a language filter,
            // unlike the overload that takes a language code.
            String guid = this.persistenceHandler.
                    getAliasSetGUID(this.getConnection(), projectName, rulesetName, null);
            AliasSetRemote ri = (AliasSetRemote) aliasSetRemotes.get(guid);
            if (ri == null) {
                // go find this one by GUID
                ri = this.getAliasSetHome().findByGUID(guid);
                // and store in cache for subsequent reuse
                aliasSetRemotes.put(guid, ri);
            }
            return ri.getValue();
        } catch (FinderException fe) {
            throw new NoSuchRuleException(
                    "Exception finding alias set of ruleset " + rulesetName +
                    " in project " + projectName + " :" + fe.getMessage());
        } catch (RemoteException re) {
            Helper.logException(re);
            throw new EJBException("Exception finding alias set of ruleset " +
                                   rulesetName + " in project " +
                                   projectName, re);
        } catch (RuleException anye){
            anye.printStackTrace();
        throw new NoSuchRuleException("Exception finding alias set of ruleset " +
                               rulesetName + " in project " + projectName +
                               " : " + anye.getMessage());
    }
    }

    public AbstractAliasSet getAliasSetOfRuleset(String projectName,
                                                 String rulesetName,
                                                 String languageCode)
            throws NoSuchRuleException, RuleException {
        try{
            String guid = this.persistenceHandler.
                    getAliasSetGUID(this.getConnection(), projectName, rulesetName, languageCode);
            AliasSetRemote ri = (AliasSetRemote) aliasSetRemotes.get(guid);
            if (ri == null) {
                // go find this one by GUID
                ri = this.getAliasSetHome().findByGUID(guid);
                // and store in cache for subsequent reuse
                aliasSetRemotes.put(guid, ri);
            }
            return ri.getValue();
        } catch (FinderException fe) {
            throw new NoSuchRuleException(
                    "Exception finding alias set of ruleset " + rulesetName +
                    " in project " + projectName + " : " + fe.getMessage());
        } catch (RemoteException re) {
            Helper.logException(re);
            throw new EJBException("Exception finding alias set of ruleset " +
                                   rulesetName + " in project " +
                                   projectName, re);
        } catch (RuleException re){
            throw new NoSuchRuleException("Exception finding alias set of ruleset " +
                    rulesetName + " in project " + projectName + " : " + re.getMessage());
        }
    }

    /**
     * Returns the bean name of this bean.
     *
     * @return bean name
     */
    public String getBeanName() {
        // This fixed name identifies the bean in debug output.
        return "ReteAdmin";
    }

    /**
     * Gets a database connection from the data source
     * @return Database Connection
     */
    public Connection getConnection() {
        try {
            DataSource ds = (DataSource) this.getInitialContext().lookup(
                    "java:comp/env/jdbc/dataSource");
            // A new connection is returned on every call, and the caller owns it and must release
            // it.
            return ds.getConnection();
        } catch (NamingException ne) {
            throw new EJBException(
                    "Database connection parameters not configured properly", ne);
        } catch (SQLException sqle) {
            throw new EJBException(
                    "Could not establish connection with database", sqle);
        }
    }

    /**
     * @param prjName
     * @return String
     */
    public String getCurrentProjectVersionNumber(String prjName, Properties props)
            throws VersionException, NoSuchProjectException {
        Connection con = this.getConnection();    	
        try {

            String guid = this.persistenceHandler.getProjectGUID(this.getConnection(), prjName);

            // The GUID is resolved on a second connection, while the version is read on the
            // connection that the finally clause releases.
            return EntityVersionDatabaseHandler.getCurrentVersion(guid, con);
        } catch (RuleException anye) {
            Helper.logException(anye);
            throw new VersionException(
                    "Exception while getting current version of project " +
                    prjName + " : " + anye.getMessage());
        } finally {
        	this.releaseConnection(con);
        }
   }

    /**
     * @param prjName
     * @param rsName
     * @return
     */
    public String getCurrentRulesetVersionNumber(String prjName,
                                                 String rsName,
                                                 Properties props)
            throws VersionException {
        Connection con = this.getConnection();
        try {
        	
            String guid = this.persistenceHandler.
                    getRulesetGUID(this.getConnection(), prjName, rsName);
            // The version is read from the current-version row for this ruleset's GUID.
            return EntityVersionDatabaseHandler.getCurrentVersion(guid, con);
        } catch (RuleException re) {
            Helper.logException(re);
            throw new VersionException(
                    "Exception while getting current version number of ruleset " +
                    rsName + " :  " + re.getMessage());
        } finally {
        	this.releaseConnection(con);
        }
    }

    /**
     * Obtains an ruleset editing session, in which a ruleset under the rule store
     * can be edited. <U>Very Important</U> - All editing operations <B>must</B>
     * be carried out by further interactions with the returned {@link
     * RuleEditingSession} object.
     *
     * @param rulesetName String The ruleset to be edited.
     * @return RuleEditingSession An instance of an object that implements the
     * RuleEditingSession interface.
     */
    public RuleEditingSession getEditingSession(String rulesetName)
            throws NoSuchRuleException, RuleEditingException {
        // Only one editing session per ruleset name is allowed at a time. A second request for the
        // same name fails here until the first session is abandoned or committed.
        synchronized (sessions) {
            if (sessions.get(rulesetName) != null) {
                throw new RuleEditingException("Ruleset " +
                                               rulesetName +
                                               " already opened for editing");
            }
            // if a session does not exist for this ruleset then add this one.
            sessions.put(rulesetName, rulesetName);
        }

        // create a new session bean from this bean's home
        ReteAdminHome home = (ReteAdminHome) context.getEJBHome();
        try {
            RuleEditingSession session = home.create();
            return session;
        } catch (Exception e) {
            throw new RuleEditingException(e.getMessage());
        }
    }

    /**
     * Obtains an instance of the {@link javax.naming.InitialContext}.
     *
     * @return Instance of <code>InitialContext</code>
     * @throws NamingException If the <code>InitialContext</code> cannot be
     * instantiated.
     */
    public InitialContext getInitialContext() throws NamingException {
        // A single InitialContext is created per instance and reused for every lookup that
        // follows.
        if (ic == null) {
            ic = new InitialContext();
        }
        return ic;
    }

    /**
     * Returns the bean instance number
     * @return instNumber  bean instance number
     */
    protected final int getInstanceNumber() {
        return instNumber;
    }

    /**
    * Gets the Permission Set corresponding to the given name.
    *
    * @param permissionsetName  String Name of the permissionset required.
    * @return AbstractPermissionSet Permission Set corresponding to the given
    * name.
    * @exception NoSuchPermissionSetException if there is no permission set
    * in the permission store having the given name.
    */
    public AbstractPermissionSet getPermissionSet(String permissionsetName)
            throws NoSuchPermissionSetException {
		PermissionSetRemote ps = (PermissionSetRemote) permissionsetRemotes.get(permissionsetName);
        try {
            if (ps == null) {
                // go find this one by name
				ps = this.getPermissionSetHome().findByName(permissionsetName);
                // and store in cache for subsequent reuse
                permissionsetRemotes.put(permissionsetName, ps);
            }
            return ps.getValue();
        } catch (FinderException fe) {
            throw new NoSuchPermissionSetException("Exception finding permission set " + permissionsetName + " : " + fe.getMessage());
        } catch (RemoteException re) {
            Helper.logException(re);
            throw new EJBException("Exception finding permission set " +
                                   permissionsetName, re);
        }
    }

    /**
     * getPermissionSetHome - returns the permission set home object
     */
    protected PermissionSetHome getPermissionSetHome() {
        // The home is looked up lazily and cached on the instance, just as the other homes are.
        if (permissionSetHome == null) {
            try {
                Object obj = this.getInitialContext().lookup(
                        "java:comp/env/ejb/qrules/PermissionSet");
                permissionSetHome = (PermissionSetHome) PortableRemoteObject.narrow(obj,
                        permissionSetHomeClass != null ? permissionSetHomeClass :
                        (permissionSetHomeClass = classForName("com.melsanix.accesscontrol.ejb.PermissionSetHome")));
            } catch (Exception anye) {
                Helper.logException(anye);
                throw new EJBException("Exception looking up RuleSetHome ", anye);
            }
        }
        return permissionSetHome;
    }

    /**
    * Returns an array of Strings containing the names of all Permission Sets in the
    * permission store.
    *
    * @return String[] An array of Strings containing the names of all Permission Sets in the
    * Permission store. The array size indicates the number of permission sets present
    * in the Permission Store.
    */
    public String[] getPermissionSetNames() {
        Enumeration permissionSets = null;
        try {
            permissionSets = this.getPermissionSetHome().
                    findAllPermissionSets();
        } catch (FinderException e) {
            throw new EJBException("Exception finding permission set names ",
                                   e);
        } catch (RemoteException re) {
            throw new EJBException("Exception finding permission set names ",
                                   re);
        }

        Vector tmp = new Vector();
        while (permissionSets.hasMoreElements()) {
            Object obj = permissionSets.nextElement();
            PermissionSetRemote psr;
            try {
                // A plain cast is tried first. Only when it fails is the reference narrowed, and
                // the PermissionSetRemote class is loaded on that first fallback.
                psr = (PermissionSetRemote) obj;
            } catch (ClassCastException e) {
                psr = (PermissionSetRemote)
                	PortableRemoteObject.narrow(obj,
                		permissionSetRemoteClass != null ? permissionSetRemoteClass :
                    		(permissionSetRemoteClass = classForName("com.melsanix.accesscontrol.ejb.PermissionSetRemote")));
            }
            try {
                String permissionSetName = psr.getName();
                
                // store the remote in cache for later use
                permissionsetRemotes.put(permissionSetName, psr);
                tmp.add(permissionSetName);
            } catch (RemoteException re) {
                throw new EJBException(re);
            }
        }
        // A presized array makes toArray fill it and return it. If there are no permission sets,
        // the result is an empty array, not null.
        String[] retVal = new String[tmp.size()];
        retVal = (String[]) tmp.toArray(retVal);
        return retVal;
    }

    /**
     * retrieves the profiler statistics from the Rete for the given rule set.
     * In editing mode the statistics for the rule set will not 
     * be available.
     * @param rulesetName name of the rule set whose profiler statistics are 
     * required.
     * @throws Exception
     * @return ProfilerResult
     */
    public ProfilerResult getProfilerResult(String rulesetName)
            throws Exception {
        // The GUID is resolved from the name alone. Profiler data is then read from the running
        // Rete for that GUID.
        String rulesetGUID = this.persistenceHandler.
                getRulesetGUID(this.getConnection(), rulesetName);
        return ReteDetails.getProfilerResult(rulesetGUID);
    }

    /**
     * retrieves the profiler statistics from the Rete for the given rule set.
     * In editing mode the statistics for the rule set will not 
     * be available.
     * @param projectName name of the project to which the ruleset belongs
     * @param rulesetName name of the rule set whose profiler statistics are 
     * required.
     * @throws Exception
     * @throws RemoteException
     * @return ProfilerResult
     */
    public ProfilerResult getProfilerResult(String projectName,
                                            String rulesetName)
            throws Exception, RemoteException {
        // Resolving by project and name picks out one ruleset when names repeat across projects.
        String rulesetGUID = this.persistenceHandler.
                getRulesetGUID(this.getConnection(), projectName, rulesetName);
        return ReteDetails.getProfilerResult(rulesetGUID);
    }

    /**
     * gets a Project object corresponding to a name from the backend
     * database.
     * @param projectName name of project to be retrieved
     * @exception NoSuchProjectException if there is no project in the
     * rule store having the given name.
     * @exception RuleException
     * @return AbstractProject
     */
    public AbstractProject getProject(String projectName)
            throws NoSuchProjectException, RuleException {
        try {
		    String guid = this.persistenceHandler.getProjectGUID(this.getConnection(), projectName);
            // The project is cached by GUID. An unknown project name raises a RuleException from
            // the GUID lookup, which is reported below as NoSuchProjectException.
            ProjectRemote pri = (ProjectRemote) projectRemotes.get(guid);
            if (pri == null) {
                // go find this one by GUID
                pri = this.getProjectHome().findByGUID(guid);
                // and store in cache for subsequent reuse
                projectRemotes.put(guid, pri);
            }
            return ((ProjectBeanBI) pri).getValue();
        } catch (FinderException fe) {
            fe.printStackTrace();
            throw new NoSuchProjectException("Exception finding project " +
                    projectName + " :" + fe.getMessage());
        } catch (RemoteException re) {
            re.printStackTrace();
            throw new EJBException("Exception finding project " + projectName,
                                   re);
        } catch (RuleException anye){
            // Both a failure to resolve the GUID and a finder failure end up as
            // NoSuchProjectException.
            anye.printStackTrace();
            throw new NoSuchProjectException("Exception finding project " +
                    projectName + " :" + anye.getMessage());
        }
    }

    /**
     * gets the alias set version of a project corresponding to the version
     * number given
     * <p/>
     *
     * @param prjName
     * @param versionNum
     * @return AbstractAliasSet
     * @throws NoSuchVersionException
     * @throws VersionException
     */
    public AbstractAliasSet getProjectAliasSetVersion(String prjName,
            String versionNum, Properties props) throws NoSuchVersionException, VersionException {

        try {
            VersioningRemote vri = this.getVersioningHome().create();
            // The project alias set is always read in the default language.
            String entityPath = EntityVersionHelper.
                    getEntityPathForPrjAliasSet(
                    prjName, AbstractAliasSet.DEFAULT_LANGUAGE_CODE);;
            byte[] prasBytes = ((VersionAPI) vri).getVersion(entityPath,
                    versionNum, props);
            return EntityVersionHelper.parseAliasSet(prasBytes);
        } catch (CreateException ce) {
            Helper.logException(ce);
            throw new EJBException("Exception creating VersioningRemote ", ce);
        }

        catch (RemoteException re) {
            Helper.logException(re);
            throw new EJBException("Exception finding alias set of project " +
                                   prjName + " with version num " + versionNum,
                                   re);
        }
    }

    /**
     * Gets the version history of project
     * @param prjName
     * @return VersionMetadata[]
     * @throws VersionException
     */
    public VersionMetadata[] getProjectHistory(String prjName, Properties props)
            throws VersionException {

        try {
            VersioningRemote vri = this.getVersioningHome().create();
            String prEntityPath = EntityVersionHelper.
                    getEntityPathForPrjFile(prjName);
            // The history is for the project file path only, not for its alias set.
            return ((VersionAPI) vri).getHistory(prEntityPath, props);
        } catch (CreateException ce) {
            Helper.logException(ce);
            throw new EJBException("Exception creating VersioningRemote ", ce);
        }

        catch (RemoteException re) {
            re.printStackTrace();
            throw new EJBException(
                    "Exception while getting history of project " + prjName, re);
        }
    }

    protected ProjectHome getProjectHome() {
        // The project home is looked up lazily and cached once resolved.
        if (projectHome == null) {
            try {
                Object obj = this.getInitialContext().lookup(
                        "java:comp/env/ejb/qrules/Project");
                projectHome = (ProjectHome) PortableRemoteObject.narrow(obj,
                        projectHomeClass != null ? projectHomeClass : (projectHomeClass =
                        classForName("com.melsanix.qrules.ejb.ProjectHome")));
            } catch (Exception anye) {
                Helper.logException(anye);
                throw new EJBException("Exception looking up ProjectHome ", anye);
            }
        }
        return projectHome;
    }


    public String[] getProjectNames() {
        Enumeration projects = null;

        try {
            projects = this.getProjectHome().findAllProjects();
        } catch (FinderException fe) {
            throw new EJBException("Exception finding project names ", fe);
        } catch (RemoteException re) {
            throw new EJBException(re);
        }

        Vector tmp = new Vector();
        while (projects.hasMoreElements()) {
            Object obj = projects.nextElement();
            ProjectRemote pri = null;
            try {
                // A plain cast is tried first, with narrowing only when it fails, the same way as
                // for permission sets.
                pri = (ProjectRemote) obj;
            }
            catch (ClassCastException e) {
                pri = (ProjectRemote)
                        PortableRemoteObject.narrow(obj,
                		projectRemoteClass != null ? projectRemoteClass :
                    		(projectRemoteClass = classForName("com.melsanix.qrules.ejb.ProjectRemote")));
            }
            try {
                String projectName = ( (ProjectBeanBI) pri).getName();
                // This loop caches each remote under the project name, while getProject and
                // updateProject read and write this map by project GUID.
                projectRemotes.put(projectName, pri);
                tmp.add(projectName);
            } catch (RemoteException re) {
                throw new EJBException(re);
            }
        }
        String[] retVal = new String[tmp.size()];
        retVal = (String[]) tmp.toArray(retVal);
        return retVal;
    }

    /**
     * gets the project version corresponding to the version number given
     * <p/>
     * @param prjName
     * @param versionNum
     * @return AbstractProject
     * @throws NoSuchVersionException VersionException
     */
    public AbstractProject getProjectVersion(String prjName, String versionNum,
            Properties props) throws NoSuchVersionException, VersionException {

        try {
            VersioningRemote vri = this.getVersioningHome().create();
            String entityPath = EntityVersionHelper.
                    getEntityPathForPrjFile(prjName);
            // The project file bytes at the given version are parsed into a new project object.
            byte[] prjBytes = ((VersionAPI) vri).getVersion(entityPath,
                    versionNum, props);          
            return EntityVersionHelper.parseProject(prjBytes);
        } catch (CreateException ce) {
            Helper.logException(ce);
            throw new EJBException("Exception creating VersioningRemote ", ce);
        }

        catch (RemoteException re) {
            Helper.logException(re);
            throw new EJBException("Exception finding project version " +
                                   prjName + "with version num " + versionNum,
                                   re);
        }
    }

    /** Look up the RuleSetHome interface */
    protected RuleSetHome getRuleSetHome() {
        // The home is cached after the first successful lookup. If the lookup throws, the field
        // stays null and the next call tries again.
        if (ruleSetHome == null) {
            try {
            	Object obj
            		= this.getInitialContext().lookup(
                		"java:comp/env/ejb/qrules/RuleSet");
            	ruleSetHome
            		= (RuleSetHome) PortableRemoteObject.narrow(obj,
            			ruleSetHomeClass != null ?
                			ruleSetHomeClass : (ruleSetHomeClass = classForName(
                    		"com.melsanix.qrules.ejb.RuleSetHome")));
            } catch (Exception anye) {
            	Helper.logException(anye);
                throw new EJBException("Exception looking up RuleSetHome ", anye);
            }
        }
        return ruleSetHome;
    }

    /**
     * Gets the Ruleset corresponding to the given name.
     *
     * @param rulesetName String Name of the Ruleset required.
     * @return com.melsanix.qrules.engine.AbstractRuleset AbstractRuleset corresponding to the given name.
     * @exception NoSuchRuleException if there is no ruleset in the rule store having the given name.
     * @throws RuleException
     */
    public AbstractRuleset getRuleset(String rulesetName)
            throws NoSuchRuleException, RuleException {
        String rulesetGUID = this.persistenceHandler.getRulesetGUID(this.getConnection(), rulesetName);
        // The cache key is the ruleset GUID, resolved from the name through the database first. A
        // failure to resolve the GUID propagates before the try block.
        RuleSetRemote ri = (RuleSetRemote) ruleSetRemotes.get(rulesetGUID);
        try {
            if (ri == null) {
                // go find this one by GUID
                ri = this.getRuleSetHome().findByGUID(rulesetGUID);
                // and store in cache for subsequent reuse
                ruleSetRemotes.put(rulesetGUID, ri);
            }
            return ((RuleSetBeanBI) ri).getValue();
        } catch (FinderException fe) {
            throw new NoSuchRuleException("Exception finding ruleset " + rulesetName + " : " + fe.getMessage());
        } catch (RemoteException re) {
            Helper.logException(re);
            throw new EJBException("Exception finding ruleset " + rulesetName, re);
        }
    }

    /**
     * Returns the AbstractRuleset corresponding to a given name in the rule store.
     *
     * @param projectName The name of the project to which the ruleset belongs.
     * @param rulesetName The name of the ruleset that is required.
     * @throws RuleException
     * @return AbstractRuleset Example Code To call this method from your client.
     * @throws NoSuchRuleException if the ruleset does not exist
     * @throws NoSuchProjectException
     * <p/>
     * <br>Ruleset Ruleset;
     * ReteAdminHome adminHome;
     * ReteAdminRemote admin;
     * adminHome = ( ReteAdminHome ) PortableRemoteObject.narrow (
     * ic.lookup( "java:comp/env/ejb/qrules/ReteAdmin" ), ReteAdminHome.class );
     * admin = adminHome.create ();
     * <p/>
     */
    public AbstractRuleset getRuleset(String projectName, String rulesetName)
            throws NoSuchRuleException, NoSuchProjectException, RuleException {
        try {
            String guid = this.persistenceHandler.getRulesetGUID(this.getConnection(), projectName, rulesetName);
            // This is looked up by the GUID for this project and ruleset name pair, so rulesets
            // with the same name in different projects get separate cache entries.
            RuleSetRemote ri = (RuleSetRemote) ruleSetRemotes.get(guid);
            if (ri == null) {
                ri = this.getRuleSetHome().findByGUID(guid);
                ruleSetRemotes.put(guid, ri);
            }
            return ((RuleSetBeanBI) ri).getValue();
        } catch (FinderException fe) {
            throw new NoSuchRuleException("Exception finding ruleset " + rulesetName + " : " + fe.getMessage());
        } catch (RemoteException re) {
            Helper.logException(re);
            throw new EJBException("Exception finding ruleset " + rulesetName, re);
        } catch (RuleException re){
            // A name that resolves to no GUID is a missing ruleset, as in getProject.
            throw new NoSuchRuleException("Exception finding ruleset " + rulesetName + " : " + re.getMessage());
        }
    }

    /**
     * gets the Ruleset Alias Set version corresponding to the version number
     * given.
     *
     * @param prjName
     * @param rsName
     * @param versionNum
     * @return A clone of the Ruleset Alias Set version corresponding to the version number
     * given
     * @throws NoSuchVersionException
     * @throws VersionException
     */
    public AbstractAliasSet getRulesetAliasSetVersion(String prjName,
            String rsName, String versionNum, Properties props) throws
            NoSuchVersionException, VersionException {

        try {
            VersioningRemote vri = this.getVersioningHome().create();
            // Only the default-language alias set of the ruleset is read.
            String entityPath = EntityVersionHelper.
                    getEntityPathForRsAliasSet(
                    prjName, rsName, AbstractAliasSet.DEFAULT_LANGUAGE_CODE);
            byte[] prasBytes = ((VersionAPI) vri).getVersion(entityPath,
                    versionNum, props);
            return EntityVersionHelper.parseAliasSet(prasBytes);
        } catch (CreateException ce) {
            Helper.logException(ce);
            throw new EJBException("Exception creating VersioningRemote ", ce);
        }

        catch (RemoteException re) {
            Helper.logException(re);
            throw new EJBException("Exception finding alias set of ruleset " +
                                   rsName + " in project " + prjName +
                                   " with version num " + versionNum, re);
        }
    }

    /**
     * Gets the version history of ruleset in the given project
     * @return VersionMetadata[]
     * @throws VersionException
     */
    public VersionMetadata[] getRulesetHistory(String prjName, String rsName,
            Properties props) throws VersionException {
        try {

            VersioningRemote vri = this.getVersioningHome().create();
            String rsEntityPath = EntityVersionHelper.
                    getEntityPathForRuleset(prjName, rsName);
            // The history covers the ruleset file path, not its alias set.
            return ((VersionAPI) vri).getHistory(rsEntityPath, props);
        } catch (CreateException ce) {
            Helper.logException(ce);
            throw new EJBException("Exception creating VersioningRemote ", ce);
        }

        catch (RemoteException re) {
            re.printStackTrace();
            throw new EJBException("Exception while getting history of ruleset " +
                                   rsName, re);
        }
    }

    /**
     * Returns the names of rule sets available in the rule store.
     *
     * @return Array of Strings containing the names of rulesets
     * available in the rule store. This method returns an empty array if no
     * rules are currently available
     */
    public String[] getRulesetNames() {
        try {
            // get a java.util.Enumeration back
            Enumeration rulesets = this.getRuleSetHome().findAllRulesets();
            Vector tmp = new Vector();
            while (rulesets.hasMoreElements()) {
                Object obj = rulesets.nextElement();
                // Each element is always narrowed here, unlike the cast-first approach used for
                // projects and permission sets.
                RuleSetRemote ri = (RuleSetRemote)
                		PortableRemoteObject.narrow(obj,
                			ruleSetRemoteClass != null ?
                    			ruleSetRemoteClass : (ruleSetRemoteClass = classForName(
                        			"com.melsanix.qrules.ejb.RuleSetRemote")));
                // cache the remote object for later use
                ruleSetRemotes.put(( (RuleSetBeanBI) ri).getName(), ri);
                tmp.add(((RuleSetBeanBI) ri).getName());
            }
            String[] retVal = new String[tmp.size()];
            retVal = (String[]) tmp.toArray(retVal);
            return retVal;
        } catch (Exception e) {
            Helper.logException(e);
            throw new EJBException("Exception finding rule names: ", e);
        }
   }

    /**
     * gets the Ruleset version corresponding to the version number
     * given
     * <p/>
     * @param prjName
     * @param rsName
     * @param versionNum
     * @return Ruleset  *
     * @throws NoSuchVersionException
     * @throws VersionException
     */
    public AbstractRuleset getRulesetVersion(String prjName, String rsName, String versionNum,
            Properties props) throws NoSuchVersionException,
            VersionException {
        try {
            VersioningRemote vri = this.getVersioningHome().create();
            String entityPath = EntityVersionHelper.
                    getEntityPathForRuleset(prjName, rsName);

            byte[] rsBytes = ((VersionAPI) vri).getVersion(entityPath,
                    versionNum, props);
            return EntityVersionHelper.parseRuleset(rsBytes);
        } catch (CreateException ce) {
            Helper.logException(ce);
            throw new EJBException("Exception creating VersioningRemote ", ce);
        }

        catch (RemoteException re) {
            Helper.logException(re);
            throw new EJBException("Exception finding ruleset " + rsName +
                                   " with version num " + versionNum, re);
        }
    }

    protected VersioningHome getVersioningHome() {
        // The versioning home is cached per instance. A new VersioningRemote is still created for
        // every version operation.
        if (versioningHome == null) {
            try {
                Object obj = this.getInitialContext().lookup(
                        "java:comp/env/ejb/qrules/Versioning");
                versioningHome = (VersioningHome) PortableRemoteObject.narrow(
                        obj, versioningHomeClass != null ? versioningHomeClass :
                        (versioningHomeClass =
                        classForName("com.melsanix.versioncontrol.ejb.VersioningHome")));
            } catch (Exception anye) {
                Helper.logException(anye);
                throw new EJBException("Exception looking up VersioningHome ", anye);
            }
        }
        return versioningHome;
    }

    /**
     * Whether this rule source supports auto reload
     * @return boolean true
     */
    public boolean isAutoReloadSupported() {
        // Always true.
        return true;
    }

    /**
     * Checks whether the given operation is allowed on the bean
     * @param opCode int operation code for the operation
     * @return boolean true if allowed, false if not
     */
    public boolean isOperationAllowed(int opCode) {
        // Codes 2001 to 2016 are allowed except 2012. Every other code is refused.
        switch (opCode) {
            case RuleAdminAPI.OPERATION_GET_RULESET_NAMES:
                return true;
            case RuleAdminAPI.OPERATION_ADD_RULESET:
                return true;
            case RuleAdminAPI.OPERATION_UPDATE_RULESET:
                return true;
            case RuleAdminAPI.OPERATION_EDIT_RULESET:
                return true;
            case RuleAdminAPI.OPERATION_RELOAD_RULESET:
                return true;
            case RuleAdminAPI.OPERATION_GET_PROFILER_RESULT:
                return true;
            case RuleAdminAPI.OPERATION_RESET_PROFILER:
                return true;
            case RuleAdminAPI.OPERATION_ADD_ALIASSET:
                return true;
            case RuleAdminAPI.OPERATION_UPDATE_ALIASSET:
                return true;
            case RuleAdminAPI.OPERATION_GET_PROJECT_NAMES:
                return true;
            case RuleAdminAPI.OPERATION_UPDATE_PROJECT:
                return true;
            case RuleAdminAPI.OPERATION_GET_PERMISSIONSET_NAMES:
                return true;
            case RuleAdminAPI.OPERATION_GET_PERMISSIONSET:
                return true;
            case RuleAdminAPI.OPERATION_ADD_PERMISSIONSET:
                return true;
            case RuleAdminAPI.OPERATION_UPDATE_PERMISSIONSET:
                return true;
        }
        return false;
    }
    /** helper method to close connections gracefully*/
    private void releaseConnection(Connection con){
        try{
            // A null connection or one that is already closed is skipped. Close errors are printed
            // and never propagated, so the finally blocks that call this cannot throw from here.
            if(con!=null)
                if (!con.isClosed())
                    con.close();
        }catch(Exception e){
            System.err.println("Error in closing the Connection:"+ e.getMessage());
        }
    }

    /**
     * does nothing.
     *
     * @param name String    name of  specific permission set to be reloaded
     * @throws NoSuchPermissionSetException NoSuchPermissionSetException
     * @throws PermissionSetException PermissionSetException
     */
    public void reloadPermissionSet(String name)
            throws NoSuchPermissionSetException, PermissionSetException {
    }

    /**
     * does nothing.
     *
     * @param name String    name of  specific project to be reloaded
     * @throws NoSuchProjectException NoSuchProjectException
     * @throws RuleException RuleException
     */
    public void reloadProject(String name)
            throws NoSuchProjectException, RuleException {
    }


    /**
     * does nothing.
     *
     * @param name String    name of  specific ruleset to be reloaded
     * @throws NoSuchRuleException NoSuchRuleException
     * @throws RuleException RuleException
     */
    public void reloadRuleset(String name)
            throws NoSuchRuleException, RuleException {
    }

    /**
     * does nothing.
     *
     * @param projectName String name of the project to which the given ruleset belongs.
     * @param rulesetName String    name of  specific ruleset to be reloaded
     * @throws NoSuchRuleException NoSuchRuleException
     * @throws NoSuchProjectException NoSuchProjectException
     * @throws RuleException RuleException
     */
    public void reloadRuleset(String projectName, String rulesetName)
            throws NoSuchRuleException, NoSuchProjectException, RuleException {
        // This delegates to the single-argument version, which does nothing, so the project name
        // has no effect.
        this.reloadRuleset(rulesetName);
    }

    /**
     * Resets the profiler statistics in the Rete for the given 
     * rule set. In an editing session the profiler statistics
     * for the rule set will not be available.
     * @param rulesetName name of the rule set for which the profiler statistics
     * need to be reset.
     * @throws Exception
     */
    public void resetProfiler(String rulesetName)
            throws Exception {
        // The reset applies to the running Rete identified by the resolved GUID.
        String rulesetGUID = this.persistenceHandler.getRulesetGUID(this.getConnection(), rulesetName);
        ReteDetails.resetProfiler(rulesetGUID);
    }

    /**
     * Resets the profiler statistics in the Rete for the given 
     * rule set. In an editing session the profiler statistics
     * for the rule set will not be available.
     * @param projectName name of the project to which the ruleset belongs
     * @param rulesetName name of the rule set for which the profiler statistics
     * need to be reset.
     * @throws Exception
     * @throws RemoteException
     */
    public void resetProfiler(String projectName, String rulesetName)
            throws Exception, RemoteException {
        String rulesetGUID = this.persistenceHandler.
                getRulesetGUID(this.getConnection(), projectName, rulesetName);
        ReteDetails.resetProfiler(rulesetGUID);
    }

    /**
     *
     * @param prjName
     * @param rsName
     * @param versionNum
     * @param props
     * @return boolean  true if ruleset revert successful
     * @throws VersionException
     */
    public boolean revertToOlderRulesetVersion(String prjName, String rsName, String versionNum,
                                                Properties props)
            throws VersionException {
        Connection con = this.getConnection();
        try {
            AbstractRuleset rs = null;
            byte[] asBytes = null;
            try {
                VersioningRemote vri = this.getVersioningHome().create();
                String rsEntityPath = EntityVersionHelper.
                        getEntityPathForRuleset(prjName, rsName);
                String asEntityPath = EntityVersionHelper.
                        getEntityPathForRsAliasSet(
                        prjName, rsName, AbstractAliasSet.DEFAULT_LANGUAGE_CODE);
                // Both the ruleset and its default-language alias set are read at the same version
                // number. They were checked in under one number, so one number serves for both.
                byte[] rsBytes = ( (VersionAPI) vri).getVersion(
                        rsEntityPath, versionNum, props);
                asBytes = ( (VersionAPI) vri).getVersion(asEntityPath,
                        versionNum, props);
                // Only the ruleset is parsed here, because the consistency check needs it. The
                // alias set bytes stay unparsed until the check passes.
                rs = EntityVersionHelper.parseRuleset(rsBytes);
            } catch (Exception anye) {
                anye.printStackTrace();
                throw new VersionException(
                        "Exception while reverting ruleset " + rsName +
                        " in project " + prjName + " to version " + versionNum +
                        " : " + anye.getMessage());
            }

            // The version read from the repository is checked before anything is written. If it is
            // inconsistent, a VersionException leaves the rule store and the current-version rows
            // unchanged.
            this.checkForInConsistenciesInPreconditionsAndCommonDefinitions(
                    (Ruleset) rs, versionNum);
            try {
                AbstractAliasSet as = EntityVersionHelper.parseAliasSet(asBytes);
                // update the rule store with the ruleset and aliasset
                this.updateRuleset(rs);
                this.updateAliasSet(as);
                EntityVersionDatabaseHandler.updateCurrentVersion(rs.getGUID(),
                        versionNum, con);
                EntityVersionDatabaseHandler.updateCurrentVersion(as.getGUID(),
                        versionNum, con);
            } // rethrow this exception as an application level exception
            catch (Exception anye) {
                anye.printStackTrace();
                throw new VersionException(
                        "Exception while reverting ruleset " + rsName +
                        " in project " + prjName + " to version " + versionNum +
                        " : " + anye.getMessage());
            }
        } finally {
        	this.releaseConnection(con);
        }
        // A failure inside this method always throws, so the only outcome it returns is true.
        return true;
    }
    
    /**
     * Sets the context of the session created for this bean.
     *
     * @param ctx -
     *            The session context
     */
    public void setSessionContext(SessionContext ctx) {
        context = ctx;
        // The naming context is created as soon as the container supplies a context, so a naming
        // failure surfaces while the bean is set up and not during a business call.
        if (context != null) {
            try {
                this.getInitialContext();
            } catch (Exception anye) {
                Helper.logException(anye);
                throw new EJBException(anye);
            }
        }
        // This logs under the name returned by getBeanName.
        Helper.debug("setSessionContext called", this.getBeanName());
        return;
    }

    /**
     * Updates the rule store with the given AliasSet. This behaviour is
     * the same as commitAliasSet() - this method is merely a convenience
     * method for non-editing users.
     *
     * @param aliasset AliasSet The aliasset, which may be the same object or an
     * additional object of the same type as used in an earlier edit session, but
     * having the same name.
     * @exception NoSuchRuleException if the given aliasset
     * does not exist in the rule store.
     * @exception RuleException
     * @see #commitAliasSet
     */
    public void updateAliasSet(AbstractAliasSet aliasset)
            throws NoSuchRuleException, RuleException {
        String aliassetName = aliasset.getName();
        String guid = aliasset.getGUID();
        // Updates go through the GUID-keyed entry, so an alias set is found only by the GUID it
        // carries.
        AliasSetRemote ri = (AliasSetRemote) aliasSetRemotes.get(guid);
        try {
            if (ri == null) {
                // go find this one by GUID
                ri = this.getAliasSetHome().findByGUID(guid);
                // and store in cache for subsequent reuse
                aliasSetRemotes.put(guid, ri);
            }
            // An entity that cannot be found raises a FinderException, which is reported as
            // NoSuchRuleException. That is what lets commitAliasSet report a missing alias set.
            ri.setValue((AliasSet) aliasset);
        } catch (FinderException fe) {
            throw new NoSuchRuleException("Exception finding aliasset " + aliassetName + " : " + fe.getMessage());
        } catch (RemoteException re) {
            Helper.logException(re);
            throw new EJBException("Exception finding aliasset " + aliassetName, re);
        }
    }

    /**
     * Updates the permission store with the given permission set object.
     * This behaviour is the same as commitPermissionSet - this
     * method is merely a convenience method for non-editing users.
     *
     * @param permissionSet AbstractPermissionSet The permission set,
     * which may be the same object or an additional object of the
     * same type as used in an earlier edit session, but having the
     * same name.
     * @exception NoSuchPermissionSetException if the given permission
     * set does not exist in the permission store.
     * @exception PermissionSetException
     * @see #commitPermissionSet
     */
    public void updatePermissionSet(AbstractPermissionSet permissionSet)
            throws NoSuchPermissionSetException, PermissionSetException {
        String permissionSetName = permissionSet.getName();
        // Permission sets are cached and found by name, not by GUID.
        PermissionSetRemote ps = (PermissionSetRemote) permissionsetRemotes.get(permissionSetName);
        try {
            if (ps == null) {
                // go find this one by name
				ps = this.getPermissionSetHome().findByName(permissionSetName);
                // and store in cache for subsequent reuse
                permissionsetRemotes.put(permissionSetName, ps);
            }
            ps.setValue(permissionSet);

        } catch (FinderException fe) {
            throw new NoSuchPermissionSetException("Exception finding permission set " + permissionSetName + " : " + fe.getMessage());
        } catch (RemoteException re) {
            Helper.logException(re);
            throw new EJBException("Exception finding permission set " + permissionSetName, re);
        }
    }

    /**
     * Updates the rule store with the given AbstractProject. This behaviour is
     * the same as commitProject() - this method is merely a convenience
     * method for non-editing users.
     *
     * @param project AbstractProject The AbstractProject object to be committed.
     * @exception NoSuchProjectException  if the no project called  projectName
     * is present in the rule store.
     * @exception RuleException  RuleException
     * @see #commitProject
     */
    public void updateProject(AbstractProject project)
            throws NoSuchProjectException, RuleException {
        String projectName = project.getName();
        try {
        	String guid = project.getGUID();
            // The project is located by its GUID, so renaming the project object does not change
            // which stored project is updated.
            ProjectRemote pri = (ProjectRemote) projectRemotes.get(guid);
            if (pri == null) {
                // go find this one by unique key
                pri = this.getProjectHome().findByGUID(project.getGUID());
                // and store in cache for subsequent reuse
                projectRemotes.put(guid, pri);
            }
            ( (ProjectBeanBI) pri).setValue((Project) project);
        } catch (FinderException fe) {
            throw new NoSuchProjectException("Exception finding project " + projectName + " : " + fe.getMessage());
        } catch (RemoteException re) {
            Helper.logException(re);
            throw new EJBException("Exception finding project " + projectName, re);
        }
    }

    /**
     * Commits the given project and its alias set and checks both in to
     * version control.
     *
     * @throws VersionException
     */
   public void updateProjectVersion(AbstractProject pr, AbstractAliasSet pras,
            String comments, Properties props) throws NoSuchProjectException, RuleException,
            VersionException {
        Connection con = this.getConnection();
        try {
            // props must not be null, since "UserName" is read from it directly.
            String modifiedBy = (String) props.get("UserName");
            // The project and its alias set are committed to the rule store before the check-in. A
            // missing entity surfaces here as a RuleEditingException, which is rethrown below as
            // an EJBException.
            this.commitProject(pr);
            this.commitAliasSet(pras);
            String prjName = pr.getName();
            //add the version controlled project
            VersioningRemote vri = this.getVersioningHome().create();
            String prEntityPath = EntityVersionHelper.
                    getEntityPathForPrjFile(prjName);
            String asEntityPath = EntityVersionHelper.
                    getEntityPathForPrjAliasSet(
                    prjName, AbstractAliasSet.DEFAULT_LANGUAGE_CODE);

            // The stored current version is passed as the base version of the forced check-in for
            // both the project file and its alias set.
            String verNo = EntityVersionDatabaseHandler.getCurrentVersion(pr.getGUID(), con);
            VersionMetadata prvmeta = new VersionMetadata(prEntityPath, verNo,
                    comments, modifiedBy, null);
            VersionMetadata asvmeta = new VersionMetadata(asEntityPath, verNo,
                    comments, modifiedBy, null);

            byte[] prBytes = EntityVersionHelper.getProjectBytes(pr);
            byte[] asBytes = EntityVersionHelper.getAliasSetBytes(pras);
            // The version returned for the project file becomes the current version of both the
            // project and its alias set. The alias set's own result is not kept.
            String newVersion = ( (VersionAPI) vri).forceCheckIn(prvmeta, prBytes,
                    comments, props);
            ( (VersionAPI) vri).forceCheckIn(asvmeta, asBytes, comments, props);
            EntityVersionDatabaseHandler.updateCurrentVersion(pr.getGUID(), newVersion, con);
            EntityVersionDatabaseHandler.updateCurrentVersion(pras.getGUID(), newVersion, con);
        } catch (CreateException ce) {
            Helper.logException(ce);
            throw new EJBException("Exception updating version of project " +
                                   pr.getName(), ce);
        }

        catch (RemoteException re) {
            re.printStackTrace();
            throw new EJBException("Exception updating version of project " +
                                   pr.getName(), re);
        } catch (RuleEditingException ree) {
            ree.printStackTrace();
            throw new EJBException("Exception updating version of project " +
                                   pr.getName(), ree);
        }finally {
            this.releaseConnection(con);
        }
    }

    /**
     * Updates the rule store with the given <code>AbstractRuleset</code>.
     * This behaviour is the same as commitRuleset() - this method is merely a
     * convenience method for non-editing users.
     *
     * @param ruleset AbstractRuleset The Ruleset object be committed.
     * @exception NoSuchRuleException if the given ruleset
     * is not present in the rule store.
     * @exception RuleException
     * @see #commitRuleset
     */
    public void updateRuleset(AbstractRuleset ruleset)
            throws NoSuchRuleException, RuleException {
        String rulesetName = ruleset.getName();
        String guid = ruleset.getGUID();
        // The ruleset is located by GUID. The name is used only in error messages.
        RuleSetRemote ri = (RuleSetRemote) ruleSetRemotes.get(guid);
        try {
            if (ri == null) {
                // go find this one by GUID
                ri = this.getRuleSetHome().findByGUID(guid);
                // and store in cache for subsequent reuse
                ruleSetRemotes.put(guid, ri);
            }
            ( (RuleSetBeanBI) ri).setValue((Ruleset) ruleset);
        } catch (FinderException fe) {
            throw new NoSuchRuleException("Exception finding ruleset " + rulesetName + " : " + fe.getMessage());
        } catch (RemoteException re) {
            Helper.logException(re);
            throw new EJBException("Exception finding ruleset " + rulesetName, re);
        }
    }

    /**
     * Updates the given Ruleset in version control
     * @param rs       Ruleset
     * @param rsas     Ruleset Alias Set
     * @param comments
     * @param props
     * @throws NoSuchRuleException
     * @throws RuleException
     * @throws VersionException
     */
    public void updateRulesetVersion(AbstractRuleset rs, AbstractAliasSet rsas,
                               String comments, Properties props) throws
            NoSuchRuleException, RuleException, VersionException {
        Connection con = this.getConnection();
        try {
            // props must not be null. A missing "UserName" entry gives a null modifier.
            String modifiedBy = (String) props.get("UserName");
            // commitRuleset also ends any editing session open under this ruleset name.
            this.commitRuleset(rs);
            this.commitAliasSet(rsas);
            String prjName = rs.getProjectName();
            String rsName = rs.getName();
            VersioningRemote vri = this.getVersioningHome().create();
            String rsEntityPath = EntityVersionHelper.
                    getEntityPathForRuleset(prjName, rsName);
            String asEntityPath = EntityVersionHelper.
                    getEntityPathForRsAliasSet(
                    prjName, rsName, AbstractAliasSet.DEFAULT_LANGUAGE_CODE);

            // The current version stored for the ruleset GUID is used as the base version for both
            // forced check-ins.
            String verNo = EntityVersionDatabaseHandler.getCurrentVersion(rs.getGUID(), con);
            VersionMetadata rsvmeta = new VersionMetadata(rsEntityPath, verNo,
                    comments, modifiedBy, null);
            VersionMetadata asvmeta = new VersionMetadata(asEntityPath, verNo,
                    comments, modifiedBy, null);

            byte[] rsBytes = EntityVersionHelper.getRulesetBytes(rs);
            byte[] asBytes = EntityVersionHelper.getAliasSetBytes(rsas);
            // The ruleset's new version number is written as the current version of both the
            // ruleset and its alias set.
            String newVersion = ( (VersionAPI) vri).forceCheckIn(rsvmeta,
                    rsBytes, comments, props);
            ( (VersionAPI) vri).forceCheckIn(asvmeta, asBytes, comments, props);
            EntityVersionDatabaseHandler.updateCurrentVersion(rs.getGUID(),
                    newVersion, con);
            EntityVersionDatabaseHandler.updateCurrentVersion(rsas.getGUID(),
                    newVersion, con);

        } catch (CreateException ce) {
            Helper.logException(ce);
            throw new EJBException("Exception creating VersioningRemote ", ce);
        }

        catch (RemoteException re) {
            re.printStackTrace();
            throw new EJBException("Exception updating version of ruleset " +
                                   rs.getName(), re);
        } catch (RuleEditingException ree) {
            ree.printStackTrace();
            throw new EJBException("Exception updating version of ruleset  " +
                                   rs.getName(), ree);
        }finally {
            this.releaseConnection(con);
        }
    }

    /**
    Checks for the validity of the addition of the given
    object to the rule store. This method is used by a rule editing session
    to verify the addition of a given rule object to a rule set, or
    rule set / alias set to the rule base.
    */
    public void verifyAdd(Object obj)
            throws RuleEditingException {
        // The validator keeps a message about the last failed check, and it is included in the
        // exception.
        if (!validator.verifyAdd(obj)){
            throw new RuleEditingException("Cannot add object :" + validator.getMessage());
        }
    }

    /**
    Checks for the validity of the removal of the given
    object to the rule store. This method is used by a rule editing session
    to verify the removal of a given rule object to a rule set, or
    rule set / alias set to the rule base.
    */
    public void verifyRemove(Object obj)
            throws RuleEditingException {
        // The validator's message explains why the removal was refused.
        if (!validator.verifyRemove(obj)){
            throw new RuleEditingException("Cannot remove object :" + validator.getMessage());
        }
    }
}
