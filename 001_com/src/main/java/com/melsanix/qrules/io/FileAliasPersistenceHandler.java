/*
 * Stores alias sets as XML files in a project's ruleset folder under a base directory and reads
 * them back. Each add, get and update builds a file name, resolves it with getAliasSetFile, and
 * checks it with fileInBaseDir before touching disk. AliasParserMain does the XML conversion. Adds
 * refuse an existing file, while gets and updates refuse a missing one. Parser and I/O failures
 * come back wrapped in RuleException.
 */
package com.melsanix.qrules.io;

import com.melsanix.qrules.aliases.AliasSet;
import com.melsanix.qrules.engine.AbstractAliasSet;
import com.melsanix.qrules.engine.AbstractProject;
import com.melsanix.qrules.engine.AbstractRuleset;
import com.melsanix.qrules.engine.NoSuchRuleException;
import com.melsanix.qrules.engine.RuleException;
import com.melsanix.qrules.parser.AliasParserMain;
import com.melsanix.qrules.rom.Project;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

public class FileAliasPersistenceHandler
{

	/**
	 * Root that every resolved alias file must stay inside. It is set once by the constructor.
	 */
	private File baseDir = null;

	public FileAliasPersistenceHandler(String directory)
			throws FileNotFoundException
	{
		this.baseDir = new File(directory);
		// isDirectory is false both for a missing path and for a regular file, so either case
		// fails at construction.
		if (!this.baseDir.isDirectory())
		{
			throw new FileNotFoundException("No directory with the name "
					+ directory + " found");
		}
	}

	public void addAliasSetOfProject(AbstractProject project, AbstractAliasSet aliasSet)
			throws RuleException, UnsupportedOperationException
	{
		// check if file already exists.
		String aliasSetFileName = getFileName(aliasSet.getName());
		// The file name comes from the alias set name alone with ".xml"; the getters read the
		// "aliases" plus language-code pattern, which is why callers give a set that name.
		File file = fileInBaseDir(getAliasSetFile(project.getName(), aliasSetFileName));

		if (file.exists())
		{
			throw new RuleException("There already exists a aliasSet with the name: "
					+ aliasSet.getName() + " at location "
					+ file.getAbsolutePath());
		}
		try
		{
		    new FileWriter(file);
			// The cast runs inside the try, so passing a non-AliasSet surfaces as a RuleException
			// wrapping the ClassCastException.
			AliasParserMain.writeXml((AliasSet)aliasSet, new FileOutputStream(file));
		}
		catch (Exception ex)
		{
			throw new RuleException(ex);
		}
	}

	/**
	 * The folder comes from the ruleset's project, so ruleset-level and project-level alias files
	 * share one folder. Only the alias set's name tells them apart.
	 */
	public void addAliasSetOfRuleset(AbstractRuleset ruleset, AbstractAliasSet aliasSet)
			throws RuleException, UnsupportedOperationException
	{
		String projectName = ruleset.getProjectName();
		// check if file already exists.
		String aliasSetFileName = getFileName(aliasSet.getName());
		File file = fileInBaseDir(getAliasSetFile(projectName, aliasSetFileName));

		if (file.exists())
		{
			throw new RuleException("There already exists a aliasSet with the name: "
					+ aliasSet.getName() + " at location "
					+ file.getAbsolutePath());
		}
		try
		{
		    new FileWriter(file);
			AliasParserMain.writeXml((AliasSet)aliasSet, new FileOutputStream(file));
		}
		catch (Exception ex)
		{
			throw new RuleException(ex);
		}
	}

	
	
	/**
	 * Nothing is inserted between the ruleset location and the file name. The location string must
	 * therefore supply its own trailing separator, or the name is glued onto the folder name.
	 */
	protected File getAliasSetFile(String projectname, String aliasSetFileName)
	{
	    return new File (this.baseDir + File.separator + 
	            Project.getRulesetFilesLocation(projectname)
	            + aliasSetFileName);
	}

