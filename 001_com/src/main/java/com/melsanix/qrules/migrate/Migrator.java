package com.melsanix.qrules.migrate;

import com.melsanix.qrules.aliases.Alias;
import com.melsanix.qrules.aliases.AliasSet;
import com.melsanix.qrules.engine.AbstractAliasSet;
import com.melsanix.qrules.engine.AbstractProject;
import com.melsanix.qrules.engine.AbstractRuleset;
import com.melsanix.qrules.rom.ActionRule;
import com.melsanix.qrules.rom.MutexRule;
import com.melsanix.qrules.rom.Project;
import com.melsanix.qrules.rom.Ruleset;
import com.melsanix.util.uid.GUIDGenerator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Upgrades objects and files saved by older releases: fills in missing GUIDs, language codes and
 * project names, and rewrites scenario package lines.
 */
public class Migrator {
        
    
	/**
	 * Every ruleset passed through migrateRuleset is stamped with this version, whatever version
	 * it had before.
	 */
	private static int CURRENT_VERSION = 2;
	

/*****************************************************
*  In case ConnUtil doesnt exist , we will add it *******/
/**
* @param aliasSet aliasset
* @throws ClassNotFoundException
* @throws NoClassDefFoundError
*/
	private static void addConnUtil(AbstractAliasSet aliasSet) throws ClassNotFoundException, NoClassDefFoundError{
		
		// Only the AliasSet implementation is handled; any other AbstractAliasSet subtype fails
		// here with ClassCastException.
		AliasSet aSet = (AliasSet)aliasSet;
		String language = AbstractAliasSet.DEFAULT_LANGUAGE_CODE;
		// This value is never read after this line.
		language = "aliases"+language;
		String connUtil = "com.melsanix.qrules.network.ConnUtil";
		
		// Nothing is added when aliases of ConnUtil already exist, so running the migration twice
		// does not duplicate them.
		List aliases = aSet.getAliasesOfClass(connUtil, false);
		
		Alias al = null;
		// check if ConnUtil already exists,if it exists then we should not add it 
		if(aliases.size() == 0){
		try {
			List classes = aSet.getClasses();
			List javaClasses = new ArrayList();
			for( Iterator iterator = classes.listIterator(); iterator.hasNext(); ) {
				String className = (String)iterator.next();
				// if it is a QRules protocol class we do not want to bother about it
				if(className.indexOf(":") == -1){
					javaClasses.add(className);
				}// if className contains ':' 
			}// for
			
			
			// The class may be registered even when it has no aliases; in that case it is left as
			// it is.
			if(javaClasses.contains(connUtil)){
				return;
			}
				
			URL[] urls = new URL[] { };
			// With an empty URL list, only the parent class loader can resolve the class, so
			// ConnUtil must be on the migrator's own classpath.
			URLClassLoader ucl = new URLClassLoader(urls);
			Class clazz = ucl.loadClass(connUtil);
			if(clazz == null) 
				return;
			// The alias for the class itself is added before any field aliases.
			al = new Alias(clazz);
			aSet.addAlias(al);

			Field[] fs = clazz.getFields();
			for(int i = 0; i < fs.length; i++) {
				al = new Alias(clazz, fs[i]);
				String aliasName = al.getAliasName(null);			
				// Every field alias is forced to the name "null" unless it is already "ConnUtil"
				// or "null".
				if(aliasName == null || !(aliasName.equals("ConnUtil")|| aliasName.equals("null" ))){
					al.setAliasName("null", null);
				}	
				aSet.addAlias(al);
			}
		}catch(ClassNotFoundException ee){
			// On failure, the class and its aliases are removed so that no partial ConnUtil
			// entries stay behind, and then the error is thrown again.
			aSet.removeClass(connUtil);
			removeAliasesOfClass(aSet,connUtil,true);
			throw ee;			
		}catch(NoClassDefFoundError e){
			aSet.removeClass(connUtil);
			removeAliasesOfClass(aSet,connUtil,true);
			// A linkage error is turned into a ClassNotFoundException, so callers only have to
			// handle the declared checked exception.
			throw  new ClassNotFoundException("Unable to load the class "+connUtil);
		}
		
		}// if aliases.size == 0
		

	}// addConnUtil

	//---------------------------------------------------------------------


/******************************************************************
* Method:createNewAliasSetOfRuleset					
* @param: AbstractRuleset .  					
* @return: AliasSet: an AliasSet object which is created for the ruleset					
* 	  					
*******************************************************************/
	public static AliasSet createNewAliasSetOfRuleset(AbstractRuleset abstractRuleset){
		AliasSet as = new AliasSet();	
		Ruleset rs = (Ruleset)abstractRuleset;
		// The name is the ruleset name followed by "aliases" and the default language code. This
		// is the same pattern that getAliasSetFileName uses, without ".xml".
		as.setName(abstractRuleset.getName()+"aliases"+AbstractAliasSet.DEFAULT_LANGUAGE_CODE);
		as.setGUID(GUIDGenerator.generateGUID("AS"));
		as.setLanguageCode(AbstractAliasSet.DEFAULT_LANGUAGE_CODE);
		as.setProjectName(rs.getProjectName());
		return as;
	}
	

