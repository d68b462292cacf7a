/*
 * Stores each ruleset as one XML file in its project's ruleset directory, and hands projects,
 * alias sets and permission sets to separate file-based handlers that work over the same project
 * directory. Before a project-scoped call, the project's details are cached: getProject loads the
 * project, and cacheProjectDetails records its ruleset directory in the shared helper and its
 * ruleset names in a local map. The helper then finds ruleset files by project and file name. The
 * alias handler is given the same helper instance, so it sees the same cached directories. Lookups
 * by ruleset name alone first scan every project's cached name list to find which project owns the
 * ruleset.
 */
package com.melsanix.qrules.migrate;

import com.melsanix.accesscontrol.io.FilePermissionSetPersistenceHandler;
import com.melsanix.accesscontrol.permission.PermissionSetPersistenceHandler;
import com.melsanix.qrules.aliases.AliasSet;
import com.melsanix.qrules.engine.AbstractAliasSet;
import com.melsanix.qrules.engine.AbstractProject;
import com.melsanix.qrules.engine.AbstractRuleset;
import com.melsanix.qrules.engine.DuplicateProjectNameException;
import com.melsanix.qrules.engine.DuplicateRulesetNameException;
import com.melsanix.qrules.engine.NoSuchProjectException;
import com.melsanix.qrules.engine.NoSuchRuleException;
import com.melsanix.qrules.engine.RuleException;
import com.melsanix.qrules.parser.NewParserMain;
import com.melsanix.qrules.rom.Project;
import com.melsanix.qrules.rom.Ruleset;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class OldFileRulePersistenceHandler
{

    /**
     * Maps a project name to the String[] of ruleset names read from the project when it was last
     * loaded or updated. Entries are replaced only by getProject or updateProject, so addRuleset
     * and deleteRuleset leave them unchanged.
     */
    private final Map projectNameVsRulesetList = new HashMap(5);
    private OldFileProjectPersistenceHandler fpph;
    private OldFileAliasPersistenceHandler faph;
    private PermissionSetPersistenceHandler psph = null;


    /**
     * Single-directory form: rulesets, projects, aliases and the qrpermissions store all live
     * under projectsDirectory, which must already exist.
     */
    public OldFileRulePersistenceHandler(String projectsDirectory) throws FileNotFoundException
    {
        baseDir = new File(projectsDirectory);
        if(!baseDir.isDirectory())
            throw new FileNotFoundException("No directory with the name " + projectsDirectory + " found");
        helper = new FileRulePersistenceHelper(projectsDirectory);
        faph = new OldFileAliasPersistenceHandler(projectsDirectory);
        // The alias handler shares this helper, so project directories cached here are visible to
        // it too.
        faph.setPersistenceHelper(helper);
        fpph = new OldFileProjectPersistenceHandler(projectsDirectory);
        psph = new FilePermissionSetPersistenceHandler(projectsDirectory + File.separator + "qrpermissions");
    }


    /**
     * Split form: rulesetsDir is only checked here and later scanned by listRulesetNames, while
     * the helper, alias, project and permission handlers all work under projectDir.
     */
    public OldFileRulePersistenceHandler(String rulesetsDir, String projectDir) throws FileNotFoundException
    {
        baseDir = new File(rulesetsDir);
        if(!baseDir.isDirectory())   throw new FileNotFoundException("No directory with the name " + rulesetsDir + " found");
        helper = new FileRulePersistenceHelper(projectDir);
        faph = new OldFileAliasPersistenceHandler(projectDir);
        faph.setPersistenceHelper(helper);
        fpph = new OldFileProjectPersistenceHandler(projectDir);
        psph = new FilePermissionSetPersistenceHandler(projectDir + File.separator + "qrpermissions");
    }

    public void addAliasSet(AbstractAliasSet aliasset) throws RuleException, UnsupportedOperationException
    {
        faph.addAliasSet(aliasset);
    }

    public void addAliasSetOfProject(AbstractProject project, AbstractAliasSet aliasSet) throws NoSuchProjectException, RuleException, UnsupportedOperationException
    {
        // The helper can only find files for projects whose details are cached, and an exception
        // from loading a missing project reaches the caller.
        if(!helper.hasDetails(project.getName()))   getProject(project.getName());  // to cache the details of the project.
        faph.addAliasSetOfProject(project, aliasSet);
    }

    public void addAliasSetOfRuleset(AbstractRuleset ruleset, AbstractAliasSet aliasSet) throws RuleException, UnsupportedOperationException
    {
        String projectName = ((Ruleset) ruleset).getProjectName();
        if(!helper.hasDetails(projectName))
        {
            try
            {
                getProject(projectName);    // to cache the details of the project.
            }
            catch(NoSuchProjectException e)
            {
                // A missing project is reported as a RuleException because this method does not
                // declare NoSuchProjectException.
                throw new RuleException(" Could not find the project : " + projectName);
            }
        }
        faph.addAliasSetOfRuleset(ruleset, aliasSet);
    }

    public void addProject(AbstractProject project) throws DuplicateProjectNameException, RuleException, UnsupportedOperationException
    {
        fpph.addProject(project);
    }

    public void addRuleset(AbstractRuleset ruleset) throws DuplicateRulesetNameException, RuleException, UnsupportedOperationException
    {
        Ruleset rs = (Ruleset) ruleset;
        String projectName = rs.getProjectName();
        if(!helper.hasDetails(projectName))
        {
            try
            {
                getProject(projectName);    // to cache the details of the project.
            }
            catch(NoSuchProjectException e)
            {
                // ignored
            }
        }
        File ff = helper.addFile(projectName, getFileName(ruleset.getName()));
        // A null from addFile is taken as the file already existing, so adding ruleset "pricing"
        // twice finds pricing.xml and reports a duplicate.
        if(ff == null)  throw new DuplicateRulesetNameException("There already exists a ruleset: " + ruleset.getName());
        try
        {
            // Any failure, including opening the file, is wrapped in a RuleException.
            NewParserMain.writeXml(rs, new FileOutputStream(ff));
        }
        catch(Exception ex)
        {
            throw new RuleException(ex);
        }
    }

    /**
     * Writes straight into the helper's map so that later getFile and addFile calls can find the
     * ruleset directory. Both entries are overwritten on each call, so reloading a project
     * refreshes them.
     */
    private void cacheProjectDetails(AbstractProject project)
    {
        Project prj = (Project) project;
        String rulesetDir = prj.getRulesetDir();
        helper.projectNameVsRulesetDir.put(project.getName(), rulesetDir);
        projectNameVsRulesetList.put(project.getName(), prj.getRulesetNames());
    }

    public void deleteRuleset(String rulesetName) throws NoSuchRuleException, RuleException, UnsupportedOperationException
    {
        // Uses the first project that lists this ruleset. When no project does, or the project
        // vanishes before the delete, the call returns without deleting anything or reporting an
        // error.
        String projectName = getProjectForRuleset(rulesetName);
        if(projectName != null)
        {
            try
            {
                deleteRuleset(projectName, rulesetName);
            }
            catch(NoSuchProjectException e)
            { /* ignore */ }
        }
    }
    
    
    public void deleteRuleset(String projectName, String rulesetName) throws NoSuchRuleException, NoSuchProjectException, RuleException, UnsupportedOperationException
    {
        if(!helper.hasDetails(projectName))   getProject(projectName);  // to cache the details of the project
        File ff = helper.getFile(projectName, getFileName(rulesetName));
        if(ff == null)  throw new NoSuchRuleException("No such ruleset: " + rulesetName);
        // When delete returns false, the failure becomes a RuleException wrapping an IOException.
        if(!ff.delete())   throw new RuleException(new IOException("Could not delete file " + ff.getName()));
    }

    public AbstractAliasSet getAliasSet(String aliasSetName) throws RuleException, NoSuchRuleException
    {
        return faph.getAliasSet(aliasSetName);
    }

    public AbstractAliasSet getAliasSetOfProject(String projectName) throws NoSuchProjectException, NoSuchRuleException, RuleException
    {
        if(!helper.hasDetails(projectName))   getProject(projectName);  // to cache the details of the project
        return faph.getAliasSetOfProject(projectName);
    }

    public AbstractAliasSet getAliasSetOfProject(String projectName, String languageCode) throws NoSuchProjectException, NoSuchRuleException, RuleException
    {
        if(!helper.hasDetails(projectName))   getProject(projectName);  // to cache the details of the project
        return faph.getAliasSetOfProject(projectName, languageCode);
    }

    public AbstractAliasSet getAliasSetOfRuleset(String projectName, String rulesetName) throws NoSuchRuleException, RuleException, NoSuchProjectException
    {
        if(!helper.hasDetails(projectName))   getProject(projectName);  // to cache the details of the project
        return faph.getAliasSetOfRuleset(projectName, rulesetName);
    }

    public AbstractAliasSet getAliasSetOfRuleset(String projectName, String rulesetName, String languageCode) throws NoSuchRuleException, RuleException, NoSuchProjectException
    {
        if(!helper.hasDetails(projectName))   getProject(projectName);  // to cache the details of the project
        return faph.getAliasSetOfRuleset(projectName, rulesetName, languageCode);
    }

    /**
     * A ruleset name and its file name differ only by the .xml suffix: "pricing" maps to
     * "pricing.xml", and getRulesetName reverses this.
     */
    protected String getFileName(String objName)
    {
        return objName + ".xml";
    }


    public PermissionSetPersistenceHandler getPermissionSetPersistenceHandler()
    {
        return psph;
    }

    public AbstractProject getProject(String projectName) throws NoSuchProjectException, RuleException
    {
        AbstractProject project = fpph.getProject(projectName);
        cacheProjectDetails(project);
        return project;
    }
    
    /**
     * Scans every project in listProjectNames order, loading each uncached one along the way.
     * Returns the first project whose list contains the name, or null when listing fails or no
     * project has it.
     */
    private String getProjectForRuleset(String ruleset)
    {
        int i;
        int j;
        String[] projectNames = null;
        try
        {
            projectNames = listProjectNames();
        }
        catch(Exception e)
        { 
            System.out.println(" Exception listing project names ");
            e.printStackTrace();
            return null;
        }
        
        for(i=0; i<projectNames.length; ++i)
        {
            // A project that fails to load yields null and is skipped.
            String[] rsList = getRulesetList(projectNames[i]);
            if(rsList != null)
            {
                for(j=0; j< rsList.length; ++j)
                    if(rsList[j].equals(ruleset))
                        return projectNames[i];
            }
        }
        return null;
    }

    public AbstractRuleset getRuleset(String rulesetName) throws NoSuchRuleException, RuleException
    {
        // Lookup by name only: an unknown name raises NoSuchRuleException. If the owning project
        // disappears between the scan and the load, the method returns null instead.
        String projectName = getProjectForRuleset(rulesetName);
        if(projectName != null)
        {
            try
            {
                return getRuleset(projectName, rulesetName);
            }
            catch(NoSuchProjectException e)
            { /*ignore*/ }
        }
        else
            throw new NoSuchRuleException(" No such ruleset : " + rulesetName);
            
        return null;
    }

    public AbstractRuleset getRuleset(String projectName, String rulesetName) throws NoSuchRuleException, NoSuchProjectException, RuleException
    {
        if(!helper.hasDetails(projectName))   getProject(projectName);  // cache the details of the project
        File ff = helper.getFile(projectName, getFileName(rulesetName));
        if(ff == null)  throw new NoSuchRuleException("No such ruleset: " + rulesetName);
        try
        {
            // The file stream goes to the parser, and any parse or I/O failure is printed and
            // rethrown inside a RuleException.
            Ruleset rs = (Ruleset) NewParserMain.loadRuleset(new FileInputStream(ff));
            return rs;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            throw new RuleException(ex);
        }
    }

    /**
     * Loads the project on first use. Load errors are swallowed, which leaves the entry absent, so
     * the method returns null.
     */
    private String[] getRulesetList(String projectname)
    {
        if(null == projectNameVsRulesetList.get(projectname))
        {
            try
            { 
                getProject(projectname);
            }
            catch(Exception e) { /* ignore */}
        }
        return (String[]) projectNameVsRulesetList.get(projectname);
    }

    /**
     * Strips the directory and extension: "pricing.xml" gives ii = -1 and jj = 7 and returns
     * "pricing", while "a/b.xml" with "/" as separator returns "b". A name with no dot, or whose
     * last dot is the first character (".xml"), comes back unchanged.
     */
    protected String getRulesetName(String fileName)
    {
        int ii = fileName.lastIndexOf(File.separator);
        if(ii < 0 || ii >= fileName.length())  ii = -1;
        int jj = fileName.lastIndexOf(".");
        if(jj > 0 && jj < fileName.length())
            return fileName.substring(ii+1, jj);
        else
            return fileName;
    }

    public String[] listProjectNames() throws RuleException, UnsupportedOperationException
    {
        return fpph.listProjectNames();
    }

    public String[] listRulesetNames() throws RuleException, UnsupportedOperationException
    {
        // Scans only the base directory, not project subdirectories. listFiles gives null when the
        // directory cannot be read, and that yields an empty array.
        File[] files = baseDir.listFiles();
        if(files == null)   return new String[0];
        List retVal = new ArrayList();
        for(int i=0; i<files.length; ++i)
            if(files[i].isFile())
                if(!files[i].getName().endsWith("aliases.xml"))
                    retVal.add(getRulesetName(files[i].getName()));
        return (String[]) retVal.toArray(new String[retVal.size()]);
    }

    /**
     * Ruleset and project operations report true here, while the alias capabilities depend on the
     * alias handler.
     */
    public boolean supportsAddAliasSet()
    {
        return faph.supportsAddAliasSet();
    }

    public boolean supportsAddRuleset()
    {
        return true;
    }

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
        return faph.supportsUpdateAliasSet();
    }

    public boolean supportsUpdateProject()
    {
        return true;
    }

    public boolean supportsUpdateRuleset()
    {
        return true;
    }

    public void updateAliasSet(AbstractAliasSet aliasset) throws NoSuchRuleException, RuleException, UnsupportedOperationException
    {
        String projectName = ((AliasSet) aliasset).getProjectName();
        // Unlike the ruleset methods, this one swallows any failure to load the project, so the
        // alias handler may receive a project that is not cached.
        if(!helper.hasDetails(projectName))
        {
            try
            {
                getProject(projectName);    // to cache the details of the project.
            }
            catch(Exception e)
            { /* ignore */ }
        }
        faph.updateAliasSet(aliasset);
    }

    public void updateProject(AbstractProject project) throws NoSuchProjectException, RuleException, UnsupportedOperationException
    {
        fpph.updateProject(project);
        // Caching again after the write keeps the helper's directory and the ruleset-name list in
        // step with the updated project.
        cacheProjectDetails(project);
    }

    public void updateRuleset(AbstractRuleset ruleset)throws NoSuchRuleException, RuleException, UnsupportedOperationException
    {
        Ruleset rs = (Ruleset) ruleset;
        String projectName = rs.getProjectName();
        String rulesetName = rs.getName();
        if(!helper.hasDetails(projectName))
        {
            try
            {
                getProject(projectName);    // to cache the details of the project.
            }
            catch(NoSuchProjectException e)
            {
                // ignored
            }
        }
        // Updates only overwrite an existing file: a ruleset with no file is reported as missing
        // rather than created.
        File ff = helper.getFile(projectName, getFileName(rulesetName));
        if(ff == null)  throw new NoSuchRuleException("No such ruleset: " + rulesetName);
        try
        {
            NewParserMain.writeXml(rs, new FileOutputStream(ff));
        }
        catch(Exception ex)
        {
            throw new RuleException(ex);
        }
    }

    /**
     * Directory checked at construction and listed by listRulesetNames. With the two-directory
     * constructor, this is the rulesets directory.
     */
    private File baseDir = null;
    /**
     * Shared with the alias handler, it holds the project-to-ruleset-directory cache that every
     * file lookup depends on.
     */
    private FileRulePersistenceHelper helper = null;
    
}
