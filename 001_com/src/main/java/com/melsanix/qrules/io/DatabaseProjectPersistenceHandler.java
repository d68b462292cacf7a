/*
 * Stores rule projects as database rows keyed by project GUID, each holding the name, a
 * millisecond timestamp and the project serialized as XML bytes. SQL text comes from a
 * DatabaseSqlHandler, while a QuickRulesPersistenceHandler resolves names to GUIDs and closes
 * statements and result sets. Every operation prepares a fresh statement on the one connection
 * that setAndTestConnection stores, so a constructor must finish before any other call. Updates
 * first merge the stored project's rulesets into the incoming project, recording the added ruleset
 * names in mergedList and projectMerged, and then remove those rulesets from the caller's object
 * after saving.
 */
package com.melsanix.qrules.io;

import com.melsanix.qrules.engine.AbstractProject;
import com.melsanix.qrules.engine.DuplicateProjectNameException;
import com.melsanix.qrules.engine.NoSuchProjectException;
import com.melsanix.qrules.engine.RuleException;
import com.melsanix.qrules.parser.NewProjectParserMain;
import com.melsanix.qrules.rom.Project;
import com.melsanix.qrules.sql.QuickRulesPersistenceHandler;
import com.melsanix.qrules.util.ByteUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DatabaseProjectPersistenceHandler {

	private Connection con = null;
	/**
	 * Names of rulesets found in the stored project but not in the incoming one; mergeMaps appends
	 * to it and only updateProject clears it, so calls to confirmProjectExport accumulate entries.
	 */
	private List mergedList = new ArrayList();
	private QuickRulesPersistenceHandler persistenceHandler;
	/**
	 * Set to true by mergeMaps whenever a ruleset is recorded as merged; no method shown sets it
	 * back to false.
	 */
	private boolean projectMerged = false;
	private DatabaseSqlHandler sqlHandler;
	private Map statements = new HashMap(20);

	/**
	 * Loads the JDBC driver class by name and instantiates it, turning any instantiation failure
	 * into an SQLException that names the driver, before opening the connection and verifying the
	 * project table.
	 */
	public DatabaseProjectPersistenceHandler(String driverName, String url,
			String user, String password) throws ClassNotFoundException,
			SQLException {
		sqlHandler = new DatabaseSqlHandler(1);
		Class clazz = Class.forName(driverName);

		try {
			clazz.newInstance();
		} catch (Exception e) {
			throw new SQLException("Could not get instance of driver "
					+ driverName);
		}

		Connection con = DriverManager.getConnection(url, user, password);

		persistenceHandler = new QuickRulesPersistenceHandler(false);
		// The connection becomes the field value only inside setAndTestConnection, which also runs
		// the table check.
		setAndTestConnection(con);
	}

	public DatabaseProjectPersistenceHandler(Connection con)
			throws SQLException {
		sqlHandler = new DatabaseSqlHandler(1);
		persistenceHandler = new QuickRulesPersistenceHandler(false);
		setAndTestConnection(con);
	}

	/**
	 * Rejects the project if a row already has its GUID or its name, then inserts the XML form;
	 * both checks use the same duplicate-name message.
	 */
	public void addProject(AbstractProject project)
			throws DuplicateProjectNameException, RuleException,
			UnsupportedOperationException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = getPreparedStatement(sqlHandler.getSelectPrepareStatement());
			ps.setString(1, project.getGUID());
			rs = ps.executeQuery();

			if (rs.next()) {
				throw new DuplicateProjectNameException(
						"There already exists a project with the name "
								+ project.getName());
			}
		} catch (SQLException sqle) {
			throw new RuleException(sqle);
		} finally {
			persistenceHandler.close(null, ps, rs);
		}

		try {
			// The column index is set to 1 around building the name lookup and reset straight
			// after it, so later statements use the handler's default state.
			sqlHandler.setColumnIndex(1);
			ps = getPreparedStatement(sqlHandler
					.getSelectPrepareStatementForProjectName());
			ps.setString(1, project.getName());
			sqlHandler.resetColumnIndex();
			rs = ps.executeQuery();

			if (rs.next()) {
				throw new DuplicateProjectNameException(
						"There already exists a project with the name "
								+ project.getName());
			}
		} catch (SQLException sqle) {
			throw new RuleException(sqle);
		} finally {
			persistenceHandler.close(null, ps, null);
		}

		try {
			byte[] xmlstring = NewProjectParserMain.writeXml((Project) project);

			ps = getPreparedStatement(sqlHandler.getInsertPrepareStatement());

			InputStream is = new ByteArrayInputStream(xmlstring);

			// Insert parameters are GUID, name, current time in milliseconds, then the XML bytes
			// streamed with their exact length.
			ps.setString(1, project.getGUID());
			ps.setString(2, project.getName());
			ps.setLong(3, System.currentTimeMillis());
			ps.setBinaryStream(4, is, xmlstring.length);
			ps.executeUpdate();
		} catch (Exception anye) {
			throw new RuleException(anye);
		} finally {
			persistenceHandler.close(null, ps, null);
		}
	}

	public void confirmProjectExport(AbstractProject project, boolean test)
			throws NoSuchProjectException, RuleException,
			UnsupportedOperationException {
		mergeProjects(project, test);
	}

	/**
	 * Resolves the name to a GUID, confirms a row exists for that GUID, then deletes by GUID; a
	 * missing row keeps its NoSuchProjectException, while other failures are wrapped in
	 * RuleException.
	 */
	public void deleteProject(String projectName) throws NoSuchProjectException,
			RuleException, UnsupportedOperationException {
		PreparedStatement ps = null;
		String projectGUID = null;
		ResultSet rs = null;
		try {
			projectGUID = persistenceHandler.getProjectGUID(con, projectName);
			ps = getPreparedStatement(sqlHandler.getSelectPrepareStatement());
			ps.setString(1, projectGUID);
			rs = ps.executeQuery();

			if (!rs.next()) {
				throw new NoSuchProjectException("No such project: "
						+ projectName);
			}
		} catch (SQLException sqle) {
			throw new RuleException(sqle);
		} catch (NoSuchProjectException nspe) {
			throw nspe;
		} catch (Exception anye) {
			throw new RuleException(anye);
		} finally {
			persistenceHandler.close(null, ps, rs);
		}

		try {
			ps = getPreparedStatement(sqlHandler.getDeletePrepareStatement());
			ps.setString(1, projectGUID);
			ps.executeUpdate();
		} catch (Exception anye) {
			throw new RuleException(anye);
		} finally {
			persistenceHandler.close(null, ps, null);
		}
	}

	public String[] getAllRulesetNamesInProject(String projectName)
			throws RuleException, UnsupportedOperationException,
			NoSuchProjectException {
		return ((Project) getProject(projectName)).getRulesetNames();
	}

	protected Connection getConnection() {
		return con;
	}

	public List getMergedList() {
		return mergedList;
	}

	/**
	 * Prepares a new statement on each call; callers close it through the persistence handler in
	 * their finally blocks.
	 */
	protected PreparedStatement getPreparedStatement(String ss)
			throws SQLException {
		PreparedStatement ps = null;
		ps = getConnection().prepareStatement(ss);

		return ps;
	}

	/**
	 * Looks up the GUID for the name, reads the XML from column 4 of the matching row, trims the
	 * bytes and parses them into a Project.
	 */
	public AbstractProject getProject(String projectName) throws RuleException,
			NoSuchProjectException {
		byte[] xmlstring = null;
		byte[] newxmlstring = null;
		PreparedStatement ps = null;
		String projectGUID = null;
		ResultSet rs = null;
		try {
			projectGUID = persistenceHandler.getProjectGUID(con, projectName);

			/*
			 * to get the data
			 */
			ps = getPreparedStatement(sqlHandler.getSelectPrepareStatement());
			ps.setString(1, projectGUID);

			rs = ps.executeQuery();

			if (rs.next()) {
				xmlstring = rs.getBytes(4);
				// The bytes are trimmed before parsing rather than passed to the parser exactly as
				// read.
				newxmlstring = ByteUtil.trimByteArray(xmlstring);
			} else {
				throw new NoSuchProjectException("No such project: "
						+ projectName);
			}
		} catch (SQLException sqle) {
			throw new RuleException(sqle);
		} catch (NoSuchProjectException nspe) {
			throw nspe;
		} catch (Exception anye) {
			throw new RuleException(anye);
		} finally {
			persistenceHandler.close(null, ps, rs);
		}

		try {
			Project project = (Project) NewProjectParserMain
					.loadProject(newxmlstring);
			return project;
		} catch (Exception anye) {
			throw new RuleException(anye);
		}
	}

	/**
	 * Succeeds only if the select statement can be prepared on the current connection; nothing is
	 * executed, and a failure is reported as SQLException.
	 */
	public void isProjectExportPossible() throws SQLException {
		PreparedStatement ps = null;
		try {
			ps = getPreparedStatement(sqlHandler.getSelectPrepareStatement());
		} finally {
			persistenceHandler.close(null, ps, null);
		}
	}

	public boolean isProjectMerged() {
		return projectMerged;
	}

	/**
	 * Copies every value from the first column of the name query into an array in result order;
	 * with no rows it returns an empty array.
	 */
	public String[] listProjectNames() throws RuleException,
			UnsupportedOperationException {
		List arr = new ArrayList(10);
		String sarr[];
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			ps = getPreparedStatement(sqlHandler.getProjectNameStatement());
			rs = ps.executeQuery();

			while (rs.next()) {
				arr.add(rs.getString(1));
			}
		} catch (SQLException sqle) {
			throw new RuleException(sqle);
		} finally {
			persistenceHandler.close(null, ps, rs);
		}

		sarr = new String[arr.size()];

		for (int i = 0; i < arr.size(); i++) {
			sarr[i] = (String) arr.get(i);
		}

		return sarr;
	}

	/**
	 * Walks the stored project's map (m2) and treats a ruleset as new when its GUID value is
	 * absent from the incoming map (m1); matching uses values, not names. Example: incoming
	 * {A=g1}, stored {A=g1, B=g2}: B is recorded, and with test true B=g2 is also put into m1 and
	 * added to newProject.
	 */
	private void mergeMaps(Map m1, Map m2, Project newProject, boolean test) {

		for (Iterator it2 = m2.entrySet().iterator(); it2.hasNext();) {
			Map.Entry entry2 = (Map.Entry) it2.next();
			String key2 = (String) entry2.getKey();
			String val2 = (String) entry2.getValue();
			{
				if (!m1.containsValue(val2)) {
					if (test) {
						m1.put(key2, val2);
						newProject.addRuleset(key2);
					}
					// Recording happens whether or not test is true, so a call with test false
					// still fills mergedList and sets projectMerged without changing the project.
					mergedList.add(key2);
					projectMerged = true;
				}
			}
		}
	}

	/**
	 * Fetches the stored project under the incoming project's name and merges its rulesets into
	 * the incoming one; when none is stored, the project comes back unchanged.
	 */
	private AbstractProject mergeProjects(AbstractProject newProject,
			boolean test) throws RuleException {
		try {

			// Get oldproject
			AbstractProject oldProject = (getProject(newProject.getName()));

			// Compare rulesetNameVsGuid HashMap of both
			Map newProjectMap = ((Project) newProject).getRulesetNameVsGuid();
			Map oldProjectMap = ((Project) oldProject).getRulesetNameVsGuid();
			mergeMaps(newProjectMap, oldProjectMap, (Project) newProject, test);

			return newProject;
		} catch (NoSuchProjectException e) {
			return newProject;
		} catch (RuleException re) {
			throw new RuleException(re);
		}
	}

	/**
	 * Stores the connection first because getPreparedStatement reads the field, then runs the
	 * all-rows query and reads each first column so a missing or unreadable table fails here.
	 */
	void setAndTestConnection(Connection con) throws SQLException {
		this.con = con;
		PreparedStatement ps = getPreparedStatement(sqlHandler
				.getAllStatement());
		ResultSet rs = null;

		try {
			rs = ps.executeQuery();
			while (rs.next()) {
				rs.getString(1);
			}
		} catch (SQLException sqle) {
			// Any failure while querying is reported as a missing table, with the driver's message
			// appended.
			throw new SQLException("No table named " + sqlHandler.getTableName()
					+ " found in database : " + sqle.getMessage());
		} finally {
			persistenceHandler.close(null, ps, rs);
		}
	}

	public boolean supportsAddProject() {
		return true;
	}

	public boolean supportsDeleteProject() {
		return true;
	}

	public boolean supportsListProjectNames() {
		return true;
	}

	public boolean supportsUpdateProject() {
		return true;
	}

	/**
	 * Requires an existing row with the project's GUID, then saves the merged XML under that GUID
	 * with the new name and timestamp.
	 */
	public void updateProject(AbstractProject project)
			throws NoSuchProjectException, RuleException,
			UnsupportedOperationException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String ss = sqlHandler.getSelectPrepareStatement();
			ps = getPreparedStatement(ss);
			ps.setString(1, project.getGUID());

			rs = ps.executeQuery();

			if (!rs.next()) {
				throw new NoSuchProjectException("No such project: "
						+ project.getName());
			}

			String guid = rs.getString(1);

			// The GUID read from column 1 is compared with the project's own GUID; a mismatch is
			// reported as a name clash.
			if (!guid.equals(project.getGUID())) {

				throw new RuleException(
						"There already exists a project with the name : "
								+ project.getName());
			}

			@SuppressWarnings("unused")
			byte[] xmlstring = rs.getBytes(4);
		} catch (SQLException sqle) {
			throw new RuleException(sqle);
		} finally {
			persistenceHandler.close(null, ps, rs);
		}

		// Passing true makes the merge add the stored-only rulesets to the project itself, so the
		// saved XML keeps them.
		Project mergedProject = (Project) mergeProjects(project, true);

		try {
			byte[] xmlstring = NewProjectParserMain
					.writeXml((Project) mergedProject);

			InputStream is = new ByteArrayInputStream(xmlstring);

			ps = getPreparedStatement(sqlHandler.getUpdatePrepareStatement());
			ps.setString(1, project.getName());
			ps.setLong(2, System.currentTimeMillis());
			ps.setBinaryStream(3, is, xmlstring.length);
			// The GUID is the last parameter because it selects the row to update, while name,
			// time and XML are the values written.
			ps.setString(4, project.getGUID());
			ps.executeUpdate();
		} catch (Exception anye) {
			throw new RuleException(anye);
		} finally {
			persistenceHandler.close(null, ps, null);
		}

		// Removes the rulesets added by the merge, so the caller's object again lacks them after
		// the database copy has been saved with them; clearing afterwards leaves mergedList empty
		// for the next merge.
		for (int i = 0; i < mergedList.size(); i++) {
			String rulesetName = (String) mergedList.get(i);
			mergedProject.removeRuleset(rulesetName);
		}

		mergedList.clear();
	}
}
