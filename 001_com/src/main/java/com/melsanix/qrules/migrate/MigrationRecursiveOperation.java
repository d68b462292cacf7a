/*
 * Migrates stored projects so that their In and Not In comparators use the new spelling. A
 * persistence handler built from the projects location loads each project, its rulesets and its
 * alias set. migrateProjectForIN_NOTIN rewrites and saves each ruleset in turn, then rewrites and
 * saves the project's comparator aliases. main takes the location from the first argument or by
 * prompting, then migrates either one named project or all of them. Console prompts share one
 * reader over standard input that is created on first use.
 */
package com.melsanix.qrules.migrate;

import com.melsanix.qrules.aliases.AliasSet;
import com.melsanix.qrules.aliases.ComparatorAlias;
import com.melsanix.qrules.io.FileRulePersistenceHandler;
import com.melsanix.qrules.rom.Project;
import com.melsanix.qrules.rom.Ruleset;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

/**
 * <p> The class provide  the functionality to convert old In and Not In comparators
 * of rulesets and project aliases to the new In and Not In comparators.</p>
 */
public class MigrationRecursiveOperation 
{

	private String projectLocation;
	private FileRulePersistenceHandler frph;
	/**
	 * Shared by every prompt so that input already buffered from standard input is not lost
	 * between calls.
	 */
	private static BufferedReader buf;

	/**
	 * @param frph The FileRulePersistenceHandler to work with
	 * @throws Exception
	 */
	MigrationRecursiveOperation(FileRulePersistenceHandler frph) throws Exception
	{
		// This constructor leaves projectLocation null and does not call initialise, so the
		// handler passed in is the one used.
		this.frph=frph;
	}
	
	/**
	 * The constructor creates the FileRulePersistenceHandler for the given location,
	 * this is why it is throwing an exception.
	 * @param prjLocation
	 * @throws Exception
	 */
	public MigrationRecursiveOperation(String prjLocation) throws Exception
	{
		super();
		this.projectLocation=prjLocation;
		// initialise builds the handler from projectLocation, so the assignment must come before
		// this call.
		initialise();
	}
	
	private static String askUser(String questionMessage)throws Exception
	{
		System.err.println(questionMessage);
		// The reply is null once standard input reaches end of stream.
		return readLine();
	}
	

	private String[] getAllTheProjectsName()throws Exception
	{
		String []projectsName=frph.listProjectNames();
		return projectsName;
	}
	
	
	private Project getProject(String projectName)throws Exception
	{
		Project project=(Project)frph.getProject(projectName);
		return project;
	}
	
	
	private Ruleset getRuleset(String projectName,String rulesetName)throws Exception
	{
		Ruleset ruleset=(Ruleset)frph.getRuleset(projectName,rulesetName);
		return ruleset;
	}
	private String[] getRulesetsName(Project project)throws Exception
	{
		String[] rulesetsName=project.getRulesetNames();
		return rulesetsName;
	}
	
	private void initialise()throws Exception
	{
		frph= new FileRulePersistenceHandler(projectLocation);
	}
	
	public static void main(String args[]) throws Exception
	{
	    String userInput="";
     	   String projectsLocation=null;
     	   if(args.length<1)
     	   {	          
     		   // Asks again while the reply is null or blank.
     		   while(projectsLocation==null|| projectsLocation.trim().length()==0)
     		   {
     		       projectsLocation=askUser("Please enter the location where your projects are stored?");
     		   }
     	   }
     	   else
     	   {
     		   projectsLocation=args[0];
     	   }
     	   MigrationRecursiveOperation mro=new MigrationRecursiveOperation(projectsLocation);
     	   
     	   userInput=askUser("Please enter the name of the project which need to be migrated.. or press enter to migrate all the projects.");
     	   // A blank or missing answer migrates every project the handler lists; any other answer
     	   // is taken as a single project name.
     	   if(userInput==null || userInput.trim().length()==0)
     	   {
     	        String[]allProjectsName=mro.getAllTheProjectsName();
     	        for(int i=0;i<allProjectsName.length;i++)
     	        {
     			    mro.migrateProjectForIN_NOTIN(allProjectsName[i]);
     	        }
     	   }
     	   else
     	   {
     		   mro.migrateProjectForIN_NOTIN(userInput);
     	   }
	}
	
	
	static AliasSet migrateAliasSetForIN_NOT_IN(AliasSet aliasSet)
	{
		List comparatorsAliasList = aliasSet.getAllComparatorAliases();
		for(int i=0;i<comparatorsAliasList.size();i++)
		{
			ComparatorAlias ca = (ComparatorAlias)comparatorsAliasList.get(i);
			String compName = ca.getComparatorName();
			// Matching ignores case, so "in", "IN" and "In" all become "In" with short form " In
			// ". Names that match neither comparator are left unchanged.
			if(compName.equalsIgnoreCase("IN"))
			{
				ca.setComparatorName("In");
				ca.setComparatorShortForm(" In ");
			}
			else if(compName.equalsIgnoreCase("NOT IN"))
			{
				ca.setComparatorName("Not In");
				ca.setComparatorShortForm(" Not In ");
			}
		}
		return aliasSet;
	}	
	
	private boolean migrateIN_NOT_IN_Alias(String projectName)throws Exception
	{	
		AliasSet prjAliasSet =(AliasSet)frph.getAliasSetOfProject(projectName);
		prjAliasSet.getAllComparatorAliases();
		// The alias set is changed in place and then handed back to the handler to be saved.
		frph.updateAliasSet(migrateAliasSetForIN_NOT_IN(prjAliasSet));
		return true;
	}

	public boolean migrateProjectForIN_NOTIN(String projectName)throws Exception
	{	
		Project project=getProject(projectName);
		String[] rulesetsName=getRulesetsName(project);
		for(int i=0;i<rulesetsName.length;i++)
		{
		// Each ruleset is loaded, migrated and saved before the next one, so a failure partway
		// through leaves the earlier rulesets already updated.
		System.err.println("Migrating ruleset: "+rulesetsName[i]+ " for In and Not In comparator.");
		Ruleset ruleset=getRuleset(projectName,rulesetsName[i]);
		ruleset= migrateRulesetForIN_NOT_IN(ruleset); 
		frph.updateRuleset(ruleset);
		System.err.println("Migration of ruleset: "+rulesetsName[i] +" is compelete for In and Not In comparator.");
		}
		System.err.println("Migrating the project aliases of : "+projectName+" for comparator In and Not In.");
		// Aliases are migrated only after every ruleset of the project has been saved.
		migrateIN_NOT_IN_Alias(projectName);
		System.err.println("Migration of project aliases of : "+projectName+" is complete.");
		return true;
	}
	
	static Ruleset migrateRulesetForIN_NOT_IN(Ruleset ruleset)
	{
		InNotInMigrationRecursiveOperation recOp = new InNotInMigrationRecursiveOperation();
		// The operation rewrites the comparator of each simple fact it is given. The same ruleset
		// object is changed and returned.
		ruleset.doRecursive(recOp);
		return ruleset;		
	}

	private static String readLine() throws Exception
	{
		// The reader is created on the first prompt and reused after that.
		if(buf==null)
		{
			buf=new BufferedReader(new InputStreamReader(System.in));
		}
		return buf.readLine();
	}
	
}
