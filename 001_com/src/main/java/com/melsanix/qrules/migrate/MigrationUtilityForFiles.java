package com.melsanix.qrules.migrate;

import com.melsanix.accesscontrol.acl.PermissionSet;
import com.melsanix.accesscontrol.permission.DuplicatePermissionsetNameException;
import com.melsanix.accesscontrol.permission.PermissionSetPersistenceHandler;
import com.melsanix.qrules.engine.AbstractAliasSet;
import com.melsanix.qrules.engine.AbstractProject;
import com.melsanix.qrules.engine.AbstractRuleset;
import com.melsanix.qrules.engine.DuplicateRulesetNameException;
import com.melsanix.qrules.engine.NoSuchRuleException;
import com.melsanix.qrules.engine.RuleException;
import com.melsanix.qrules.io.FileRulePersistenceHandler;
import com.melsanix.qrules.rom.Project;
import com.melsanix.qrules.rom.Ruleset;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;

/**
 * <p><code>MigrationUtilityForFiles</code> is a utility class 
 * to migrate projects of an older version of QuickRules to the current
 * version.</p>
 * <p>This is a Filesystem compatible class to migrate older projects
 * (saved in a filesystem) to the corresponding current version.</p>
 * <p>The <code>OldFileRulePersistenceHandler</code> class is used to read
 * the older projects.</p>
 *
 * @see <code>OldFileRulePersistenceHandler</code>
 */
public class MigrationUtilityForFiles {

   private String projectSourceLocation;
   private String projectTargetLocation;
   private String project; //This shall contain the name of the project to be migrated.

   private PrintStream outputStream = System.out;
   private PrintStream errorStream = System.err;
   private boolean hasErrors = false;

   private OldFileRulePersistenceHandler sourcerph;
   private FileRulePersistenceHandler targetrph;
   private PermissionSetPersistenceHandler pph; 
       
   private static BufferedReader buf;
   private static String FILE_SEP = File.separator;
   private static String INVOCATION_LISTENER_STUFF = "InvocationListener";
   /**
    * Ends with a separator so a ruleset name or GUID can be appended directly.
    */
   private static String SCENARIO_SOURCE_DIR = new StringBuffer("scenarios").append(FILE_SEP)
                          .append("sources").append(FILE_SEP).toString();
   private static String SCHEMAS_DIR = "schemas";
   
	/**
	 * This method adds the global Permission Set for the Projects .
	 * 
	 * @param projectnames the Project names.
     * @exception Exception if the Permission Set could not be added
	 */
    private void addGlobalPermissions(String[] projectnames) throws Exception {

    	/*
    	 * We now create a <CODE>PermissionSet</CODE> for Global Access Control .
    	 */ 
    	PermissionsGenerator accessGenerator = new PermissionsGenerator("admin","Project");
    	accessGenerator.addRole("admin","Read,Edit"); 
		accessGenerator.addRole("guest","Read");
		/*
		 * Lets generate the Permission Set
		 */
		PermissionSet ps = accessGenerator.generatePermissionSet();//this is the new Project Permission
		try {
		   // A permission set that already exists under this name is ignored, so repeated runs
		   // against the same target do not fail; any other failure aborts the whole migration.
		   pph.addPermissionSet(ps);
	    } catch( DuplicatePermissionsetNameException e ){
	    } catch (Exception exception ) {
	       logMessage("Could not add the Global Permission set" );
		   logException("Could not add the Global Permission set");
		   logException(exception);
		   throw exception;
	    }
	}

