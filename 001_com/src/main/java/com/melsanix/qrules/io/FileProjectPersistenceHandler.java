/*
 * Keeps each project as a ".prj" XML file directly in a base directory, next to a per-project
 * folder for its rulesets. Names map to files through getFileName and getProjectFile, and
 * fileInBaseDir checks every path before any read, write or delete. NewProjectParserMain does the
 * XML conversion. listProjectNames goes back from file names to project names through
 * getProjectName.
 */
package com.melsanix.qrules.io;

import com.melsanix.qrules.engine.AbstractProject;
import com.melsanix.qrules.engine.NoSuchProjectException;
import com.melsanix.qrules.engine.RuleException;
import com.melsanix.qrules.parser.NewProjectParserMain;
import com.melsanix.qrules.rom.Project;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileProjectPersistenceHandler
{

	/**
	 * Root directory holding the ".prj" files. Every checked path must resolve inside it.
	 */
	private File baseDir = null;

	public FileProjectPersistenceHandler(String dir)
			throws FileNotFoundException
	{
		this.baseDir = new File(dir);
		if (!this.baseDir.isDirectory())
		{
			throw new FileNotFoundException("No directory with the name "
					+ dir + " found");
		}
	}

	/**
	 * The project file is written first, and the ruleset folder is created second. If folder
	 * creation fails, the ".prj" file already exists, and a retry is refused as a duplicate.
	 */
	public void addProject(AbstractProject project) throws RuleException,
			UnsupportedOperationException
	{
		// check if file already exists.
		File file = fileInBaseDir(getProjectFile(getFileName(project.getName())));

		if (file.exists())
		{
			throw new RuleException("There already exists a project with the name: "
					+ project.getName() + " at location "
					+ file.getAbsolutePath());
		}

		try
		{
			FileOutputStream writer = new FileOutputStream(file);
			NewProjectParserMain.writeXml((Project)project, writer);
		}
		catch (Exception ex)
		{
			throw new RuleException(ex);
		}
		
		try
		{
			createRulesetDir(project.getName());
		}
		catch(Exception e)
		{
			// Only the message of the original exception is kept; its cause and stack trace are
			// not attached.
			throw new RuleException(" Could not create the ruleset directory for Project " + project.getName() + " : " + e.getMessage());
		}
	}
	
	/**
	 * The folder path is relative to baseDir, and mkdirs also creates any missing parent folders.
	 */
	protected void createRulesetDir(String projectName) throws Exception
	{
	    String relativeLocation = Project.getRulesetFilesLocation(projectName);
	    File dir = fileInBaseDir(new File (this.baseDir, relativeLocation));
	    dir.mkdirs();
	}

	/**
	 * Only the ".prj" file is removed. The project's ruleset folder and the files in it stay on
	 * disk.
	 */
	public void deleteProject(String projectName)
			throws NoSuchProjectException, RuleException,
			UnsupportedOperationException
	{
		File file = fileInBaseDir(getProjectFile(getFileName(projectName)));

		if (!file.exists())
		{
			throw new NoSuchProjectException("No such project: " + projectName
					+ " at location " + file.getAbsolutePath());
		}

		if (!file.delete())
		{
			throw new RuleException(new IOException("Could not delete file "
					+ file.getName()));
		}
	}

	protected String getFileName(final String objName)
	{
		return objName + ".prj";
	}

	/**
	 * A missing file raises a plain RuleException here, not NoSuchProjectException as in
	 * deleteProject and updateProject.
	 */
	public AbstractProject getProject(String projectName) throws RuleException
	{
		File file = fileInBaseDir(getProjectFile(getFileName(projectName)));

		if (!file.exists())
		{
			throw new RuleException("No such project: " + projectName
					+ " at location " + file.getAbsolutePath());
		}

		try
		{
			Project prj = (Project)NewProjectParserMain.loadProject(new FileInputStream(file));
			return prj;
		}
		catch (Exception ex)
		{
		    System.err.println("Unable to parse project " + file);
		    ex.printStackTrace();
			throw new RuleException(ex);
		}
	}

	protected File getProjectFile(String projectFileName)
	{
		return new File(baseDir, projectFileName);
	}

	/**
	 * Same containment check as the other file handlers. The canonical path must equal the base or
	 * start with the base followed by a separator.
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
	 * Strips any leading folders and the last extension. For example, "sales.prj" gives "sales",
	 * and "a.b.prj" gives "a.b".
	 */
	protected String getProjectName(String fileName)
	{
		int slashIndex = fileName.lastIndexOf(File.separator);
		if (slashIndex < 0 || slashIndex >= fileName.length())
		{
			slashIndex = -1;
		}

		int dotIndex = fileName.lastIndexOf(".");
		// Requiring dotIndex > 0 means a name that starts with a dot, such as ".prj", is returned
		// unchanged.
		if (dotIndex > 0 && dotIndex < fileName.length())
		{
			return fileName.substring(slashIndex + 1, dotIndex);
		}
		else
		{
			return fileName;
		}
	}

	public String[] listProjectNames() throws RuleException,
			UnsupportedOperationException
	{
		// listFiles returns null when the path is not a readable directory. That case yields an
		// empty array instead of an exception.
		File[] files = baseDir.listFiles();
		if (files == null)
		{
			return new String[0];
		}
		List retVal = new ArrayList();
		for (int i = 0; i < files.length; i++)
		{
			// Subfolders such as ruleset folders are skipped even if their names end in ".prj".
			if (files[i].isFile() && files[i].getName().endsWith(".prj"))
			{
				retVal.add(getProjectName(files[i].getName()));
			}
		}
		return (String[])retVal.toArray(new String[retVal.size()]);
	}

	public boolean supportsAddProject()
	{
		return true;
	}

	public boolean supportsDeleteProject()
	{
		return true;
	}

	public boolean supportsListProjectNames()
	{
		return true;
	}

	public boolean supportsUpdateProject()
	{
		return true;
	}

	public void updateProject(AbstractProject project)
			throws NoSuchProjectException, RuleException,
			UnsupportedOperationException
	{
		File file = fileInBaseDir(getProjectFile(getFileName(project.getName())));

		if (!file.exists())
		{
			throw new NoSuchProjectException("No such project: "
					+ project.getName() + " at location " + file.getAbsolutePath());
		}

		try
		{

			// Opening the FileOutputStream truncates the existing file before writeXml runs. A
			// failed write can therefore leave it partly written.
			NewProjectParserMain.writeXml((Project)project, new FileOutputStream(file));
		}
		catch (Exception ex)
		{
		    ex.printStackTrace();
			throw new RuleException(ex);
		}

	}
}
