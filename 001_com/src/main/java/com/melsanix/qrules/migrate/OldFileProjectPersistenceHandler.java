package com.melsanix.qrules.migrate;

import com.melsanix.qrules.engine.AbstractProject;
import com.melsanix.qrules.engine.NoSuchProjectException;
import com.melsanix.qrules.engine.RuleException;
import com.melsanix.qrules.rom.Project;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is a service provider class for reading projects from older versions.
 */

public class OldFileProjectPersistenceHandler {
	
	// The base directory where the project files are stored
	private File baseDir = null;

	/**
	 * Creates an instance of the handler 
	 * @param projectsDirectory the base directory where the project xml files will be stored.
	 * @throws FileNotFoundException if no such directory exists.
	 */
	public OldFileProjectPersistenceHandler(String projectsDirectory) throws FileNotFoundException{
		baseDir = new File(projectsDirectory);
		if(!baseDir.isDirectory()){
			throw new FileNotFoundException("No directory with the name " + projectsDirectory + " found");
		}
	}// OldFileProjectPersistenceHandler()

        

	/**
	 * Adds a project
	 * @param project the project to be added
	 * @throws RuleException if an error occurs while saving the XML file
	 *         UnsupportedOperationException if this method is not supported by this class
	 */
	public  void addProject(AbstractProject project)
						throws RuleException, UnsupportedOperationException{
		// The project file is "<name>.prj" directly under baseDir.
		File ff = new File(baseDir, getFileName(project.getName()));
		if(ff.exists()){
			throw new RuleException("There already exists a project with the name: "+project.getName());
		}
		try{
			// The writer is not closed here. Whether the XML is flushed depends on
			// ProjectParserMain.writeXml.
			FileWriter writer=new FileWriter(ff);
			com.melsanix.qrules.parser.ProjectParserMain.writeXml((Project)project, writer);
		}catch(Exception anye){
			throw new RuleException(anye);
		}
		String rulesetDir = ((Project)project).getRulesetDir();
		try{
			// The ruleset directory is made after the project file has been written. If this step
			// fails, the .prj file remains.
			createRulesetDir(rulesetDir);
		}catch(Exception e){
			throw new RuleException(" Could not create the ruleset directory "+rulesetDir);
		}
	}// addProject

	private void createRulesetDir(String rulesetDirectory) throws Exception{
		File ff = new File(rulesetDirectory);
		// A relative ruleset directory is resolved against baseDir, not against the working
		// directory. Failures from mkdirs are not reported.
		if(ff.isAbsolute()){
			ff.mkdirs();
		}else{
			ff = new File(baseDir, rulesetDirectory);
			ff.mkdirs();
		}
	}// createRulesetDir


	/**
	 * Deletes a project
	 * @param projectName the name of the project to be deleted
	 * @throws NoSuchProjectException if no such project exists.
	 *         RuleException if an error occurs
	 *         UnsupportedOperationException if this method is not supported.
	 */
	public  void deleteProject(String projectName) 
									throws NoSuchProjectException, RuleException, 
									UnsupportedOperationException{
		File ff = new File(baseDir, getFileName(projectName));
		if(!ff.exists()){
			throw new NoSuchProjectException("No such project: " + projectName);
		}
		// When delete fails, the error is wrapped as a RuleException and does not report that the
		// project is missing.
		if(!ff.delete()){
			throw new RuleException(new IOException("Could not delete file "+ff.getName()));
		}
	}// deleteProject

        

	
/**
* @param objName
* @return
*		ProjectFileName
*/

	protected String getFileName(String objName){
		return objName+".prj";
	}
	
	/**
	 * returns the project with the name projectName
	 * @param projectName the name of the project
	 * @return
	 *		AbstractProject: the Project
	 * @throws RuleException if no such project exists.
	 */
	public  AbstractProject getProject(String projectName) 
										throws RuleException{
		File ff = new File(baseDir, getFileName(projectName));
		if(!ff.exists()){
			throw new RuleException("No such project: " + projectName);
		}
		try{
			return (Project)com.melsanix.qrules.parser.ProjectParserMain.loadProject(new FileInputStream(ff));
		}catch(Exception anye){
			anye.printStackTrace();
			throw new RuleException(anye);
		}
	}// getProject

	protected String getProjectName(String fileName){
		// Only the platform separator is checked. If it is not found, ii becomes -1, so the
		// substring starts at 0.
		int ii = fileName.lastIndexOf(File.separator);
		if(ii<0 || ii>= fileName.length()){
			ii = -1;
		}
		int jj = fileName.lastIndexOf(".");
		// This strips the last extension, so "a/p.prj" gives "p". A name with no dot, or one that
		// starts with its only dot, is returned unchanged.
		if((jj>0) && (jj < fileName.length())){
			return fileName.substring(ii+1, jj);
		}else{
			return fileName;
		}
	}	


	/**
	 * lists the names of all projects present.
	 * @return
	 *		String[]: the names of all projects available.
	 * @throws RuleException if there is an error accessing the projects.
	 *         UnsupportedOperationException if this method is not supported by this class.
	 */
	public  String[] listProjectNames() 
									throws RuleException, UnsupportedOperationException{
		File[] files = baseDir.listFiles();
		if(files == null){
			return new String[0];
		}
		List retVal = new ArrayList();
		for(int ii=0; ii<files.length; ii++){
			if(files[ii].isFile()&&files[ii].getName().endsWith(".prj")){
				// Names are reported without the directory or the ".prj" suffix, so they can be
				// passed straight back to getProject.
				retVal.add(getProjectName(files[ii].getName()));
			}
		}
		return (String[])retVal.toArray(new String[retVal.size()]);
	}// listProjectNames
	
	
	

	/**
	 * checks if this service provider supports addProject() feature
	 * @return
	 * 	true: if the service provider supports addition of projects
	 * 	false: otherwise
	 */
	public boolean supportsAddProject(){
		return true;
	}
	

	/**
	 * checks if this service provider supports deleteProject()
	 * @return
	 * 	true: if supported
	 * 	false: otherwise
	 */
	public  boolean supportsDeleteProject(){
		return true;
	}
		
	/**
	 * checks if this service provider supports listProjectNames()
	 * @return
	 * 	true: if supported
	 * 	false: otherwise
	 */
	public  boolean supportsListProjectNames(){
		return true;
	}
	

	/**
	 * checks if this service provider supports updateProject()
	 * @return
	 * 	true: if supported
	 * 	false: otherwise
	 */
	public  boolean supportsUpdateProject(){
		return true;
	}
	
	/**
	 * updates a project
	 * @param project the new project object. This will replace the older one 
	 *        with the same name. Note that the name identifies the project, and hence 
	 *        cannot be updated.
	 * @throws NoSuchProjectException if no such project exists.
	 *         RuleException if an error occurs
	 *         UnsupportedOperationException if this method is not supported by this class
	 */
	public  void updateProject(AbstractProject project)
								throws NoSuchProjectException, RuleException, 
								UnsupportedOperationException{
		File ff = new File(baseDir, getFileName(project.getName()));
		// An update only replaces a .prj file that already exists; it never creates one, and it
		// does not touch the ruleset directory.
		if(!ff.exists()){
			throw new NoSuchProjectException("No such project: "+project.getName());
		}
		try{
			FileWriter writer=new FileWriter(ff);
			com.melsanix.qrules.parser.ProjectParserMain.writeXml((Project)project, writer);
		}catch(Exception anye){
			throw new RuleException(anye);
		}
	}// updateProject
}// OldFileProjectPersistenceHandler