	/**
	 * This method adds the Permission Set for a particular Project .
	 * 
	 * @param project the Project name.
	 */
    private void addProjectPermissions(String project) {
    	/*
    	 * We now create a <CODE>PermissionSet</CODE> for this Project.
    	 */ 
    	PermissionsGenerator accessGenerator = new PermissionsGenerator("admin","Project");
    	// The set name is the project name followed by "qrpermissions", giving one set per
    	// project; a null name becomes the text "null".
    	accessGenerator.setPermissionSetName(new StringBuffer(String.valueOf(project)).append("qrpermissions").toString());
    	accessGenerator.addRole("admin","Read,Edit"); 
		accessGenerator.addRole("guest","Read");
		try {
		   pph.addPermissionSet(accessGenerator.generatePermissionSet());
	    } catch( DuplicatePermissionsetNameException e ){
	    } catch (Exception exception ) {
	       // Unlike the global set, a failure here is only logged and the project still counts as
	       // migrated.
	       logException(new StringBuffer("Could not add Permission set for Project ").append(project).toString());
		   logException(exception);
	    }
	}
   
   
  
   	/**
   	 * <p>This method is used to migrate the schema files including sub directories, into the specified directory.</p>
   	 * 
   	 * @param sourceDir The directory that holds the files to be copied.
   	 * @param destination The destination directory where the files should be copied.
   	 * @exception Exception if there was a problem during migration.
   	 */
   private void copySchemas(File sourceDir , String destination) throws Exception {
      /*
       * Nothing to copy if the source directory does not exist.
       */ 
      if ( sourceDir != null && !sourceDir.exists() && !sourceDir.isDirectory() ) {
          return;
      }
      // Only the last directory level is created; this relies on the caller creating the parent
      // first, which the recursion below does for each subdirectory before its contents.
      File destinationDir = new File(destination);
      destinationDir.mkdir();
      // listFiles() returns null when the path is not a readable directory, and the loop would
      // then throw.
      File files[] = sourceDir.listFiles();
      for (int i = 0; i < files.length; i++) {
      	if (files[i].isFile()) {
      	  String targetFile = new StringBuffer(String.valueOf(destination)).append(File.separator)
      	                         .append(files[i].getName()).toString();
      	  // Plain files go through Migrator.migrateSchema rather than a byte copy, so each file is
      	  // written to the target in converted form.
      	  Migrator.migrateSchema(files[i],targetFile);
        } else {
      	  String newDestination = new StringBuffer(String.valueOf(destination)).append(File.separator)
      	                             .append(files[i].getName()).toString();
          // Subdirectories recurse with the destination extended by the same name, so the source
          // tree layout is kept under the target.
          copySchemas(files[i],newDestination);
        }
      }
    }

    private void deleteProject(AbstractProject project) {
     /*
      * Delete the project file .
      */
      String projectfile = new StringBuffer(String.valueOf(project.getName())).append(".prj").toString();
      try{
        File ff = new File(projectTargetLocation,projectfile);
        // File.delete() reports failure by returning false rather than throwing, so a file that
        // could not be deleted is not logged here.
        ff.delete();
      } catch( Exception ex ) {
        logMessage(new StringBuffer(" Could not delete the file ").append(projectfile)
                                        .append(" : ").append(ex.getMessage()).toString());
        logMessage(new StringBuffer(" The project ").append(project.getName())
                                        .append(" is not migrated properly.").toString());
        logException(ex);
      }
    }

    /**
	 * This method returns true if this utility class encountered an error during
	 * migration.
	 *
	 * @return <code>boolean</code> true if error was encountered, false otherwise
	 */
    public boolean errorEncountered() {
       // Set by either logException overload, never reset, so it stays true across every project
       // migrated by this instance.
       return hasErrors;
    }
    
    private static String getProjectFilesLocation() {
    //Read the Project files location
       System.out.println("Enter the location where your Project Files(.prj) are stored :");
       return readLine();
    }
    
    private static String getProjectName() {
    //Read the Project name to migrate
        System.out.println("Enter the name of the project you wish to migrate. Leave blank to migrate all the Projects :");
        return readLine();
    }
    
    private String  getScenarioMigrationDir(String projectName ,String rulesetDir , AbstractRuleset abstractRuleset,String fileName) {
      // For example, target "out", rulesetDir "rules/", GUID "G1" and file "A.java" give
      // out/rules/scenarios/sources/G1/A.java with "/" as separator; rulesetDir must end with a
      // separator since none is added after it.
      return new StringBuffer(String.valueOf(projectTargetLocation)).append(FILE_SEP).append(rulesetDir)
                                     .append(SCENARIO_SOURCE_DIR).append(abstractRuleset.getGUID())
                                     .append(FILE_SEP).append(fileName).toString();
    }

