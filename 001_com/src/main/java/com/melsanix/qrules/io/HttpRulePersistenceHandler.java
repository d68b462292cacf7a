/*
 * Reads rule projects, rulesets and alias sets from URLs, typically over HTTP, and reports every
 * write, delete and list operation as unsupported. Each read first builds a target URL from the
 * base URL given at construction. It then opens that URL through setClientProperty, which adds a
 * Basic Authorization header once a user name is set, and passes the stream to the matching
 * parser. Rulesets and alias sets are looked up under the project's ruleset directory taken from
 * Project, while project files sit directly under the base URL. Credentials are plain fields, so
 * setUserName and setPassword must be called before a read for that read to authenticate.
 */
package com.melsanix.qrules.io;

import com.melsanix.accesscontrol.permission.PermissionSetPersistenceHandler;
import com.melsanix.qrules.aliases.AliasSet;
import com.melsanix.qrules.engine.AbstractAliasSet;
import com.melsanix.qrules.engine.AbstractProject;
import com.melsanix.qrules.engine.AbstractRuleset;
import com.melsanix.qrules.engine.DuplicateProjectNameException;
import com.melsanix.qrules.engine.DuplicateRulesetNameException;
import com.melsanix.qrules.engine.NoSuchProjectException;
import com.melsanix.qrules.engine.NoSuchRuleException;
import com.melsanix.qrules.engine.RuleException;
import com.melsanix.qrules.engine.RulePersistenceHandler;
import com.melsanix.qrules.parser.AliasParserMain;
import com.melsanix.qrules.parser.NewParserMain;
import com.melsanix.qrules.parser.NewProjectParserMain;
import com.melsanix.qrules.rom.Project;
import com.melsanix.qrules.rom.Ruleset;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import java.util.Base64;

/**
 * The credential fields are shared by every read, so whatever was last set applies to all later
 * requests made through this instance.
 */
public class HttpRulePersistenceHandler implements RulePersistenceHandler {
	private URL baseUrl = null;

	/**
	 * Sent only together with a non-blank userName, as the part after the colon in the Basic
	 * credential.
	 */
	private String password;

	private URL projectUrl = null;

	/**
	 * A non-blank value switches setClientProperty from anonymous to authenticated requests.
	 */
	private String userName;

