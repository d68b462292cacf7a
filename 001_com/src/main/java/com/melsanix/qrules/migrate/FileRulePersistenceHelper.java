package com.melsanix.qrules.migrate;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Helper for file based rule persistence
 */

public class FileRulePersistenceHelper {
    private static class FileAlreadyExistsException extends Exception {

        private final FileRulePersistenceHelper owner;


        public FileAlreadyExistsException(FileRulePersistenceHelper owner) {
            this.owner = owner;
        }


        public FileAlreadyExistsException(FileRulePersistenceHelper owner,
                                          String message) {
            super(message);
            this.owner = owner;
        }
    }
    /**
     * Map of project name to ruleset directory name
     */
    public Map projectNameVsRulesetDir=new HashMap(5);//key= tagged project name, value= taged ruleset directory name

    /**
     * This map is never read or written in this class.
     */
    Map projectNameVsRulesetDirFile=new HashMap(5);

    /**
     * The variable rootDirectory represents  the  root directory
     */
    private String rootDirectory;

    /**
     * @param rootDir the root directory
     */

    public FileRulePersistenceHelper(String rootDir) {
        rootDirectory=rootDir;
    }
    /**
     * Returns a new file for the given name, either in the ruleset directory
     * of the project or in the root directory
     *
     * @param projectName
     * @param fileName
     * @return The file to be created, or null if it already exists
     */

    public File addFile(String projectName,
                        String fileName) {
        if (projectName ==null || fileName ==null)
        {
            return null;
        }
        // A project with no entry in projectNameVsRulesetDir gives a null directory, so the file
        // falls through to the root directory.
        String rsdir=(String)this.projectNameVsRulesetDir.get(projectName);
        File ret=null;
        try {
            ret=addToRulesetDirOfProject(rsdir, fileName);
        }
        catch (FileAlreadyExistsException e)
        {
            // A name that already exists in a ruleset directory gives null and is never tried in
            // the root directory.
            return null;
        }
        // Null here means no ruleset directory was found, not that the file exists.
        if(ret==null)
        {
            ret=new File(rootDirectory, fileName);
            if(ret.exists())
            {
                return null;//file already exists!!!
            }
        }

        return ret;
    }

    /**
     * Search order: rulesetDir under the root, then under the root's parent, then rulesetDir as a
     * path of its own. The first existing directory wins, even when an existing file there raises
     * FileAlreadyExistsException.
     */
    private File addToRulesetDirOfProject(String rulesetDir,
                                          String fileName) throws FileAlreadyExistsException {
        if(rulesetDir==null)
        {
            return null;
        }
        File ff=null;


        //check if you have the file under project location
        File prjFileLocation=new File(this.rootDirectory);
        File parentDir=new File(prjFileLocation,rulesetDir);
        if(parentDir.exists()&&parentDir.isDirectory())
        {
            ff=new File(parentDir,fileName);
            if(ff.exists())
            {

                throw new FileAlreadyExistsException(this, new StringBuffer().append("File ").append(ff.getAbsolutePath()).append(" already exists").toString());
            }
            else
            {
                return ff;
            }
        }

        //if not under project folder check under project parent folder
        parentDir=new File(prjFileLocation.getParentFile(),rulesetDir);
        if(parentDir.exists()&&parentDir.isDirectory())
        {
            ff=new File(parentDir,fileName);
            if(ff.exists())
            {
                throw new FileAlreadyExistsException(this, new StringBuffer().append("File ").append(ff.getAbsolutePath()).append(" already exists").toString());
            }
            else
            {
                return ff;
            }
        }
        //check under absolute path, not existing relative path
        if(ff==null)
        {
            parentDir=new File(rulesetDir);
            if(parentDir.exists()&&parentDir.isDirectory())
            {
                ff=new File(parentDir,fileName);
                if(ff.exists())
                {

                    throw new FileAlreadyExistsException(this, new StringBuffer().append("File ").append(ff.getAbsolutePath()).append(" already exists").toString());
                }
                else
                {
                    return ff;
                }
            }
        }
        // Only reached when none of the three candidate directories exists, so ff is still null
        // here.
        return ff;
    }
    /**
     * Returns an existing file for the given name, looked up in the ruleset
     * directory of the project or in the root directory
     *
     * @param projectName
     * @param fileName
     * @return The existing file, or null if it does not exist
     */

    public File getFile(String projectName,
                        String fileName) {
        if (projectName ==null || fileName ==null)
        {
            return null;
        }
        String rsdir=(String)this.projectNameVsRulesetDir.get(projectName);
        // Unlike addFile, each candidate file is checked for existence directly, so a missing
        // directory just moves the search to the next location.
        File ret=lookInRulesetDirOfProject(rsdir, fileName);
        if(ret==null)
        {
            ret=new File(rootDirectory, fileName);
            if(ret.exists()==false)
            {
                return null;//file does not exist!!!
            }
        }

        return ret;
    }

    public boolean hasDetails(String projectName) {
        // The check is on keys only, so a project mapped to a null directory still counts as
        // having details.
        return projectNameVsRulesetDir.keySet().contains(projectName);
    }

    private File lookInRulesetDirOfProject(String rulesetDir,
                                           String fileName) {
        if(rulesetDir==null)
        {
            return null;
        }
        //check if you have the file under project location
        File prjFileLocation=new File(this.rootDirectory);
        File parentDir=new File(prjFileLocation,rulesetDir);
        File ff=new File(parentDir,fileName);
        if(ff.exists())
        {
            return ff;
        }

        //if not under project folder check under project parent folder
        parentDir=new File(prjFileLocation.getParentFile(),rulesetDir);
        ff=new File(parentDir,fileName);
        if(ff.exists())
        {
            return ff;
        }
        //check under absolute path, not existing relative path
        parentDir=new File(rulesetDir);
        ff=new File(parentDir,fileName);
        if(ff.exists())
        {
            return ff;
        }

        return null;
    }
    /**
     * <p>Test Main</p>
     * Usage  ProjectsDirectory projectname filename
     *
     * @param args
     */

    public static void main(String[] args) {
        if(args.length<3)
        {
            System.err.println(" Usage ProjectsDirectory <ruleset-dir>tag FileName ");
            return;
        }
        FileRulePersistenceHelper helper= new FileRulePersistenceHelper(args[0]);
        // The result is discarded, so this run only exercises the lookup.
        helper.getFile(args[1], args[2]);

    }
}