    private  String getScenarioSourceDir(String rulesetDir,AbstractRuleset acstractRuleset) {
     /*
      * The scenarios are somewhere here.
      */
       return new StringBuffer(String.valueOf(rulesetDir)).append(SCENARIO_SOURCE_DIR).append(acstractRuleset.getName())
                .append(FILE_SEP).toString();
    }

    private String getSchemasMigrationDir(String rulesetDir) {
       return new StringBuffer(String.valueOf(projectTargetLocation)).append(File.separator).append(rulesetDir)
                .append(SCHEMAS_DIR).toString();
    }

    private String getSchemasSourceDir( String rulesetDir ) {
  	  /*
  	   * If the ruleset directory is an absolute path (contains a drive separator), 
  	   * use whats in the Ruleset Directory as the Source Of Schemas 
  	   */	
      if ( rulesetDir.indexOf(":") != -1 ) {
      	return new StringBuffer(String.valueOf(rulesetDir)).append(File.separator).append(SCHEMAS_DIR).toString();
      } 
      /*
       * The Schemas is present in the Rulesets dir as subdir.
       */
      File projectDir = new File(projectSourceLocation);
      String parentDir = projectDir.getParent();
      // A source location with no parent component, such as a bare directory name, falls back to
      // the location itself so the path still resolves.
      if ( parentDir == null ) parentDir = projectSourceLocation;
      return new StringBuffer(String.valueOf(parentDir)).append(File.separator).append(rulesetDir).append(File.separator)
                               .append(SCHEMAS_DIR).toString();
    }

    private static String getTargetLocation() {
      //Read the target project directory   
         System.out.println("Enter the location where the migrated project is to be stored :");
         return readLine();
    }

    private void initializePersistenceHandlers() throws Exception{
      try {
        sourcerph = new OldFileRulePersistenceHandler( projectSourceLocation ) ;
        targetrph = new FileRulePersistenceHandler( projectTargetLocation ) ;
        pph = targetrph.getPermissionSetPersistenceHandler();
      } catch( Exception ex ) {
        logMessage( ex.getMessage() ) ;
        logMessage(" Cancelling Migration ") ;
        logException(ex);
        throw ex;
      }
    }

    private void logException( Exception exception ) {
	// Every error path goes through one of these two methods so that errorEncountered() reflects
	// it.
	hasErrors=true;
	errorStream.println( exception.getMessage() ) ;
	exception.printStackTrace(errorStream) ;
    }

    private void logException( String message ) {
	hasErrors=true;
	errorStream.println( message ) ;
    }

    private void logMessage( String message ) {
	outputStream.println( message ) ;
    }

    public static void main( String[] args ) throws Exception {

       MigrationUtilityForFiles muff = new MigrationUtilityForFiles();
       // Errors go to migrate_err.txt in the working directory while progress stays on standard
       // output.
       muff.setErrorStream( new PrintStream(  new FileOutputStream("migrate_err.txt") ) ) ;
       
       String source = getProjectFilesLocation();
       File ff = new File(source);
       if ( !(ff.exists() && ff.isDirectory() )) {
         System.out.println(new StringBuffer(String.valueOf(source)).append(" is not a valid directory").toString());
         return ;
       }

       muff.setProjectSourceLocation(source);
       String name = getProjectName();
        // An empty or null answer leaves the project name unset, which makes migrate() process
        // every project.
        if ( name != null && !name.equals("") ) {
         /*
          * if this project is older , then migrate the project. Else do not migrate this project. 
          */ 
          muff.setProjectName(name);
          MigrationCheck migrationCheck = 
       							new MigrationCheck( source,name );
       	  boolean isolderProject = migrationCheck.isOlderProject();
       	  if (!isolderProject ) {
       	  	System.err.println("The version of the project trying to be migrated is 2.0 .");
       	  	return ;
       	  }
          
        }
       String target = getTargetLocation();  
        // An empty answer falls back to the relative directory "migrated_projects", which is not
        // checked for existence as an entered path is.
        if ( target == null || target.equals("") ) {
            target = "migrated_projects";
        } else {
          ff = new File( target );
          if (!( ff.exists() && ff.isDirectory() )) {
             System.out.println(new StringBuffer(String.valueOf(target)).append(" is not a valid directory").toString());
             return;
          }
        }

       muff.setProjectTargetLocation(target) ;
       muff.migrate() ;
       if (muff.errorEncountered()) {
           System.out.println(" There were some errors during migration.Please see migrate_err.txt for the details");
       }else {
           System.out.println(new StringBuffer(" You can access the migrated projects from the folder ").append(target).toString());    
       }
    }

