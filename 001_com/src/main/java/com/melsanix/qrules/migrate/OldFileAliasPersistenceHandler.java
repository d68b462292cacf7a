package com.melsanix.qrules.migrate;

import com.melsanix.qrules.aliases.AliasSet;
import com.melsanix.qrules.engine.AbstractAliasSet;
import com.melsanix.qrules.engine.AbstractProject;
import com.melsanix.qrules.engine.AbstractRuleset;
import com.melsanix.qrules.engine.NoSuchRuleException;
import com.melsanix.qrules.engine.RuleException;
import com.melsanix.qrules.rom.Ruleset;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The class is used to read older versions of AliasSet.
 */

public class OldFileAliasPersistenceHandler {
        
	private File baseDir = null;
	/**
	 * This must be set through setPersistenceHelper before any add, get or update call, or those
	 * calls throw NullPointerException.
	 */
	FileRulePersistenceHelper helper;

	/**
	 * Creates an instance of the handler 
	 * @param aliasSetDirectory the base directory where the aliasSet xml files will be stored.
	 * @throws FileNotFoundException if no such directory exists.
	 */
	public OldFileAliasPersistenceHandler(String aliasSetDirectory) throws FileNotFoundException{
		baseDir = new File(aliasSetDirectory);
		// The path must already exist as a directory; it is never created here.
		if(!baseDir.isDirectory()){
			throw new FileNotFoundException("No directory with the name " + aliasSetDirectory + " found");
		}
	}// OldFileAliasPersistenceHandler()

	/**
	 * Adds an aliasSet
	 * @param aliasSet the aliasSet to be added
	 * @throws RuleException if an error occurs while saving the XML file
	 *         UnsupportedOperationException if this method is not supported by this class
	 */
	public  void addAliasSet(AbstractAliasSet aliasSet)
						throws RuleException, UnsupportedOperationException{
		// The file goes under the alias set's own project name, through the helper rather than
		// baseDir.
		String projectName = ((AliasSet)aliasSet).getProjectName();
		String aliasSetFileName = getFileName(aliasSet.getName());
		// A null from addFile is read as "name already taken".
		File ff = helper.addFile(projectName, aliasSetFileName);
		if(ff == null){
			throw new RuleException("There already exists a aliasSet with the name: "+aliasSet.getName());
		}
		try{
			// The output stream opened here is passed on, and this method never closes it.
			com.melsanix.qrules.parser.OldAliasParserMain.writeXml((AliasSet)aliasSet, 
									new FileOutputStream(ff));
		}catch(Exception anye){
			throw new RuleException(anye);
		}
	}// addAliasSet

	public  void addAliasSetOfProject(AbstractProject project, AbstractAliasSet aliasSet)
						throws RuleException, UnsupportedOperationException{
		String aliasSetFileName = getFileName(aliasSet.getName());
		// This is the same as addAliasSet, except that the project comes from the argument and not
		// from the alias set.
		File ff = helper.addFile(project.getName(), aliasSetFileName);
		if(ff == null){
			throw new RuleException("There already exists a aliasSet with the name: "
						+aliasSet.getName());
		}
		try{
			com.melsanix.qrules.parser.OldAliasParserMain.writeXml((AliasSet)aliasSet, 
									new FileOutputStream(ff));
		}catch(Exception anye){
			throw new RuleException(anye);
		}
	}// addAliasSetOfProject
	
	
	public  void addAliasSetOfRuleset(AbstractRuleset ruleset, AbstractAliasSet aliasSet)
						throws RuleException, UnsupportedOperationException{
		Ruleset rs = (Ruleset)ruleset;
		// The file is placed under the ruleset's project, not under a name taken from the alias
		// set.
		String projectName = rs.getProjectName();
		String aliasSetFileName = getFileName(aliasSet.getName());
		File ff = helper.addFile(projectName, aliasSetFileName);
		if(ff == null){
			throw new RuleException("There already exists a aliasSet with the name: "
						+aliasSet.getName());
		}
		try{
			com.melsanix.qrules.parser.OldAliasParserMain.writeXml((AliasSet)aliasSet, 
									new FileOutputStream(ff));
		}catch(Exception anye){
			throw new RuleException(anye);
		}
	}// addAliasSetOfRuleset

	
        