	private static String getMigratedPackageString(String s, String newPackageName){
		// The line that was read in is not used; only the new package name goes into the output.
		// For example, "mypkg" gives "package mypkg;".
		s.trim();
		StringBuffer sb = new StringBuffer(128);
		sb.append("package").append(" ");
		sb.append(newPackageName).append(";");
		return sb.toString();
	}

/******************************************************************
* Method:migrateAliasSet
* @param: AbstractAliasSet
* @return:
* 					
* This method does the following					
* 1. add unique identifier and languageCode  to the AliasSet	
* 2. set the name and project name, add ConnUtil and migrate IN/NOT_IN entries  	
*******************************************************************/
	public static void migrateAliasSet(AbstractAliasSet aliasset, String projectname) throws Exception{
		AliasSet as = (AliasSet) aliasset;
		// A GUID that is already there is kept. A new one is made only when it is null or empty.
		if(as.getGUID() == null || as.getGUID().equals("")){
			as.setGUID(GUIDGenerator.generateGUID("AS"));
		}
		as.setLanguageCode(AbstractAliasSet.DEFAULT_LANGUAGE_CODE);			
		// The language code is appended to the name on every call, so calling this twice on the
		// same set doubles the suffix.
		as.setName(as.getName() + as.getLanguageCode());
		as.setProjectName(projectname);
		// ConnUtil has to be in place before the IN/NOT_IN pass runs over the set.
		addConnUtil(as);

		// make IN/NOT_IN constraints of the aliasset consistent with the ruleset
		MigrationRecursiveOperation.migrateAliasSetForIN_NOT_IN(as);
	}


	public static void migrateProject(AbstractProject project){
		Project pr = (Project)project;
		if(pr.getGUID() == null || pr.getGUID().equals("")){		
			pr.setGUID(GUIDGenerator.generateGUID("PR"));
		}
		// The ruleset directory is always reset to "<project name>/data/", even when an old value
		// exists.
		pr.setRulesetDir(project.getName()+"/data"+"/");
	}

	private static  void migrateRules(Ruleset ruleset){
		// for action Rules
		Iterator ita = ruleset.getActionRules();
		while(ita.hasNext()){
			ActionRule ar = (ActionRule)ita.next();
			// Rules that already have a GUID are kept, so repeated migrations do not change their
			// identity.
			if(ar.getGUID() != null && !ar.getGUID().equals("")){
				continue;
			}
			else 
				ar.setGUID(GUIDGenerator.generateGUID("AR"));
		}// while
		
		//for mutexRules
		Iterator itm	 = ruleset.getMutexRules();
		while(itm.hasNext()){
			MutexRule mr = (MutexRule)itm.next();
			if(mr.getGUID() != null && !mr.getGUID().equals("")){
				continue;
			}
			else
				mr.setGUID(GUIDGenerator.generateGUID("MR"));
		}// while(itm)

	}// migrateRules	


/******************************************************************
* Method:migrateRuleset
* @param: AbstractRuleset ruleset
* @param: String projectname
* @return: void
* 					
* This method does the following					
* 1. add version to the Ruleset	
* 2. add unique identifier to the Ruleset
* 3. migrate the IN/NOT_IN constraints of the Ruleset
* 4. add unique identifier to all the rules in the ruleset
* 	  					
*******************************************************************/

	public static void migrateRuleset(AbstractRuleset ruleset, String projectname){
		Ruleset rs = (Ruleset)ruleset;
		if(rs.getGUID() == null || rs.getGUID().equals("")){
			rs.setGUID(GUIDGenerator.generateGUID("RS"));
		}
		rs.setVersion(CURRENT_VERSION);
		rs.setProjectName(projectname);
		// The IN/NOT_IN migration runs before the rule GUIDs are filled in.
		MigrationRecursiveOperation.migrateRulesetForIN_NOT_IN(rs);
		migrateRules(rs);
	}


	public static void migrateScenario(File sourceFile, String targetFileName, String migratedPackageName) throws FileNotFoundException, IOException{
		File targetFile = new File(targetFileName);
		
		// getParentFile is null when targetFileName has no directory part, and this line then
		// throws NullPointerException.
		targetFile.getParentFile().mkdirs();	
		targetFile.createNewFile();
		String migratedPackageString = "";
		BufferedReader reader = new BufferedReader(new FileReader(sourceFile));
		PrintWriter out = new PrintWriter(new FileWriter(targetFile));	
		String s = null;
		while((s = reader.readLine()) != null){
			// Any line that contains "package" anywhere, including comments or identifiers, is
			// replaced by the new package declaration.
			if(s.indexOf("package") != -1 ){
				migratedPackageString = getMigratedPackageString(s,migratedPackageName);
				out.println(migratedPackageString);
			}
			else
				out.println(s);
		}
		out.flush();
		out.close();
	}// migrateScenario


/**
* @param sourceFile schema to be migrated, an old schema
* @param targetFile target schema to be created
* @throws Exception
*/
	public static void migrateSchema(File sourceFile, String targetFile) throws Exception{
		// The schema is copied line by line without changes; line endings become the platform's
		// separator.
		File destinationFile = new  File(targetFile);
		destinationFile.createNewFile();
		
		BufferedReader reader = new BufferedReader(new FileReader(sourceFile));
		PrintWriter out = new PrintWriter(new FileWriter(targetFile));	
		String s = null;
		while((s = reader.readLine()) != null){
			out.println(s);
		}
		out.flush();
		out.close();
	}// migrateSchema()

	
	/**
	 * This method removes the aliases of className. 
	 * 
	 * @param aSet aliasset
	 * @param className Name of the class whose aliases needs to be removed.
	 */
	private static void removeAliasesOfClass(AliasSet aSet, String className,boolean showVisible) {
		List classesList = aSet.getAliasesOfClass(className,showVisible);		
		for(int i=0;i<classesList.size(); i++) {
			Alias al = (Alias) classesList.get(i);
			if(al != null) {
				aSet.removeAlias(al);
			}
		}	
	} // removeAliasesOfClass	
}// Migrator