    /**
 	 * <p>
 	 * Migrates older QuickRules {filesystem} projects to the current version.
 	 * This method migrates either all the older projects from the configured
 	 * source location, or only one project (depending on how this instance is
 	 * configured).
 	 * <p>
 	 * If migration failed for any reason, a message is printed to the error stream,
 	 * and the migrated project file is deleted. 
 	 * <p>
 	 *
 	 * @see <code>OldFileRulePersistenceHandler</code>
 	 * @see <code>FileRulePersistenceHandler</code>
 	 */
    public void migrate() throws Exception {

        initializePersistenceHandlers();

        String projects[] = sourcerph.listProjectNames();
        addGlobalPermissions(projects);
                
        // A null project name means every project in the source location; each is first checked by
        // MigrationCheck and newer ones are skipped.
        if ( project == null ) {							//Migrate All the Projects.
            for (int i = 0; i < projects.length; i++) {
             /*
              * migrate this project only if it is an older project.
              */    
                MigrationCheck migrationCheck = 
       							new MigrationCheck( projectSourceLocation,projects[i] );
                boolean isolderProject = migrationCheck.isOlderProject();
                if ( isolderProject ) {
                        migrateProject( projects[i] ) ;
                }else {
                	System.out.println(new StringBuffer("Ignoring QuickRules 2.0 " +
                			" Project :").append(projects[i]).append(".").toString());
                }
            }
        } else {
            // A single named project is migrated without the version check here; main() does that
            // check before calling migrate().
            migrateProject( project ) ;
        }
    }

    private void migrateAliasSetOfProject(AbstractProject project) throws Exception {
        AbstractAliasSet as = null;
        try {
            as = sourcerph.getAliasSetOfProject(project.getName(),"");
            Migrator.migrateAliasSet(as,project.getName());
            targetrph.addAliasSetOfProject(project, as);
            logMessage(new StringBuffer(" Migrated alias set ").append(project.getName())
                                                    .append("aliases").toString()) ;
        } catch (RuleException exception ) { //The alias set of the project may exist already.
            try {
              targetrph.updateAliasSet(as) ;// Update that project with these aliases.
              logMessage(new StringBuffer(" Migrated alias set ").append(project.getName())
                                                    .append("aliases").toString()) ;
            } catch (Exception exp)  { //If the update failed as well
              logException("RuleException Exception:") ;
              logException(new StringBuffer(" Error migrating alias set ").append(project.getName())
                                                    .append("aliases").toString()) ;
              logException(exception);
              throw exp;
            } 
        } catch (Exception excep) {
            logException(new StringBuffer(" Error migrating alias set ").append(project.getName())
                                                    .append("aliases").toString()) ;
            logException(excep);
            throw excep;
        }
        
    }