	public HttpRulePersistenceHandler(String baseURL)
			throws MalformedURLException {
		// An invalid base string throws MalformedURLException here, before any network access.
		baseUrl = new URL(baseURL);
		projectUrl = new URL(baseURL);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.melsanix.qrules.engine.RulePersistenceHandler#addAliasSet(com.melsanix.qrules.engine.AbstractAliasSet)
	 */
	public void addAliasSet(AbstractAliasSet aliasset)
			throws DuplicateRulesetNameException, RuleException,
			UnsupportedOperationException {
		// Always throws. supportsAddAliasSet returns false, so callers can check that first
		// instead of catching this.
		throw new UnsupportedOperationException("addAliasSet(AbstractAliasSet) is not supported any mode." +
				" Please use addAliasSetOfProject(AbstractProject, AbstractAliasSet) or " +
				"addAliasSetOfRuleset(AbstractRuleset, AbstractAliasSet)");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.melsanix.qrules.engine.RulePersistenceHandler#addAliasSetOfProject(com.melsanix.qrules.engine.AbstractProject,
	 *      com.melsanix.qrules.engine.AbstractAliasSet)
	 */
	public void addAliasSetOfProject(AbstractProject project, AbstractAliasSet aliasset)
			throws DuplicateRulesetNameException, RuleException,
			UnsupportedOperationException {
		// Always throws without a message, like the other add methods. supportsAddAliasSet reports
		// this.
		throw new UnsupportedOperationException();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.melsanix.qrules.engine.RulePersistenceHandler#addAliasSetOfRuleset(com.melsanix.qrules.engine.AbstractRuleset,
	 *      com.melsanix.qrules.engine.AbstractAliasSet)
	 */
	public void addAliasSetOfRuleset(AbstractRuleset ruleset, AbstractAliasSet aliasset)
			throws DuplicateRulesetNameException, RuleException,
			UnsupportedOperationException {
		throw new UnsupportedOperationException();

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.melsanix.qrules.engine.RulePersistenceHandler#addProject(com.melsanix.qrules.engine.AbstractProject)
	 */
	public void addProject(AbstractProject project)
			throws DuplicateProjectNameException, RuleException,
			UnsupportedOperationException {
		throw new UnsupportedOperationException();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.melsanix.qrules.engine.RulePersistenceHandler#addRuleset(com.melsanix.qrules.engine.AbstractRuleset)
	 */
	public void addRuleset(AbstractRuleset ruleset)
			throws DuplicateRulesetNameException, RuleException,
			UnsupportedOperationException {
		throw new UnsupportedOperationException();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.melsanix.qrules.engine.RulePersistenceHandler#deleteRuleset(java.lang.String,
	 *      java.lang.String)
	 */
	public void deleteRuleset(String projectName, String rulesetname)
			throws NoSuchRuleException, RuleException,
			UnsupportedOperationException {
		// Always throws. supportsDeleteRuleset returns false to match.
		throw new UnsupportedOperationException();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.melsanix.qrules.engine.RulePersistenceHandler#getAliasSetOfProject(java.lang.String)
	 */
	public AbstractAliasSet getAliasSetOfProject(String projectName)
			throws RuleException {
		InputStream inp = null;
		URL url = null;
		URLConnection uc = null;
		// Uses the default language code, so for project "sales" the file is "sales" + "aliases" +
		// that code + ".xml".
		String aliasSetName = PersistenceHandlerUtil
				.getAliasSetFileName(projectName);

		String rulesetDirUrl = getRulesetLocation(projectName);
		try {
			// Resolves in two steps: the ruleset directory against baseUrl, then the alias file
			// against that directory. If the directory location lacks a trailing slash, its last
			// segment is replaced by the file name.
			url = new URL(new URL(baseUrl, rulesetDirUrl), aliasSetName);
		} catch (MalformedURLException mfe) {
			// A malformed name fails here, before any connection is opened.
			throw new RuleException(mfe);
		}
		try {
			// On IOException, the URL and two likely causes are printed to standard error. The
			// RuleException thrown afterwards carries only the message, so the original stack
			// trace survives only on standard error.
			inp = setClientProperty(url);
		} catch (IOException e) {
			System.err
					.println("Exception trying to fetch project alias " + aliasSetName + " from URL " + url.toString());
			e.printStackTrace();
			System.err.println("Possible reasons for the above exception are");
			System.err
					.println("a) The project alias does not exist at the above URL");
			System.err
					.println("b) If the URL is correct , but requires authentication ,then the password and(or) username are incorrect");
			throw new RuleException("Error while retriving project alias: "
					+ aliasSetName + " :: " + e.getMessage());
		}
		// try loading the file as an AliasSet

		try {
			// A stream that parses to something other than AliasSet throws ClassCastException. The
			// catch below wraps that, and any parse error, in RuleException.
			AliasSet rs = (AliasSet) AliasParserMain.loadAliasSet(inp);
			return rs;
		} catch (Exception anye) {
			throw new RuleException(anye);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.melsanix.qrules.engine.RulePersistenceHandler#getAliasSetOfProject(java.lang.String,
	 *      java.lang.String)
	 */
	public AbstractAliasSet getAliasSetOfProject(String projectName,
			String languageCode) throws RuleException {
		InputStream inp = null;
		URL url = null;
		URLConnection uc = null;
		// Same steps as the one-argument overload, but the file name carries the given code:
		// project "sales" with code "fr" gives "salesaliasesfr.xml".
		String aliasSetName = PersistenceHandlerUtil.getAliasSetFileName(
				projectName, languageCode);
		String rulesetDirUrl = getRulesetLocation(projectName);
		try {
			url = new URL(new URL(baseUrl, rulesetDirUrl), aliasSetName);
		} catch (MalformedURLException mfe) {
			throw new RuleException(mfe);
		}
		try {
			inp = setClientProperty(url);
		} catch (IOException e) {
			System.err
					.println("Exception trying to fetch project alias " + aliasSetName + " from URL " + url.toString());
			e.printStackTrace();
			System.err.println("Possible reasons for the above exception are");
			System.err
					.println("a) The project alias does not exist at the above URL");
			System.err
					.println("b) If the URL is correct , but requires authentication ,then the password and(or) username are incorrect");
			throw new RuleException("Error while retriving project alias: "
					+ aliasSetName + " :: " + e.getMessage());
		}
		// try loading the file as an AliasSet

		try {
			AliasSet rs = (AliasSet) AliasParserMain.loadAliasSet(inp);
			return rs;
		} catch (Exception anye) {
			throw new RuleException(anye);
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.melsanix.qrules.engine.RulePersistenceHandler#getAliasSetOfRuleset(java.lang.String,
	 *      java.lang.String)
	 */
	public AbstractAliasSet getAliasSetOfRuleset(String projectName, String rulesetname)
			throws RuleException {
		InputStream inp = null;
		URL url = null;
		URLConnection uc = null;
		// The file is named after the ruleset but read from the project's ruleset directory.
		// Ruleset "tax" in project "sales" resolves "taxaliases" + default code + ".xml" under the
		// location returned for "sales".
		String aliasSetName = PersistenceHandlerUtil
				.getAliasSetFileName(rulesetname);

		String rulesetDirUrl = getRulesetLocation(projectName);
		try {
			url = new URL(new URL(baseUrl, rulesetDirUrl), aliasSetName);
		} catch (MalformedURLException mfe) {
			throw new RuleException(mfe);
		}
		try {
			inp = setClientProperty(url);
		} catch (IOException e) {
			System.err
					.println("Exception trying to fetch ruleset alias " + aliasSetName + " from URL " + url.toString());
			e.printStackTrace();
			System.err.println("Possible reasons for the above exception are");
			System.err
					.println("a) The ruleset alias does not exist at the above URL");
			System.err
					.println("b) If the URL is correct , but requires authentication ,then the password and(or) username are incorrect");
			throw new RuleException("Error while retriving ruleset alias: "
					+ aliasSetName + " :: " + e.getMessage());
		}
		// try loading the file as an AliasSet

		try {
			AliasSet rs = (AliasSet) AliasParserMain.loadAliasSet(inp);
			return rs;
		} catch (Exception anye) {
			throw new RuleException(anye);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.melsanix.qrules.engine.RulePersistenceHandler#getAliasSetOfRuleset(java.lang.String,
	 *      java.lang.String, java.lang.String)
	 */
	public AbstractAliasSet getAliasSetOfRuleset(String projectName, String rulesetname,
			String languagecode) throws RuleException {
		InputStream inp = null;
		URL url = null;
		URLConnection uc = null;
		// Ruleset "tax" with code "de" reads "taxaliasesde.xml" from the project's ruleset
		// directory.
		String aliasSetName = PersistenceHandlerUtil.getAliasSetFileName(
				rulesetname, languagecode);

		String rulesetDirUrl = getRulesetLocation(projectName);
		try {
			url = new URL(new URL(baseUrl, rulesetDirUrl), aliasSetName);
		} catch (MalformedURLException mfe) {
			throw new RuleException(mfe);
		}
		try {
			inp = setClientProperty(url);
		} catch (IOException e) {
			System.err
					.println("Exception trying to fetch ruleset alias " + aliasSetName + " from URL " + url.toString());
			e.printStackTrace();
			System.err.println("Possible reasons for the above exception are");
			System.err
					.println("a) The ruleset alias does not exist at the above URL");
			System.err
					.println("b) If the URL is correct , but requires authentication ,then the password and(or) username are incorrect");
			throw new RuleException("Error while retriving ruleset alias: "
					+ aliasSetName + " :: " + e.getMessage());
		}
		// try loading the file as an AliasSet

		try {
			AliasSet rs = (AliasSet) AliasParserMain.loadAliasSet(inp);
			return rs;
		} catch (Exception anye) {
			throw new RuleException(anye);
		}

	}

	/**
	 * Builds the Base64 encoded "userName:password" value for Basic
	 * authentication.
	 */
	private String getEncoding() {
		// A null password is concatenated as the text "null". The string is turned into bytes with
		// the platform default charset before Base64 encoding, so "ann:pw" becomes "YW5uOnB3".
		String userPassword = userName + ":" + password;

		String encoding = Base64.getEncoder().encodeToString(userPassword.getBytes());

		return encoding;
	}

	/**
	 * Returns the password.
	 * 
	 * @return String
	 */
	public String getPassword() {
		return password;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.melsanix.qrules.engine.RulePersistenceHandler#getPermissionSetPersistenceHandler()
	 */
	public PermissionSetPersistenceHandler getPermissionSetPersistenceHandler() {
		// Always null, since this class provides no permission-set handler, so callers must handle
		// a null result.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.melsanix.qrules.engine.RulePersistenceHandler#getProject(java.lang.String)
	 */
	public AbstractProject getProject(String projectName)
			throws NoSuchProjectException, RuleException {
		InputStream inp = null;
		URL url = null;
		URLConnection uc = null;
		try {
			// Unlike rulesets, the project file is resolved straight against baseUrl: "sales"
			// becomes "sales.prj" beside the base.
			url = new URL(baseUrl, PersistenceHandlerUtil
					.getProjectFileName(projectName));
		} catch (MalformedURLException mfe) {
			throw new RuleException(mfe);
		}
		try {
			inp = setClientProperty(url);
		} catch (IOException e) {
			System.err
					.println("Exception trying to fetch project " + projectName + " from URL " + url.toString());
			e.printStackTrace();
			System.err.println("Possible reasons for the above exception are");
			System.err
					.println("a) The project does not exist at the above URL");
			System.err
					.println("b) If the URL is correct , but requires authentication ,then the password and(or) username are incorrect");
			// Any fetch failure is reported as NoSuchProjectException, whereas the other readers
			// throw plain RuleException. The cause is kept only in the message text.
			throw new NoSuchProjectException("Error while retriving project: "
					+ projectName + " :: " + e.getMessage());
		}

		try {
			// A cast or parse failure is wrapped in RuleException by the catch below.
			Project prj = (Project) NewProjectParserMain.loadProject(inp);
			return prj;
		} catch (Exception anye) {
			throw new RuleException(anye);
		}

	}

	/**
	 * returns the project name portion of the URL ... just strip the extension
	 * after the last "." off the URL
	 * 
	 * @param urlName
	 * @return
	 */
	protected String getProjectName(String urlName) {

		// Strips from the last dot, so "sales.v2.prj" gives "sales.v2". A name with no dot (index
		// -1) or only a leading dot (index 0) is returned unchanged. The upper-bound check always
		// holds once a dot is found.
		int jj = urlName.lastIndexOf(".");
		if (jj > 0 && (jj < urlName.length())) {
			return urlName.substring(0, jj);
		} else
			return urlName;

	}

	/**
	 * returns the URL name from the Project name by appending ".prj" to the
	 * Project name
	 * 
	 * @param projectName
	 * @return
	 */
	protected String getProjectUrlName(String projectName) {

		// Produces the same ".prj" name as PersistenceHandlerUtil.getProjectFileName, which
		// getProject uses.
		return projectName + ".prj";

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.melsanix.qrules.engine.RulePersistenceHandler#getRuleset(java.lang.String,
	 *      java.lang.String)
	 */
	public AbstractRuleset getRuleset(String projectName, String rulesetName)
			throws NoSuchRuleException, RuleException {
		InputStream inp = null;
		URL url = null;
		URLConnection uc = null;
		// The ruleset file ("tax" gives "tax.xml") is resolved under the project's ruleset
		// directory, with the same two-step resolution as the alias readers.
		String rulesetDirUrl = getRulesetLocation(projectName);
		try {
			url = new URL(new URL(baseUrl, rulesetDirUrl), 
					PersistenceHandlerUtil.getRulesetFileName(rulesetName));
		} catch (MalformedURLException mfe) {
			throw new RuleException(mfe);
		}
		try {
			inp = setClientProperty(url);
		} catch (IOException e) {
			System.err
					.println("Exception trying to fetch ruleset " + rulesetName + " from URL " + url.toString());
			e.printStackTrace();
			System.err.println("Possible reasons for the above exception are");
			System.err
					.println("a) The ruleset does not exist at the above URL");
			System.err
					.println("b) If the URL is correct , but requires authentication ,then the password and(or) username are incorrect");
			throw new RuleException("Error while retriving the ruleset: "
					+ rulesetName + " :: " + e.getMessage());
		}
		// try loading the file as an RuleSet

		try {
			// A result that is not a Ruleset throws ClassCastException, which is wrapped in
			// RuleException together with parse errors.
			Ruleset rs = (Ruleset) NewParserMain.loadRuleset(inp);
			return rs;
		} catch (Exception anye) {
			throw new RuleException(anye);
		}

	}
	
	private String getRulesetLocation(String projectName){
		// Every ruleset and alias read takes its directory from this static helper, so changing
		// what it returns moves all of those URLs.
		return Project.getRulesetFilesLocation(projectName);
	}

	/**
	 * returns the ruleset name portion of the URL ... just strip the extension
	 * after the last "." off the urlName
	 * 
	 * @param urlName
	 * @return
	 */
	protected String getRulesetName(String urlName) {

		// Same rule as getProjectName: "tax.xml" gives "tax", and a dotless name comes back as is.
		int jj = urlName.lastIndexOf(".");
		if (jj > 0 && (jj < urlName.length())) {
			return urlName.substring(0, jj);
		} else
			return urlName;

	}

	/**
	 * returns the URL name from the ruleset name by appending ".xml" to the
	 * ruleSetName
	 * 
	 * @param ruleSetName
	 * @return
	 */
	protected String getUrlName(String ruleSetName) {
		// Reverses getRulesetName for ".xml" names: "tax" gives "tax.xml", the same name
		// PersistenceHandlerUtil.getRulesetFileName builds.
		return ruleSetName + ".xml";

	}

	/**
	 * Returns the userName.
	 * 
	 * @return String
	 */
	public String getUserName() {
		return userName;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.melsanix.qrules.engine.RulePersistenceHandler#listProjectNames()
	 */
	public String[] listProjectNames() throws RuleException,
			UnsupportedOperationException {
		// Listing is not offered. supportsListProjectNames returns false to match.
		throw new UnsupportedOperationException();
	}

	/**
	 * This method returns the URL InputStream either using credentials or not
	 * used.
	 * 
	 * @param url
	 * @return
	 * @throws IOException
	 */
	private InputStream setClientProperty(URL url) throws IOException {
		// use credentials

		if (userName != null && userName.trim().length() > 0) {
			// Only a non-blank user name triggers authentication; a whitespace-only name falls
			// through to an anonymous openStream. The header has to be set before getInputStream,
			// because that call sends the request.
			String encoding = getEncoding();
			URLConnection uc = url.openConnection();

			uc.setRequestProperty("Authorization", "Basic " + encoding);

			return uc.getInputStream();
		}

		else
			return url.openStream();

	}

	/**
	 * Sets the password.
	 * 
	 * @param password
	 *            The password to set
	 */
	public void setPassword(String password) {
		// Takes effect on the next read, because the header is rebuilt for each request.
		this.password = password;
	}

	/**
	 * Sets the userName.
	 * 
	 * @param userName
	 *            The userName to set
	 */
	public void setUserName(String userName) {
		// A null or blank value makes later reads anonymous.
		this.userName = userName;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.melsanix.qrules.engine.RulePersistenceHandler#supportsAddAliasSet()
	 */
	public boolean supportsAddAliasSet() {
		// Every supports method in this class returns false, matching the add, update, delete and
		// list methods, which all throw.
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.melsanix.qrules.engine.RulePersistenceHandler#supportsAddProject()
	 */
	public boolean supportsAddProject() {

		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.melsanix.qrules.engine.RulePersistenceHandler#supportsAddRuleset()
	 */
	public boolean supportsAddRuleset() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.melsanix.qrules.engine.RulePersistenceHandler#supportsDeleteRuleset()
	 */
	public boolean supportsDeleteRuleset() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.melsanix.qrules.engine.RulePersistenceHandler#supportsListProjectNames()
	 */
	public boolean supportsListProjectNames() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.melsanix.qrules.engine.RulePersistenceHandler#supportsListRulesetNames()
	 */
	public boolean supportsListRulesetNames() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.melsanix.qrules.engine.RulePersistenceHandler#supportsUpdateAliasSet()
	 */
	public boolean supportsUpdateAliasSet() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.melsanix.qrules.engine.RulePersistenceHandler#supportsUpdateProject()
	 */
	public boolean supportsUpdateProject() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.melsanix.qrules.engine.RulePersistenceHandler#supportsUpdateRuleset()
	 */
	public boolean supportsUpdateRuleset() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.melsanix.qrules.engine.RulePersistenceHandler#updateAliasSet(com.melsanix.qrules.engine.AbstractAliasSet)
	 */
	public void updateAliasSet(AbstractAliasSet aliasset)
			throws NoSuchRuleException, RuleException,
			UnsupportedOperationException {
		// Always throws. supportsUpdateAliasSet returns false to match.
		throw new UnsupportedOperationException();

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.melsanix.qrules.engine.RulePersistenceHandler#updateProject(com.melsanix.qrules.engine.AbstractProject)
	 */
	public void updateProject(AbstractProject project)
			throws NoSuchProjectException, RuleException,
			UnsupportedOperationException {
		throw new UnsupportedOperationException();

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.melsanix.qrules.engine.RulePersistenceHandler#updateRuleset(com.melsanix.qrules.engine.AbstractRuleset)
	 */
	public void updateRuleset(AbstractRuleset ruleset)
			throws NoSuchRuleException, RuleException,
			UnsupportedOperationException {
		throw new UnsupportedOperationException();

	}

}
