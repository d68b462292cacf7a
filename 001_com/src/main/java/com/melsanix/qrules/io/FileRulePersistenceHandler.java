/*
 * Implements RulePersistenceHandler on the file system. Rulesets are handled here as ".xml" files,
 * while projects, alias sets and permission sets go to helper handlers built over the same
 * directory. Ruleset operations resolve a path with getRulesetFile, check it with fileInBaseDir,
 * then read, write or delete it, using NewParserMain for XML. Add fails on an existing file, while
 * get, update and delete fail on a missing one. init, called by the constructor after the
 * directory check, builds the helpers that the delegating methods use.
 */
package com.melsanix.qrules.io;

import com.melsanix.accesscontrol.io.FilePermissionSetPersistenceHandler;
import com.melsanix.accesscontrol.permission.PermissionSetPersistenceHandler;
import com.melsanix.qrules.engine.AbstractAliasSet;
import com.melsanix.qrules.engine.AbstractProject;
import com.melsanix.qrules.engine.AbstractRuleset;
import com.melsanix.qrules.engine.DuplicateProjectNameException;
import com.melsanix.qrules.engine.DuplicateRulesetNameException;
import com.melsanix.qrules.engine.NoSuchProjectException;
import com.melsanix.qrules.engine.NoSuchRuleException;
import com.melsanix.qrules.engine.RuleException;
import com.melsanix.qrules.engine.RulePersistenceHandler;
import com.melsanix.qrules.parser.NewParserMain;
import com.melsanix.qrules.rom.Project;
import com.melsanix.qrules.rom.Ruleset;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileRulePersistenceHandler implements RulePersistenceHandler
{
	/**
	 * Root directory for ruleset files. The same path is handed to the alias and project helpers.
	 */
	private File baseDir = null;
	private FileAliasPersistenceHandler aliasHandler;
	private FileProjectPersistenceHandler projectHandler;
	/**
	 * Built over the "qrpermissions" subfolder of the root, not the root itself.
	 */
	private PermissionSetPersistenceHandler permissionHandler = null;

	public FileRulePersistenceHandler(String dir)
			throws FileNotFoundException
	{
		this.baseDir = new File(dir);
		if (!this.baseDir.isDirectory())
		{
			throw new FileNotFoundException("No directory with the name "
					+ dir + " found");
		}
		// init runs only after this check passes. Each helper created there repeats the directory
		// check on the same path.
		init(dir);
	}

	/**
	 * @see com.melsanix.qrules.engine.RulePersistenceHandler#addAliasSet(com.melsanix.qrules.engine.AbstractAliasSet)
	 */
	public void addAliasSet(AbstractAliasSet aliasset)
			throws DuplicateRulesetNameException, RuleException,
			UnsupportedOperationException
	{
		// This overload is always refused. The caller must use addAliasSetOfProject or
		// addAliasSetOfRuleset, which supply the project needed to locate the file.
		throw new UnsupportedOperationException("addAliasSet(AbstractAliasSet) is not supported any mode."
		        + " Please use addAliasSetOfProject(AbstractProject, AbstractAliasSet)"
				+ " or addAliasSetOfRuleset(AbstractRuleset, AbstractAliasSet)");
	}

	public void addAliasSetOfProject(AbstractProject project, AbstractAliasSet aliasSet)
			throws NoSuchProjectException, RuleException,
			UnsupportedOperationException
	{
		getFileAliasPersistenceHandler().addAliasSetOfProject(project, aliasSet);
	}

	public void addAliasSetOfRuleset(AbstractRuleset ruleset, AbstractAliasSet aliasSet)
			throws RuleException, UnsupportedOperationException
	{
		getFileAliasPersistenceHandler().addAliasSetOfRuleset(ruleset, aliasSet);
	}	
	/**
	 * @see com.melsanix.qrules.engine.RulePersistenceHandler#addProject(com.melsanix.qrules.engine.AbstractProject)
	 */
	public void addProject(AbstractProject project)
			throws DuplicateProjectNameException, RuleException,
			UnsupportedOperationException
	{
		getFileProjectPersistenceHandler().addProject(project);
	}

	/**
	 * @see com.melsanix.qrules.engine.RulePersistenceHandler#addRuleset(com.melsanix.qrules.engine.AbstractRuleset)
	 */
	public void addRuleset(AbstractRuleset ruleset)
			throws DuplicateRulesetNameException, RuleException,
			UnsupportedOperationException
	{
		// The project name exists only on the concrete Ruleset type, so other AbstractRuleset
		// implementations fail this cast. Because it is outside the try, the ClassCastException is
		// not wrapped.
		Ruleset rs = (Ruleset)ruleset;
		String projectName = rs.getProjectName();

		File file = fileInBaseDir(getRulesetFile(projectName, getFileName(ruleset.getName())));

		if (file.exists())
		{
			throw new DuplicateRulesetNameException("There already exists a ruleset: "
					+ ruleset.getName()
					+ " at location "
					+ file.getAbsolutePath());
		}

		try
		{
			// The stream creates the new file. Any write or parse error is wrapped in
			// RuleException below.
			NewParserMain.writeXml(rs, new FileOutputStream(file));
		}
		catch (Exception ex)
		{
			throw new RuleException(ex);
		}
	}

	/**
	 * @see com.melsanix.qrules.engine.RulePersistenceHandler#deleteRuleset(java.lang.String
	 *      java.lang.String)
	 */
	public void deleteRuleset(String projectName, String rulesetName)
			throws NoSuchRuleException, NoSuchProjectException, RuleException,
			UnsupportedOperationException
	{
		// Delete uses the same path resolution as add, so it finds the file wherever
		// getRulesetFile currently places it.
		File file = fileInBaseDir(getRulesetFile(projectName, getFileName(rulesetName)));
		if (!file.exists())
		{
			throw new NoSuchRuleException("No such ruleset: "
					+ rulesetName
					+ " at location "
					+ file.getAbsolutePath());
		}

		if (!file.delete())
		{
			throw new RuleException(new IOException("Could not delete file "
					+ file.getName()
					+ " at location "
					+ file.getAbsolutePath()));
		}
	}

	public AbstractAliasSet getAliasSetOfProject(String project)
			throws NoSuchProjectException, NoSuchRuleException, RuleException
	{
		return getFileAliasPersistenceHandler().getAliasSetOfProject(project);
	}

	public AbstractAliasSet getAliasSetOfProject(String project, String languageCode)
			throws NoSuchProjectException, NoSuchRuleException, RuleException
	{
		return getFileAliasPersistenceHandler().getAliasSetOfProject(project, languageCode);
	}

	public AbstractAliasSet getAliasSetOfRuleset(String project, String ruleset) throws NoSuchRuleException, RuleException, NoSuchProjectException
	{
		return getFileAliasPersistenceHandler().getAliasSetOfRuleset(project, ruleset);
	}

	public AbstractAliasSet getAliasSetOfRuleset(String project, String ruleset, String languageCode) throws NoSuchRuleException, RuleException, NoSuchProjectException
	{
		return getFileAliasPersistenceHandler().getAliasSetOfRuleset(project, ruleset, languageCode);
	}

	
	/**
	 * These accessors return the helpers built by init. Subclasses can override them to substitute
	 * other handlers.
	 */
	protected FileAliasPersistenceHandler getFileAliasPersistenceHandler()
	{
		return aliasHandler;
	}

	/**
	 * Ruleset file name: ruleset name plus ".xml". For example, "pricing" gives "pricing.xml".
	 */
	protected String getFileName(String objName)
	{
		return objName + ".xml";
	}

	protected FileProjectPersistenceHandler getFileProjectPersistenceHandler()
	{
		return projectHandler;
	}
	

	public PermissionSetPersistenceHandler getPermissionSetPersistenceHandler()
	{
		return permissionHandler;
	}

	/**
	 * @see com.melsanix.qrules.engine.RulePersistenceHandler#getProject(java.lang.String)
	 */
	public AbstractProject getProject(String projectName)
			throws NoSuchProjectException, RuleException
	{
		return getFileProjectPersistenceHandler().getProject(projectName);
	}

	/**
	 * @see com.melsanix.qrules.engine.RulePersistenceHandler#getRuleset(java.lang.String
	 *      java.lang.String)
	 */
	public AbstractRuleset getRuleset(String projectName, String rulesetName)
			throws NoSuchRuleException, NoSuchProjectException, RuleException
	{
		File file = fileInBaseDir(getRulesetFile(projectName, getFileName(rulesetName)));
		if (!file.exists())
		{
			throw new NoSuchRuleException("No such ruleset: "
					+ rulesetName
					+ " at location "
					+ file.getAbsolutePath());
		}

		try
		{
			// Parse failures are printed to standard error and then rethrown as RuleException.
			Ruleset rs = (Ruleset)NewParserMain.loadRuleset(new FileInputStream(file));
			return rs;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			throw new RuleException(ex);
		}
	}

	/**
	 * The location depends on whether the project's ruleset folder exists at call time. Without
	 * it, the file sits directly in baseDir; with it, the file goes inside that folder. A ruleset
	 * written before the folder exists is therefore looked up elsewhere once the folder appears.
	 */
	protected File getRulesetFile(String projectname, String rulesetFileName)
	{
	    File rulesetDir = new File (this.baseDir + File.separator + 
	            Project.getRulesetFilesLocation(projectname));
	    File rulesetFile = null;
	    if (!rulesetDir.exists())
	    {
	        rulesetDir = this.baseDir;
	        rulesetFile = new File (rulesetDir, rulesetFileName);
	    }
	    else
	    {
	        // As in the alias handler, the location and the file name are joined with no separator
	        // in between.
	        rulesetFile = new File (this.baseDir + File.separator + 
	            Project.getRulesetFilesLocation(projectname) + rulesetFileName);
	        
	    }
	    return rulesetFile;
	}

	/**
	 * With base "/data", a name that canonicalizes to "/data/../x.xml", that is "/x.xml", is
	 * rejected. "/data2/x.xml" also fails the "/data/" prefix test.
	 */
	private File fileInBaseDir(File file) throws RuleException
	{
		try
		{
			String base = this.baseDir.getCanonicalPath();
			String path = file.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			if (path.equals(base) || path.startsWith(prefix))
			{
				return file;
			}
		}
		catch (IOException ex)
		{
			throw new RuleException(ex);
		}
		throw new RuleException("Location " + file.getAbsolutePath()
				+ " is outside of " + this.baseDir.getAbsolutePath());
	}

	/**
	 * For example, "pricing.xml" gives "pricing", and a name without a dot, or starting with one,
	 * is returned as is.
	 */
	protected String getRulesetName(String fileName)
	{
		int slashIndex = fileName.lastIndexOf(File.separator);
		if (slashIndex < 0 || slashIndex >= fileName.length())
		{
			slashIndex = -1;
		}

		int dotIndex = fileName.lastIndexOf(".");
		if (dotIndex > 0 && dotIndex < fileName.length())
		{
			return fileName.substring(slashIndex + 1, dotIndex);
		}
		else
		{
			return fileName;
		}
	}

	/**
	 * Each helper constructor may throw FileNotFoundException, so a missing "qrpermissions"
	 * subfolder could abort construction here.
	 */
	protected void init(String dir) throws FileNotFoundException
	{
		aliasHandler = new FileAliasPersistenceHandler(dir);
		projectHandler = new FileProjectPersistenceHandler(dir);
		permissionHandler = new FilePermissionSetPersistenceHandler(dir
				+ File.separator + "qrpermissions");
	}

	
	/**
	 * @see com.melsanix.qrules.engine.RulePersistenceHandler#listProjectNames()
	 */
	public String[] listProjectNames() throws RuleException,
			UnsupportedOperationException
	{
		return getFileProjectPersistenceHandler().listProjectNames();
	}

	/**
	 * Alias capabilities come from the alias helper, while the other flags are fixed here as true.
	 */
	public boolean supportsAddAliasSet()
	{
		return getFileAliasPersistenceHandler().supportsAddAliasSet();
	}

	public boolean supportsAddProject()
	{
		return true;
	}

	/**
	 * @see com.melsanix.qrules.engine.RulePersistenceHandler#supportsAddRuleset()
	 */
	public boolean supportsAddRuleset()
	{
		return true;
	}

	/**
	 * @see com.melsanix.qrules.engine.RulePersistenceHandler#supportsDeleteRuleset()
	 */
	public boolean supportsDeleteRuleset()
	{
		return true;
	}

	public boolean supportsListProjectNames()
	{
		return true;
	}

	public boolean supportsListRulesetNames()
	{
		return true;
	}

	public boolean supportsUpdateAliasSet()
	{
		return getFileAliasPersistenceHandler().supportsUpdateAliasSet();
	}

	public boolean supportsUpdateProject()
	{
		return true;
	}

	/**
	 * @see com.melsanix.qrules.engine.RulePersistenceHandler#supportsUpdateRuleset()
	 */
	public boolean supportsUpdateRuleset()
	{
		return true;
	}

	/**
	 * @see com.melsanix.qrules.engine.RulePersistenceHandler#updateAliasSet(com.melsanix.qrules.engine.AbstractAliasSet)
	 */
	public void updateAliasSet(AbstractAliasSet aliasset)
			throws NoSuchRuleException, RuleException,
			UnsupportedOperationException
	{
		// Unlike addAliasSet, updating needs no project argument, because the alias helper reads
		// the project name from the set itself.
		getFileAliasPersistenceHandler().updateAliasSet(aliasset);
	}

	/**
	 * @see com.melsanix.qrules.engine.RulePersistenceHandler#updateProject(com.melsanix.qrules.engine.AbstractProject)
	 */
	public void updateProject(AbstractProject project)
			throws NoSuchProjectException, RuleException,
			UnsupportedOperationException
	{
		getFileProjectPersistenceHandler().updateProject(project);

	}

	/**
	 * @see com.melsanix.qrules.engine.RulePersistenceHandler#updateRuleset(com.melsanix.qrules.engine.AbstractRuleset)
	 */
	public void updateRuleset(AbstractRuleset ruleset)
			throws NoSuchRuleException, RuleException,
			UnsupportedOperationException
	{
		// Both the project name and the ruleset name come from the object, so a renamed ruleset is
		// looked up under its new name. If no file exists under that name, NoSuchRuleException is
		// raised.
		Ruleset rs = (Ruleset)ruleset;
		String projectName = rs.getProjectName();
		String rulesetName = rs.getName();

		File file = fileInBaseDir(getRulesetFile(projectName, getFileName(rulesetName)));
		if (!file.exists())
		{
			throw new NoSuchRuleException("No such ruleset: "
					+ rulesetName
					+ " at location "
					+ file.getAbsolutePath());
		}

		try
		{
			// Opening the stream truncates the existing file before the new XML is written.
			NewParserMain.writeXml(rs, new FileOutputStream(file));
		}
		catch (Exception ex)
		{
			throw new RuleException(ex);
		}

	}
}