    private void migrateAliasSetOfRuleset(AbstractRuleset abstractRuleset) throws Exception {
        //Reads the alias set of the ruleset from the source and adds it to the target
        AbstractAliasSet as = null;
        boolean created = false;
        try {
            String projectname = ((Ruleset) abstractRuleset).getProjectName();
            as = sourcerph.getAliasSetOfRuleset(projectname,abstractRuleset.getName(),"");
            Migrator.migrateAliasSet(as,projectname);
        } catch (NoSuchRuleException e) { //Means that the ruleset does not now have an alias set.Make one.
            as = Migrator.createNewAliasSetOfRuleset(abstractRuleset);
            created = true;
            logMessage(new StringBuffer(" Created alias set ").append(as.getName()).toString()) ;
        } catch (Exception exception) {
            logException(new StringBuffer(" Error migrating alias set ")
                                                              .append(abstractRuleset.getName())
                                                              .append("aliases").toString()) ;
            logException(exception);
            throw exception;
        }
        try {
            targetrph.addAliasSetOfRuleset( abstractRuleset, as);
            if ( !created ) {
               logMessage(new StringBuffer(" Migrated alias set ").append(abstractRuleset.getName())
                                                   .append("aliases").toString()) ;
            }
        } catch (RuleException ruleException) { //Means that the ruleset already has an alias set.
            try {
               targetrph.updateAliasSet(as) ;// Update that ruleset with these aliases.
               logMessage(new StringBuffer(" Migrated alias set ")
                                    .append(abstractRuleset.getName())
                                    .append("aliases").toString()) ;
            } catch(Exception e ) { // The update failed as well
               logException(new StringBuffer(" Error migrating alias set ")
                                   .append(as.getName()).toString()) ;
               logException(ruleException);
               throw ruleException;
            }
        } catch (Exception exception) { // Failed during migration
            logException(new StringBuffer(" Error migrating alias set ").append( as.getName()).toString()) ;
            logException(exception);
            throw exception;
        }
    }

    private void migrateProject(String projectname ) {

	logMessage( " *******************************" ) ;
        logMessage(new StringBuffer(" Migrating project ").append(projectname).toString()) ;
        logMessage(new StringBuffer(" Reading ").append(projectname).append(".prj from ")
                                                 .append(projectSourceLocation).toString()) ;
        AbstractProject project = null ;
        String oldRulesetDir = null ;
        try {
            project = sourcerph.getProject(projectname) ;
            if ( project == null ) {
                 logMessage("The project " + projectname + " is null. Cancelling Migration for project " +
                          projectname );
                 logMessage(" *******************************");
                 return;
            }
            oldRulesetDir = ((Project)project).getRulesetDir();
            logMessage(new StringBuffer(" Rulesets directory is ").append(oldRulesetDir).toString());
            Migrator.migrateProject(project);

            try {
            	//Adding the project to the target location
                targetrph.addProject(project);
            }  catch (RuleException ruleException) { 
                logException(ruleException);
                logMessage(new StringBuffer(" The project ").append(project.getName())
                                    .append(" already exists in ").append(projectTargetLocation)
                                    .append(" . Cancelling migration for project ").append(project.getName())
                                    .toString());
                logMessage(" *******************************");
                // An existing project in the target is never overwritten; this project is skipped
                // and migrate() continues with the next one.
                return;//Go on to the next project      
            }
            
            String rulesetNames[] = ((Project)project).getRulesetNames();
            for (int i = 0; i < rulesetNames.length; i++) {
                AbstractRuleset migratedRuleset = null ;
                try {
                    migratedRuleset = migrateRuleset(project,projectname,rulesetNames[i],oldRulesetDir);
                } catch (Exception exception) { //If ruleset migration failed for this project
                    logMessage(new StringBuffer(" Error migrating ruleset ").append(rulesetNames[i])
                                       .append(" : ").append(exception.getMessage())
                                       .append(". Cancelling migration for project ").append(project.getName())
                                       .toString());
                    logMessage(" *******************************");
                    // The project file is already in the target at this point, so it is removed so
                    // that a half-migrated project is not left behind; ruleset files already
                    // written stay.
                    deleteProject(project);
                    return;
                }
                // The project must record the GUID given to each migrated ruleset, so
                // updateProject below runs only after every ruleset has been stored.
                String rulesetGuid = migratedRuleset.getGUID();
                ((Project)project).setRulesetGuid( rulesetNames[i],rulesetGuid);
            }
            targetrph.updateProject( project) ;
            
            try {
                migrateAliasSetOfProject(project);
            } catch (Exception exception) { //If alias set migration failed for this project
                logMessage(new StringBuffer(" Error migrating ").append(project).append("aliasses :")
                                   .append(exception.getMessage()).append(" . Cancelling Migration for project ")
                                   .append(project.getName()).toString());
                logMessage(" *******************************");
                deleteProject(project);
                logException(exception);
                return;
            }
        } catch (Exception exception) {
            logMessage(new StringBuffer(" Error migrating project ").append(projectname)
                                .append(" : ").append(exception.getMessage()).toString());
            logException(exception);
            return;//Go on to the next project
        }
        
        /*
         * Adding project permissions
         */
        addProjectPermissions(projectname);

        try {
            migrateSchemas(project,oldRulesetDir);
        } catch (Exception exception) { //If schema migration failed for this project
            logMessage(new StringBuffer(" Error migrating schemas : ").append(exception.getMessage())
                                  .append(" . Cancelling Migration for project ").append(project.getName())
                                  .toString());
            logMessage(" *******************************");
            deleteProject( project );
            logException(exception);
            return;
        }
        logMessage(new StringBuffer(" Migrated Project ").append(projectname).toString()) ;
        logMessage(" *******************************");
    }