	/**
	 * Canonical paths resolve ".." and links before the comparison. For example, with base
	 * "/data/rules", the path "/data/rules/../etc/a.xml" becomes "/data/etc/a.xml" and is
	 * rejected.
	 */
	private File fileInBaseDir(File file) throws RuleException
	{
		try
		{
			String base = this.baseDir.getCanonicalPath();
			String path = file.getCanonicalPath();
			// The separator is appended only when missing, as for a root base such as "/". With
			// base "/data/rules", the prefix "/data/rules/" rejects "/data/rules2/x.xml", which a
			// bare startsWith would accept.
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

	protected String getAliasSetFileName(final String objName)
	{
	    return getAliasSetFileName(objName, AbstractAliasSet.DEFAULT_LANGUAGE_CODE);
	}
	/**
	 * Reader file name: owner name, "aliases", language code, ".xml". For example, "sales" with
	 * code "de" gives "salesaliasesde.xml".
	 */
	protected String getAliasSetFileName(final String objName, final String languageCode)
	{
		return objName + "aliases" + languageCode + ".xml";
	}

	/**
	 * With no code given, the name uses AbstractAliasSet.DEFAULT_LANGUAGE_CODE, so this finds the
	 * same file as the two-argument overload called with that constant.
	 */
	public AbstractAliasSet getAliasSetOfProject(String projectName)
			throws NoSuchRuleException, RuleException
	{
		String aliassetFileName = getAliasSetFileName(projectName);
		File file = fileInBaseDir(getAliasSetFile(projectName, aliassetFileName));

		if (!file.exists())
		{
			throw new NoSuchRuleException("No such aliasset: "
					+ aliassetFileName + " at location " + file.getAbsolutePath());
		}

		try
		{
			AliasSet loaded = (AliasSet)AliasParserMain.loadAliasSet(new FileInputStream(file));
			return loaded;
		}
		catch (Exception ex)
		{
			throw new RuleException(ex);
		}
	}
	
	public AbstractAliasSet getAliasSetOfProject(String projectName, String languageCode)
	throws NoSuchRuleException, RuleException
	{
		String aliassetFileName = getAliasSetFileName(projectName, languageCode);
		File file = fileInBaseDir(getAliasSetFile(projectName, aliassetFileName));
		
		if (!file.exists())
		{
			throw new NoSuchRuleException("No such aliasset: "
					+ aliassetFileName + " at location " + file.getAbsolutePath());
		}
		
		try
		{
			AliasSet loaded = (AliasSet)AliasParserMain.loadAliasSet(new FileInputStream(file));
			return loaded;
		}
		catch (Exception ex)
		{
			throw new RuleException(ex);
		}
	}

	/**
	 * The file name comes from the ruleset name, but the folder comes from the project name.
	 */
	public AbstractAliasSet getAliasSetOfRuleset(String projectName, String rulesetName)
			throws NoSuchRuleException, RuleException
	{
		String aliassetFileName = getAliasSetFileName(rulesetName);
		File file = fileInBaseDir(getAliasSetFile(projectName, aliassetFileName));

		if (!file.exists())
		{
			throw new NoSuchRuleException("No such aliasset: "
					+ aliassetFileName + " at location " + file.getAbsolutePath());
		}

		try
		{
			AliasSet loaded = (AliasSet)AliasParserMain.loadAliasSet(new FileInputStream(file));
			return loaded;
		}
		catch (Exception ex)
		{
			throw new RuleException(ex);
		}
	}
	
	public AbstractAliasSet getAliasSetOfRuleset(String projectName, String rulesetName, String languageCode)
	throws NoSuchRuleException, RuleException
	{
		String aliassetFileName = getAliasSetFileName(rulesetName, languageCode);
		File file = fileInBaseDir(getAliasSetFile(projectName, aliassetFileName));
		
		if (!file.exists())
		{
			throw new NoSuchRuleException("No such aliasset: "
					+ aliassetFileName + " at location " + file.getAbsolutePath());
		}
		
		try
		{
			AliasSet loaded = (AliasSet)AliasParserMain.loadAliasSet(new FileInputStream(file));
			return loaded;
		}
		catch (Exception ex)
		{
			throw new RuleException(ex);
		}
	}

	
	
	protected String getFileName(final String objName)
	{
		return objName + ".xml";
	}

	/**
	 * These capability flags are constants and do not depend on the directory's state.
	 */
	public boolean supportsAddAliasSet()
	{
		return true;
	}

	public boolean supportsDeleteAliasSet()
	{
		return true;
	}

	public boolean supportsListAliasSetNames()
	{
		return true;
	}

	public boolean supportsUpdateAliasSet()
	{
		return true;
	}

	public void updateAliasSet(AbstractAliasSet aliasSet)
			throws NoSuchRuleException, RuleException,
			UnsupportedOperationException
	{
		// This cast sits outside the try, so a non-AliasSet argument throws ClassCastException
		// unwrapped rather than a RuleException.
		String projectName = ((AliasSet)aliasSet).getProjectName();
		String aliasSetFileName = getFileName(aliasSet.getName());
		File file = fileInBaseDir(getAliasSetFile(projectName, aliasSetFileName));

		// Update requires an existing file. Adding a new set must go through addAliasSetOfProject
		// or addAliasSetOfRuleset.
		if (!file.exists())
		{
			throw new NoSuchRuleException("No such aliasset: "
					+ aliasSet.getName() + " at location "
					+ file.getAbsolutePath());
		}

		try
		{
		    new FileWriter(file);
			AliasParserMain.writeXml((AliasSet)aliasSet, new FileOutputStream(file));
		}
		catch (Exception ex)
		{
			throw new RuleException(ex);
		}
	}
}