	/**
	 * Does nothing; this handler does not delete aliasSets.
	 * @param aliassetName the name of the aliasSet 
	 */
	public  void deleteAliasSet(String aliassetName) 
								throws NoSuchRuleException, RuleException, 
								UnsupportedOperationException{
	}// deleteAliasSet

        

	/**
	 * Not supported by this handler.
	 * @param aliasSetName the name of the aliasset object
	 * @return
	 *		always null
	 */
	public  AbstractAliasSet getAliasSet(String aliasSetName) throws RuleException{
		// This does nothing and always returns null. Callers must use getAliasSetOfProject or
		// getAliasSetOfRuleset.
		return null;
	}// getAliasSet
	
/**
* @param objectName Name of the Class. Referred to as variable objectName in all methods of this class.
* @return
*	AliasSetFileName to be created.		
*/
	protected String getAliasSetFileName(String objectName){
		return this.getAliasSetFileName(objectName,AbstractAliasSet.DEFAULT_LANGUAGE_CODE);
	}

/** Overloaded function.
* @param objectName Name of the Class. 
* @param languageCode
* @return aliasSetFileName The name appended with "aliases", the languageCode and ".xml"
*/
	protected String getAliasSetFileName(String objectName, String languageCode ){
		// For example, objectName "P1" with language code "en" gives "P1aliasesen.xml".
		return objectName+"aliases"+languageCode+".xml";
	}
	
	public  AbstractAliasSet getAliasSetOfProject(String projectName)
				throws NoSuchRuleException, RuleException {
		String aliasSetFileName = getAliasSetFileName(projectName);
		// Lookups use the name built from the project name and language code. By contrast, add and
		// update use the alias set name plus ".xml".
		File ff = helper.getFile(projectName, aliasSetFileName);
		if(ff == null){
			throw new NoSuchRuleException("No such aliasset: " + aliasSetFileName);
		}
		try{
			return (AliasSet)com.melsanix.qrules.parser.OldAliasParserMain.loadAliasSet(new FileInputStream(ff));
		}catch(Exception anye){
			throw new RuleException(anye);
		}
	}// getAliasSetOfProject	

	public  AbstractAliasSet getAliasSetOfProject(String projectName,String languageCode) 
				throws NoSuchRuleException, RuleException {
		
		String aliasSetFileName = getAliasSetFileName(projectName,languageCode);
		File ff = helper.getFile(projectName, aliasSetFileName);
		if(ff == null){
			throw new NoSuchRuleException("No such aliasset: " + aliasSetFileName);
		}
		try{
			return (AliasSet)com.melsanix.qrules.parser.OldAliasParserMain.loadAliasSet(new FileInputStream(ff));
		}catch(Exception anye){
			throw new RuleException(anye);
		}
	}// getAliasSetOfProject
	
	
	public  AbstractAliasSet getAliasSetOfRuleset(String projectName, String rulesetName)
				throws NoSuchRuleException, RuleException {
		// The file name comes from the ruleset name, but the helper looks it up under the project.
		String aliasSetFileName = getAliasSetFileName(rulesetName);
		File ff = helper.getFile(projectName, aliasSetFileName);
		if(ff == null){
			throw new NoSuchRuleException("No such aliasset: " + aliasSetFileName);
		}
		try{
			return (AliasSet)com.melsanix.qrules.parser.OldAliasParserMain.loadAliasSet(new FileInputStream(ff));
		}catch(Exception anye){
			throw new RuleException(anye);
		}
	}// getAliasSetOfRuleset
	
	

