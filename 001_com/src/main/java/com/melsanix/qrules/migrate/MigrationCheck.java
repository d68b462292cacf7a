package com.melsanix.qrules.migrate;

import com.melsanix.qrules.io.FileRulePersistenceHandler;
import com.melsanix.qrules.rom.Project;

/**
 * <p>The class provide the functionality to find out whether we are trying 
 * to open an older version of project file.</p>
 */
public class MigrationCheck {

	private String projectDir;
	private String projectName;

	/**
	 * @param location
	 * @param nameOfProject
	 */
	public MigrationCheck(String location,String nameOfProject) {
		projectDir=location;
		projectName=nameOfProject;
	}

	/**
	 * Returns True if the project is of an older version
	 * @return boolean
	 */
	public boolean isOlderProject() throws Exception
	{
		FileRulePersistenceHandler frph = new FileRulePersistenceHandler(projectDir);
		Project project=(Project)frph.getProject(projectName);
		String versionNumber=project.getVersionNumber();
		// A missing or blank version marks a project from before versioning, so it counts as
		// older.
		if(versionNumber==null || versionNumber.trim().equals(""))
		{
			return true;
		}
		else
		{
			// The version must parse as a decimal, for example "1.5" is older and "2.0" is not. A
			// value such as "2.0.1" throws NumberFormatException.
			double version = Double.parseDouble(versionNumber);
			if(version<2.0)
			{
			    return true;
			}
			else
			{
			    return false;
			}	
		}
	}
	
	/**
	 * Main method to test the functionality
	 * 
	 * @param args
	 */
	public static void main(String[] args) throws Exception
	{
	    // The usage line is always printed, and missing arguments end in
	    // ArrayIndexOutOfBoundsException.
	    System.out.println(" Usage ... project-location project-name");
		MigrationCheck mRO=new MigrationCheck(args[0],args[1]);
		System.out.println(mRO.isOlderProject());
	}
}
