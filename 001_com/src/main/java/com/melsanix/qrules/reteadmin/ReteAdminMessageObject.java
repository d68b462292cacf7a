/*
 * Carries the state of one rule administration message as a serializable bean: a project, ruleset
 * and alias set together with a project name, ruleset name and language code, each read and
 * written through a plain getter and setter with no checks or defaults.
 */
package com.melsanix.qrules.reteadmin;

import com.melsanix.qrules.engine.AbstractAliasSet;
import com.melsanix.qrules.engine.AbstractProject;
import com.melsanix.qrules.engine.AbstractRuleset;

import java.io.Serializable;

public class ReteAdminMessageObject implements Serializable
{
    /**
     * Serializing an instance also writes the referenced alias set, project and ruleset, so the
     * runtime objects stored here must themselves be serializable or writeObject fails with
     * NotSerializableException.
     */
    private AbstractAliasSet aliasset;
    private String languageCode;	
    private AbstractProject project;
    private String projectName; 
    private AbstractRuleset ruleset;
    private String rulesetName;


    public AbstractAliasSet getAliasSet()
    {
        return aliasset;
    }

    public String getLangugageCode()
    {
        return languageCode;
    }

    public AbstractProject getProject()
    {
        return project;
    }

    public String getProjectName()
    {
        return projectName;
    }

    public AbstractRuleset getRuleset()
    {
        return ruleset;
    }

    public String getRulesetName()
    {
        return rulesetName;
    }


    public void setAliasSet(AbstractAliasSet abstractAliasSet)
    {
        aliasset = abstractAliasSet;
    }

    public void setLanguageCode(String code)
    {
        languageCode = code;
    }

    public void setProject(AbstractProject abstractProject)
    {
        project = abstractProject;
    }

    public void setProjectName(String name)
    {
        projectName = name;
    }

    public void setRuleset(AbstractRuleset abstractRuleset)
    {
        ruleset = abstractRuleset;
    }

    public void setRulesetName(String name)
    {
        rulesetName = name;
    }

}