	public  AbstractAliasSet getAliasSetOfRuleset(String projectName, String rulesetName,String languageCode) 
				throws NoSuchRuleException, RuleException {
		String aliasSetFileName = getAliasSetFileName(rulesetName,languageCode);
		File ff = helper.getFile(projectName, aliasSetFileName);
		
		if(ff == null){
			throw new NoSuchRuleException("No such aliasset: " + aliasSetFileName);
		}
		try{
			return (AliasSet)com.melsanix.qrules.parser.OldAliasParserMain.loadAliasSet(new FileInputStream(ff));
		}catch(Exception anye){
			anye.printStackTrace();
			throw new RuleException(anye);
		}
	}// getAliasSetOfRuleset
	
	protected String getFileName(String objName){
		// The add and update paths use this plain name + ".xml" form. It matches the
		// getAliasSetFileName form only when the name already contains "aliases" and the language
		// code.
		return objName+".xml";
	}

	/**
	 * lists the names of all aliasSets present.
	 * @return
	 *		String[]: the names of all aliasSet available.
	 * @throws RuleException if there is an error accessing the aliasSets.
	 *         UnsupportedOperationException if this method is not supported by this class.
	 */
	public  String[] listAliasSetNames() 
									throws RuleException, UnsupportedOperationException{
		// This lists baseDir directly and does not go through the helper. It matches only names
		// that end exactly in "aliases.xml", so names with a language code in them are skipped.
		File[] files = baseDir.listFiles();
		if(files == null){
			return new String[0];
		}
		List retVal = new ArrayList();
		for(int ii=0; ii<files.length; ii++){
			if(files[ii].isFile()&&files[ii].getName().endsWith("aliases.xml")){
				retVal.add(files[ii].getName());
			}
		}
		// Full file names, including ".xml", are returned, not alias set names.
		return (String[])retVal.toArray(new String[retVal.size()]);
	}// listAliasSetNames
	

	/**
	 * Sets the helper for doing file operations. This method must be called
	 * before this object can be used.
	 * 
	 */
	public void setPersistenceHelper(FileRulePersistenceHelper helper){
		this.helper = helper;
	}

	/**
	 * checks if this service provider support addition feature
	 * @return
	 * 	true: if the service provider supports addition of aliasSet
	 * 	false: otherwise
	 */
	public boolean supportsAddAliasSet(){
		return true;
	}

	/**
	 * checks if this service provider supports deleting aliasSet
	 * @return
	 * 	true: if supported
	 * 	false: otherwise
	 */
	public  boolean supportsDeleteAliasSet(){
		// This returns true even though deleteAliasSet does nothing.
		return true;
	}
		
	/**
	 * checks if this service provider supports listing of aliasSet names
	 * @return
	 * 	true: if supported
	 * 	false: otherwise
	 */
	public  boolean supportsListAliasSetNames(){
		return true;
	}
	
	/**
	 * checks if this service provider supports updating of aliasSets
	 * @return
	 * 	true: if supported
	 * 	false: otherwise
	 */
	public  boolean supportsUpdateAliasSet(){
		return true;
	}
	
	/**
	 * updates an aliasSet
	 * @param aliasSet the new aliasSet object. This will replace the older one 
	 *        with the same name. Note that the name identifies the aliasSet, and hence 
	 *        cannot be updated.
	 * @throws NoSuchRuleException if no such aliasSet exists.
	 *         RuleException if an error occurs
	 *         UnsupportedOperationException if this method is not supported by this class
	 */
	public  void updateAliasSet(AbstractAliasSet aliasSet)
								throws NoSuchRuleException, RuleException, 
								UnsupportedOperationException{
		String projectName = ((AliasSet)aliasSet).getProjectName();
		String aliasSetFileName = getFileName(aliasSet.getName());
		File ff = helper.getFile(projectName, aliasSetFileName);
		if(ff == null){
			throw new NoSuchRuleException("No such aliasset: "+aliasSet.getName());
		}
		try{
			com.melsanix.qrules.parser.OldAliasParserMain.writeXml((AliasSet)aliasSet, 
									new FileOutputStream(ff));
		}catch(Exception anye){
			throw new RuleException(anye);
		}
	}// updateAliasSet
}// OldFileAliasPersistenceHandler