    private AbstractRuleset migrateRuleset(AbstractProject project, String projectname , 
                                           String rulesetname , String oldRulesetDir ) 
                                                                             throws Exception {
      AbstractRuleset ar = null;
      AbstractRuleset backup = null;
        try {
             /*
             * First migrate the old ruleset to a new format.
             */
            ar = sourcerph.getRuleset(projectname,rulesetname) ;
            // The clone is taken before Migrator.migrateRuleset changes the ruleset in place.
            backup = (AbstractRuleset)ar.clone();
            Migrator.migrateRuleset( ar , projectname) ;
            try {
                // A ruleset already present under the same name in the target is overwritten with
                // the migrated content rather than failing the project.
                targetrph.addRuleset(ar) ;
            } catch (DuplicateRulesetNameException e ) {
                targetrph.updateRuleset(ar);
            } 
            logMessage(new StringBuffer(" Migrated ruleset ").append(rulesetname).toString()) ;
        } catch ( Exception exception ) {
            logMessage(new StringBuffer(" Error migrating ruleset ").append(rulesetname).append(" : ")
                                       .append(exception.getMessage()).toString());
            logException(exception);
            throw exception;
        }

        // Alias set failures propagate and cancel the project, whereas scenario failures below are
        // logged and the ruleset is still returned.
        migrateAliasSetOfRuleset( ar ) ;
        //migrate the scenarios.
        try {
            migrateScenario(project ,ar,oldRulesetDir) ;
        } catch( Exception exception ) {
            logMessage(new StringBuffer(" Error migrating scenarios for ruleset ").append(ar.getName()).toString()) ;
            logException(exception);
        }
        return ar;
    }

