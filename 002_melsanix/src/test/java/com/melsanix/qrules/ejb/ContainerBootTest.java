package com.melsanix.qrules.ejb;

import com.melsanix.accesscontrol.ejb.PermissionSetHome;
import com.melsanix.qrules.ejb.admin.ReteAdminHome;
import com.melsanix.qrules.ejb.api.RuleAPIHome;
import com.melsanix.qrules.parser.NewParserMain;
import com.melsanix.qrules.rom.Project;
import com.melsanix.qrules.rom.Ruleset;
import com.melsanix.versioncontrol.ejb.EntityVersionHome;
import com.melsanix.versioncontrol.ejb.TagHome;
import com.melsanix.versioncontrol.ejb.VersioningHome;

import java.sql.Connection;
import java.sql.Statement;

import javax.ejb.EJBHome;
import javax.naming.Context;
import javax.rmi.PortableRemoteObject;
import javax.sql.DataSource;
import javax.transaction.Status;
import javax.transaction.UserTransaction;

import junit.framework.TestCase;

/**
 * Boots the embedded container as ContainerMain does, once for all tests of a run, and holds
 * what the bean tests share: the homes, a client transaction and the sample rule data, a ruleset
 * of one rule that appends " has a long name" to a StringBuffer fact longer than 5 characters.
 */
public class ContainerBootTest extends TestCase {

	/**
	 * Parallel to HOMES, index by index. The first six are entity beans and the rest are session
	 * beans, which the i >= 6 check relies on.
	 */
	private static final String[] EJB_NAMES = {"PermissionSet", "Project", "RuleSet", "AliasSet",
		"EntityVersion", "Tag", "Versioning", "Rete", "ReteAdmin", "RuleAPI"};
	private static final Class[] HOMES = {PermissionSetHome.class, ProjectHome.class,
		RuleSetHome.class, AliasSetHome.class, EntityVersionHome.class, TagHome.class,
		VersioningHome.class, ReteHome.class, ReteAdminHome.class, RuleAPIHome.class};

	/**
	 * Built once per run and shared, so every test class sees the same container and database.
	 */
	private static Context context;

	/**
	 * Synchronized so that concurrent first calls boot only once. context is set only after
	 * createTables succeeds, so a failed start is retried on the next call.
	 */
	public static synchronized Context context() throws Exception {
		if (context == null) {
			Context ctx = ContainerMain.boot();
			ContainerMain.createTables(ctx);
			context = ctx;
		}
		return context;
	}

	/** The home of the bean with the given ejb-name, as a client looks it up */
	public static Object home(String ejbName, Class homeClass) throws Exception {
		// Homes are bound as ejb-name plus "RemoteHome", for example "RuleSetRemoteHome".
		return PortableRemoteObject.narrow(context().lookup(ejbName + "RemoteHome"), homeClass);
	}

	/** A client transaction, for an entity's create and its first setValue */
	public static UserTransaction transaction() throws Exception {
		return (UserTransaction) context().lookup("java:comp/UserTransaction");
	}

	/** ContainerMain's ruleset under another project, name and guid. */
	public static String rulesetXml(String projectName, String rulesetName, String guid) {
		// Depends on the exact attribute text in RULESET. If that text changes, replace matches
		// nothing and the Start names remain. The rule guid becomes guid + "-AR", for example
		// "E-RS-AR".
		return ContainerMain.RULESET
			.replace("name=\"Greeting\" projectname=\"Start\" guid=\"START-RS\"",
				"name=\"" + rulesetName + "\" projectname=\"" + projectName + "\" guid=\"" + guid + "\"")
			.replace("guid=\"START-AR\"", "guid=\"" + guid + "-AR\"");
	}

	public static Ruleset ruleset(String projectName, String rulesetName, String guid) throws Exception {
		return (Ruleset) NewParserMain.loadRuleset(rulesetXml(projectName, rulesetName, guid));
	}

	public static Project project(String name, String guid) {
		Project project = new Project();
		project.setName(name);
		project.setGUID(guid);
		return project;
	}

	/**
	 * Stores a project through the Project home. The create and the first setValue share a
	 * transaction: the new row has no XML before that.
	 */
	public static void storeProject(Project project) throws Exception {
		UserTransaction tx = transaction();
		tx.begin();
		try {
			ProjectHome projectHome = (ProjectHome) home("Project", ProjectHome.class);
			projectHome.create(project.getGUID(), project.getName()).setValue(project);
			tx.commit();
		} finally {
			// After a commit the status is no longer active, so this rolls back only when create
			// or setValue threw.
			if (tx.getStatus() == Status.STATUS_ACTIVE) {
				tx.rollback();
			}
		}
	}

	/**
	 * Stores a project and its ruleset through the Project and RuleSet homes, each create in one
	 * transaction with its first setValue.
	 */
	public static void storeProjectAndRuleset(String projectName, String projectGUID,
			String rulesetName, String rulesetGUID) throws Exception {
		Project project = project(projectName, projectGUID);
		// The project must list the ruleset and be stored before the ruleset row is created with
		// its GUID.
		project.addRuleset(rulesetName, rulesetGUID);
		storeProject(project);
		UserTransaction tx = transaction();
		tx.begin();
		try {
			RuleSetHome ruleSetHome = (RuleSetHome) home("RuleSet", RuleSetHome.class);
			ruleSetHome.create(projectGUID, rulesetName, rulesetGUID)
				.setValue(ruleset(projectName, rulesetName, rulesetGUID));
			tx.commit();
		} finally {
			if (tx.getStatus() == Status.STATUS_ACTIVE) {
				tx.rollback();
			}
		}
	}

	public void testAllBeansDeployedAndTablesCreated() throws Exception {
		for (int i = 0; i < EJB_NAMES.length; i++) {
			EJBHome home = (EJBHome) home(EJB_NAMES[i], HOMES[i]);
			assertEquals(EJB_NAMES[i], HOMES[i], home.getEJBMetaData().getHomeInterfaceClass());
			assertEquals(EJB_NAMES[i], i >= 6, home.getEJBMetaData().isSession());
		}
		DataSource ds = (DataSource) context().lookup(ContainerMain.DATA_SOURCE);
		Connection con = ds.getConnection();
		try {
			Statement stmt = con.createStatement();
			// These queries only prove that both schema files ran.
			stmt.executeQuery("SELECT COUNT(*) FROM QUICKRULES_REGISTERED_EXECUTION_SETS").close();
			stmt.executeQuery("SELECT COUNT(*) FROM QUICKRULES_VERSION_MAP").close();
			stmt.close();
		} finally {
			con.close();
		}
	}
}
