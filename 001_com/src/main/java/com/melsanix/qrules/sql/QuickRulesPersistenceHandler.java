/*
 * Looks up project, ruleset and alias-set identifiers over JDBC. Each query method prepares the
 * SQL text returned by an inherited getter into the ps field, binds its arguments in placeholder
 * order, and returns the first column of the first row. An empty result raises RuleException
 * (NoSuchProjectException for projects), and a SQLException is printed and wrapped in
 * RuleException. Every query method calls close from its finally block, so the result set and
 * statement are released on success and on failure, and the connection too when closeConnection is
 * true.
 */
package com.melsanix.qrules.sql;

import com.melsanix.qrules.engine.NoSuchProjectException;
import com.melsanix.qrules.engine.RuleException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class QuickRulesPersistenceHandler extends QuickRulesSqlHandler {
    
    /**
     * When true, close also closes the Connection, so a connection passed to a query method can't
     * be used for a second call; when false the caller keeps ownership and must close it.
     */
    private boolean closeConnection = true;
    /**
     * Holds the statement of the latest query; each query method overwrites it and then closes it
     * in its finally block.
     */
    private PreparedStatement ps = null;
    
    public QuickRulesPersistenceHandler(boolean closeConnection) {
        this.closeConnection= closeConnection;
    }
    
    /**
     * closes the resources - rs and stmt, and the Connection when closeConnection is set
     */
    public void close(Connection conn, PreparedStatement stmt, ResultSet rs){
        // Each resource is closed in its own try, in the order result set, statement, connection,
        // so a failure closing one is only logged and the later ones are still closed.
        try{
            if(rs != null)
                rs.close();
        }catch(Exception anye){
            System.err.println("Error in closing the ResultSet:" + anye.getMessage());
            anye.printStackTrace();
        }
        
        try{
            if(stmt != null)
                stmt.close();
        }catch(Exception anye){
            System.err.println("Error in closing the PreparedStatement:" + anye.getMessage());
            anye.printStackTrace();
        }
        
        if(closeConnection){
            try{
                // Null resources are skipped, and the isClosed check skips a connection that is
                // already closed.
                if(conn != null && (!conn.isClosed())) 
                    conn.close();
            }catch(Exception anye){
                System.err.println("Error in closing the Connection:" + anye.getMessage());
                anye.printStackTrace();
            }
        }
    }
    
    /**
     * Gets the GUID of the aliasSet for the project with the given name
     */
    public String getAliasSetGUID(Connection conn, String projectName, String languageCode) throws RuleException {
        
        ResultSet rs = null;
        try{
            ps = conn.prepareStatement(getJoinSelectStatementForAliasSetOfProject());
            ps.setString(1, projectName);
            // A null language code falls back to en_US, so the second placeholder is always bound.
            if(languageCode != null) {
                ps.setString(2, languageCode);
            }else
            	ps.setString(2, "en_US");
            rs = ps.executeQuery();
            // Only the first matching row is read; a RuleException thrown here is not a
            // SQLException, so it escapes the catch but still passes through the finally close.
            if(rs.next())
                return rs.getString(1);
            else
                throw new RuleException("No such aliasSet in the Project: " + projectName);
        }catch(SQLException anye){
            anye.printStackTrace();
            throw new RuleException(anye);
        }finally{
            close(conn, ps, rs);
        }
        
    }
    
    /**
     * Gets the GUid of aliasSet for the project and ruleset with the given names
     */
    public String getAliasSetGUID(Connection conn, String projectName, String rulesetName,  String languageCode) throws RuleException {
        ResultSet rs = null;
        try{
            // Placeholders are project name, ruleset name and language code, in that order, with
            // the same en_US fallback as the two-argument overload.
            ps = conn.prepareStatement(getJoinSelectStatementForAliasSetOfRuleset());
            ps.setString(1, projectName);
            ps.setString(2, rulesetName);
            if(languageCode != null) {
                ps.setString(3, languageCode);
            }else
            	ps.setString(3, "en_US");
            rs = ps.executeQuery();
            if(rs.next())
                return rs.getString(1);
            else
                throw new RuleException("No such aliasSet in the Project: " + projectName);
        }catch(SQLException anye){
            anye.printStackTrace();
            throw new RuleException(anye);
        }finally{
            close(conn, ps, rs);
        }
        
    }


    /**
     * Unlike the name-based lookups, this binds only the project GUID and applies no language
     * code.
     */
    public String getAliasSetGUIDFromProjectGUID(Connection conn, String projectGUID) throws RuleException {
        ResultSet rs = null;
        try{
            ps = conn.prepareStatement(getAliasSetIdPrepareStatementFromProjectGUID());
            ps.setString(1, projectGUID);
            rs = ps.executeQuery();
            if(rs.next())
                return rs.getString(1);
            else
                throw new RuleException("No such aliasSet in the Project");
        }catch(SQLException anye){
            anye.printStackTrace();
            throw new RuleException(anye);
            
        }finally{
            close(conn, ps, rs);
        }
        
    }
    
    /**
     * Same pattern as the project GUID lookup, keyed by the ruleset GUID.
     */
    public String getAliasSetGUIDFromRulesetGUID(Connection conn, String rulesetGUID) throws RuleException {
        ResultSet rs = null;
        try{
            ps = conn.prepareStatement(getAliasSetIdPrepareStatementFromRulesetGUID());
            ps.setString(1, rulesetGUID);
            rs = ps.executeQuery();
            if(rs.next())
                return rs.getString(1);
            else
                throw new RuleException("No such aliasSet in the Ruleset");
        }catch(SQLException anye){
            anye.printStackTrace();
            throw new RuleException(anye);
        }finally{
            close(conn, ps, rs);
        }
        
    }

    /**
     * Gets the entity id for the aliasSet with the given GUID
     */
    public String getEntityIdForAliasSet(Connection conn, String aliaSetGUID) throws Exception {
        // Declared to throw Exception, but only RuleException is thrown here: for an empty result
        // and for a wrapped SQLException.
        ResultSet rs = null;
        try{
            ps = conn.prepareStatement(getEntityIdPrepareStatementForAliasSet());
            ps.setString(1, aliaSetGUID);
            rs = ps.executeQuery();
            if(rs.next())
                return rs.getString(1);
            else
                throw new RuleException("AliasSet does not contain the Project with the id:");
        }catch(SQLException anye){
            anye.printStackTrace();
            throw new RuleException(anye);
        }finally{
            close(conn, ps, rs);
        }
        
    }

    public String getHandlerIdentification() {
        return " ";
    }

    /**
     * Gets the GUID of the project with the given name
     */
    public String getProjectGUID(Connection conn, String projectName)
            throws RuleException, NoSuchProjectException {
        
        ResultSet rs = null;
        try{
            ps = conn.prepareStatement(getProjectGUIDPrepareStatement());
            ps.setString(1, projectName);
            rs = ps.executeQuery();
            // An empty result raises NoSuchProjectException instead of RuleException, so callers
            // can tell a missing project from a database error.
            if(rs.next())
                return rs.getString(1);
            else
                throw new NoSuchProjectException("The project: " + projectName + " does not exist");
        }catch(SQLException anye){
            anye.printStackTrace();
            throw new RuleException(anye);
        }finally{
            close(conn, ps, rs);
        }
        
        
    }

    /**
     * Looks the ruleset up by name alone; the three-argument overload also restricts it to a
     * project.
     */
    public String getRulesetGUID(Connection conn, String rulesetName)
            throws RuleException {
        ResultSet rs = null;
        try{
            ps = conn.prepareStatement(getRulesetGUIDFromRulesetNamePrepareStatement());
            ps.setString(1, rulesetName);
            rs = ps.executeQuery();
            if(rs.next())
                return rs.getString(1);
            else
                throw new RuleException("The Ruleset: " + rulesetName + " deos not exist");
        }catch(SQLException anye){
            anye.printStackTrace();
            throw new RuleException(anye);
        }finally{
            close(conn, ps, rs);
        }
        
    }
    
    public String getRulesetGUID(Connection conn, String projectName, String rulesetName)
    		throws RuleException {
    	ResultSet rs = null;
    	try{
    		ps = conn.prepareStatement(getRulesetGUIDPrepareStatement());
    		// The ruleset name is bound before the project name, the reverse of the argument
    		// order, so the statement's first placeholder takes the ruleset name.
    		ps.setString(1, rulesetName);
    		ps.setString(2, projectName);
    		rs = ps.executeQuery();
    		if(rs.next())
    			return rs.getString(1);
    		else
    			throw new RuleException("The Ruleset: " + rulesetName + " deos not exist in the project: " + projectName);
    	}catch(SQLException anye){
    		anye.printStackTrace();
    		throw new RuleException(anye);
    	}finally{
    		close(conn, ps, rs);
    	}

    }


 }