    private void migrateScenario(AbstractProject abstractProject, AbstractRuleset abstractRuleset , String oldRulesetDir) 
                                                                         throws FileNotFoundException, IOException {
      /*
       * First check if the scenario dir exists.No scenario dir exists ,
       * then return
       */
      Project project = (Project) abstractProject;
      String rulesetDir = project.getRulesetDir();
      String scenarioSourceDir = getScenarioSourceDir(oldRulesetDir , abstractRuleset);
      File ff = null;
      ff = new File(scenarioSourceDir);
      // The scenario directory is tried in three places in turn: as given, relative to the project
      // source location, then relative to that location's parent.
      if ( !ff.exists() ) {
      	ff = new File(projectSourceLocation, scenarioSourceDir);
      }
      if ( !ff.exists() ) {
      	File ff1 = new File(projectSourceLocation);
      	// getParentFile() may be null for a single-segment location; File then resolves the child
      	// against the current working directory.
      	ff = new File(ff1.getParentFile(),scenarioSourceDir);
      }
      if ( !(ff.exists() && ff.isDirectory()) ) return;
      String files[] = ff.list();
      for (int i = 0; i <files.length; i++) {
           // A name qualifies only when ".java" appears after the first character and it is not an
           // editor backup with "~" or "#" after the extension, nor a file ending in
           // InvocationListener.java.
           int indexOfDot = files[i].indexOf(".java");
           int indexOfTilt = files[i].indexOf(".java~");
           int indexOfHash = files[i].indexOf(".java#");
           // Check if this file is a valid java file or has some " ~ " or " # " or it ends with InvocationListener.java
           if( indexOfDot > 0 && indexOfTilt < 0 && indexOfHash < 0 && 
       			          !files[i].endsWith(new StringBuffer(String.valueOf(INVOCATION_LISTENER_STUFF)).append(".java").toString()) ) {
           File f = new File( ff.getAbsolutePath(),files[i]);
           // The target path uses the ruleset GUID, not its name, as the scenario subdirectory,
           // while the source side is keyed by ruleset name.
           String targetFileName = getScenarioMigrationDir(abstractProject.getName(),rulesetDir,abstractRuleset,files[i] ) ;
           Migrator.migrateScenario(f,targetFileName,abstractRuleset.getGUID()) ;
       }
     }
    }

    private void migrateSchemas( AbstractProject abstractProject, String oldRulesetDir ) throws Exception {
   	  /*
   	   * Migrate the schemas of the old ruleset directory into the new one.
   	   */	
      Project project = (Project) abstractProject;
   	  String rulesetDir = project.getRulesetDir();
      String schemasSourceDir = getSchemasSourceDir( oldRulesetDir ) ;
      File ff = new File( schemasSourceDir ) ;
      String destinationBaseDir = getSchemasMigrationDir(rulesetDir);
      copySchemas( ff, destinationBaseDir );
    }
    
   	/**
   	 * Reads from the System input and returns a String.
   	 * 
   	 * @return String read from the System input. 
   	 */
    private static String readLine() {
       // The reader is created once and shared, so bytes buffered ahead from System.in are kept
       // for the next prompt.
       if ( buf == null ) 
               buf = new BufferedReader( new InputStreamReader( System.in ) );
	   try {
           return buf.readLine() ;
       } catch( IOException ioe ) {
           // An I/O failure returns the exception message as if it were the typed input, so
           // callers cannot tell it apart from a real answer.
           return ioe.getMessage() ;
       }
    }

   	/**
   	 * Configures this instance of <code>MigrationUtilityForFiles</code> to print the
   	 * errors encountered during project migration to the specified stream.
   	 * 
   	 * @param error The stream you wish to use instead of the default where any error 
     * messages are output
   	 */
    public void setErrorStream( PrintStream error ) {
       errorStream = error;
    }

    /**
   	 * Configures this instance of <code>MigrationUtilityForFiles</code> to print a
   	 * log of the project migration to the specified stream. 
   	 * 
   	 * @param out The printStream you wish to use instead of the default where any output 
     * information is directed to.
   	 */
    public void setOutputStream( PrintStream out ) {
       outputStream = out;
    }

    /**
   	 * Configures this instance of <code>MigrationUtilityForFiles</code> to migrate only
   	 * the specified project.
   	 * 
   	 * @param nameOfProject The name of the project you wish to migrate.
   	 */
    public void setProjectName( String nameOfProject ) {
       project = nameOfProject;
    }

    /**
     * Configures this instance of <code>MigrationUtilityForFiles</code> to migrate
     * Projects saved in a Filesystem as <code>.prj</code> files, from an older QuickRules version.
     * 
     * @param source The location where the Project files(.prj) are located.
     */
    public void setProjectSourceLocation( String source ){
        projectSourceLocation = source;
    }

    /**
   	 * Configures this instance of <code>MigrationUtilityForFiles</code> to save all the 
   	 * migrated projects in the target location. 
   	 *
   	 * @param target The target location where the migrated project files are to be stored.
   	 */
    public void setProjectTargetLocation( String target ) {
       projectTargetLocation = target;
    }
}
