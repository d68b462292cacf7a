package com.melsanix.versioncontrol;

import com.melsanix.qrules.util.ByteUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

public class DatabaseEntityVersionPersistenceHandler
	implements
		EntityVersionPersistenceHandler {
	 private Connection con = null;
     private String query;
     private String tableName;
    
    /**
     * This construtor is used to establish database connection with settings specified in the parameters
     */    
    public DatabaseEntityVersionPersistenceHandler(
        String driverName,
        String url,
        String user,
        String password)
        throws ClassNotFoundException, SQLException {

        // Loading the class normally registers the driver with DriverManager. The extra instance
        // below covers drivers that register only when constructed.
        Class clazz = Class.forName(driverName);

        try {
            clazz.newInstance();
        } catch (Exception ex) {
            ex.printStackTrace();
            // The cause is not attached to the new SQLException; only the stack trace printed
            // above shows it.
            throw new SQLException("Could not get instance of driver " + driverName);
        }

        con = DriverManager.getConnection(url, user, password);
    }
    /**
     * This constructor is used to set a connection object(from outside to this persistence handler)
     */
    public DatabaseEntityVersionPersistenceHandler(Connection connection)
        throws SQLException {
        // The handler uses but never closes a connection passed in from outside; its owner keeps
        // that responsibility.
        con = connection;
    }

    /**
     * Adds the version metadata instance to the vector, keeping only the highest version
     * for each entity path.
     */
    private boolean addDistinctEntities(Vector listOfVersionMetaData, VersionMetadata versionMetaData)  {
    	// Linear scan per row, so building the list for a module with n entities costs O(n^2)
    	// comparisons. Each path stays at most once in the vector.
    	for(int i=0;i<listOfVersionMetaData.size();i++){
    		VersionMetadata tempVmeta=(VersionMetadata)listOfVersionMetaData.get(i);
    		if((tempVmeta.getEntityPath()).equals(versionMetaData.getEntityPath())) {
    				// Versions are compared only by the part after the first '.', so versions that
    				// differ only before the dot count as equal and the one already stored is
    				// kept.
    				int ver = getIntVersionNumber(versionMetaData.getVersionNumber());
					int temp = getIntVersionNumber(tempVmeta.getVersionNumber());
	    		    if(ver > temp) {
					   // The replacement goes to the end of the vector, so the result order
					   // follows each path's last replacement, not the order of the query rows.
					   listOfVersionMetaData.removeElementAt(i);
					   listOfVersionMetaData.add(versionMetaData);
					   return true;
				    }
	    		    // An equal or lower version leaves the stored entry unchanged.
	    		    return true;
    		}
    	}
    	listOfVersionMetaData.add(versionMetaData); 	
    	return true; 
     }
    
    /**
     * This is EntityVersionPersistenceHandler method implementation.This method inserts row in table
     * with given meta data and XML raw data.
     */
    public String addVersion(VersionMetadata metadata, byte[] bytes, String comments,String moduleName) throws VersionException {
        try {
        	// Changes the caller's metadata object before the insert, so the comment stays on it
        	// even if the insert fails.
        	metadata.setComments(comments);
            DatabaseCreateEntityVersion createVersion =
                new DatabaseCreateEntityVersion(con, metadata, bytes,moduleName);
            return createVersion.execute();
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new VersionException("Exception creating version of entity "
                + metadata +"in Database."+ ex.getMessage());
        }
    }  
    /**
     * This is EntityVersionPersistenceHandler method implementation.This method loads a module using it's name.
     */
    public ModuleInfo checkoutModule(String moduleName) throws VersionException,NoSuchModuleException{
    	Vector listOfVerMeta=new Vector ();
    	try{    		
    		ModuleInfo moduleInfo=new ModuleInfo();
    		ModuleItem mi=null;
    		Enumeration allEntitiesOfModule=getAllEntitiesOfModule(moduleName);           
            while(allEntitiesOfModule.hasMoreElements()){
          	  VersionMetadata vmetaData=(VersionMetadata)allEntitiesOfModule.nextElement();           	  
          	  mi=new ModuleItem(vmetaData.getEntityPath(),vmetaData.getVersionNumber());
          	  moduleInfo.addModuleItem(mi);
            }
    		return moduleInfo;				
    	}catch(Exception ex){
    	   ex.printStackTrace();
           throw new VersionException(ex);
    	}    	
    }
    
    /**
     * This is EntityVersionPersistenceHandler method implementation.This method loads a tagged module using it's name and the tag name associated with it.
     */
    public ModuleInfo checkoutTaggedModule(String tagName,String moduleName)throws VersionException{
    	PreparedStatement ps = null;
        ModuleInfo moduleInfo=null;
        ResultSet rs=null;
        try {            
        	// The query and the statements share the field "query" with the other methods, so
        	// calls on one handler from several threads can race on it.
        	query = DatabaseTagSqlHandler.getQuery("LOAD_TAGGED_MODULE");                  	
        	ps = getPreparedStatement(query);
        	ps.setString(1,moduleName);
        	ps.setString(2,tagName);
            rs=ps.executeQuery();
            // If several rows match, only the last one parsed is returned. With no row the result
            // is null, not an exception.
            while (rs.next()) {            
                InputStream ins = rs.getBinaryStream(1); 
                moduleInfo=TagHelper.getModuleInfo(ins);                                	
                if(moduleInfo!=null){                	
                	moduleInfo.setModuleName(moduleName);
                	moduleInfo.setTagName(tagName);                    
                } 
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new VersionException("Exception loading row from QUICKRULES_ENTITY_TAG "+":No representation of module with name "+moduleName+" and tag name "+tagName);
        } finally{           
           // Runs on both success and failure. Both helpers ignore null and only log close
           // failures, so the original exception is not masked.
           closePreparedStatement(ps);           
           closeResultSet(rs);               	     
        }
        return moduleInfo;    	    	
    }
 
    /**
     * This closes the prepared Statement.If not closed this will lead to cursor  leakage
     */
    private void closePreparedStatement(PreparedStatement ps){	
		try{
			if(ps!=null)
				ps.close();
		} catch(Exception ex) {
		    ex.printStackTrace();
			System.err.println("Error in closing the PreparedStatement:" + ex.getMessage());
		}		
	 }
    /**
     * This closes the ResultSet.If not closed this will lead to cursor  leakage
     */
    private void closeResultSet(ResultSet rs){
		try {
			if(rs!=null)
			   rs.close();
		 } catch(Exception ex) {
	         ex.printStackTrace();
				System.err.println("Error in closing the ResultSet:" + ex.getMessage());
		 }
	 }    
    /**
     * This is EntityVersionPersistenceHandler method implementation.
     * This method returns false if an entity does not exist with the same path as passed in the
     * parameter.If found it returns true.
     * */
    public boolean entityExists(
        String entityPath,String moduleName)
        throws VersionException {
        
        VersionMetadata[] vmetas =
            getReNamedVersionsOfEntity(entityPath);
        VersionMetadata vmeta = getLatestVersion(vmetas);
        
        if (vmeta == null)
            return false;
        else
            return true;
    }
  
    /**
     * Returns the latest version of each entity of the module, or null if the query fails.
     */
    private Enumeration getAllEntitiesOfModule(String moduleName){
    	PreparedStatement ps=null;
    	Vector listOfVerMeta=new Vector ();
    	ResultSet rs=null;
    	try{    	
    		// The query may return several versions of one path; addDistinctEntities keeps only
    		// the highest per path.
    		query=DatabaseEntityVersionSqlHandler.getQuery("D_GET_ALL_ENTITIES_OF_MODULE");
    		ps=getPreparedStatement(query);
    		ps.setString(1,moduleName);
    		rs=ps.executeQuery(); 
            
    		while (rs.next()) {
                VersionMetadata vm=new VersionMetadata (rs.getString(1));
                vm.setVersionNumber(rs.getString(2));    			              
                addDistinctEntities(listOfVerMeta,vm);
            }    		    			
    	}catch(Exception ex){
    		ex.printStackTrace();
    		// Returns null on any failure. checkoutModule and tagModule call hasMoreElements on
    		// the result directly, so a failed query shows up there as a NullPointerException,
    		// wrapped in VersionException.
    		return null;
    	}finally {               
            closePreparedStatement(ps);
            closeResultSet(rs);
    	}
    	return listOfVerMeta.elements();
    }
 
    private Enumeration getAllTags(String moduleName)throws VersionException{
    	PreparedStatement ps=null;    	
    	Vector vec=new Vector();
    	ResultSet rs=null;
    	try{    		    		
    		String tagName;
    		query=DatabaseTagSqlHandler.getQuery("GET_ALL_TAGS_OF_MODULE");
    		ps=getPreparedStatement(query);
    		ps.setString(1,moduleName);
    		rs=ps.executeQuery();            
    		while(rs.next()) {    			
    			tagName=rs.getString(1);
    			vec.add(tagName);
    		}    		   		
    	} catch (Exception ex){    	
        	throw new VersionException("Exception while getting  all entities of module "+moduleName+" from "+"Database."+ ex.getMessage());
        } finally {    
            closePreparedStatement(ps);
            closeResultSet(rs);
    	}
    	return vec.elements(); 
    }
    
    /**
     * This is EntityVersionPersistenceHandler method implementation.This method gives array of module info objects which gives module details for which tags are associated with it.
     */
    public ModuleInfo[] getAllTagsOfModule(String moduleName) throws VersionException,NoSuchModuleException{
    	PreparedStatement ps=null;
    	ResultSet rs=null;
    	try{    		
    		// getAllTags fully reads and closes its own cursor before this loop opens a new
    		// statement for each tag.
    		Enumeration tagNames=getAllTags(moduleName);
    		List temp=new ArrayList();    		
    		while(tagNames.hasMoreElements()){    			
    			// Closes the statement and result set from the previous tag before the references
    			// are overwritten; the finally block closes only the last pair.
    			closeResultSet(rs);
    			closePreparedStatement(ps);
    			query=DatabaseTagSqlHandler.getQuery("LOAD_TAGGED_MODULE");                  	
    			ps=getPreparedStatement(query);
    			String tagName=(String)tagNames.nextElement();
        	    ps.setString(1,moduleName);
        	    ps.setString(2,tagName);
                rs=ps.executeQuery();
                if(rs.next()){
                    InputStream ins = rs.getBinaryStream(1);
                    ModuleInfo moduleInfo=TagHelper.getModuleInfo(ins);
                    if(moduleInfo!=null){                		
                		moduleInfo.setModuleName(moduleName);
                    	moduleInfo.setTagName(tagName); 
                   } 
                   // A null ModuleInfo from TagHelper is still added, so the array can hold null
                   // entries.
                   temp.add(moduleInfo);
                }else{                	
                	// Thrown while the statement is still open; the finally block closes it. The
                	// message uses tableName, which this class never assigns, so it reads "null".
                	throw new NoSuchModuleException("Exception loading row from "+tableName+" :No representation of module with name "+moduleName+" and tag name "+tagName);
                }
    		}
    		ModuleInfo [] moduleInfos=(ModuleInfo[])temp.toArray(new ModuleInfo[temp.size()]);    	    	
    	    return moduleInfos;    		            
    	} catch(SQLException se){
    		se.printStackTrace();
    		throw new VersionException("Exception while getting all modules of  "+moduleName+"from "+"Database."+ se.getMessage());
    	} finally {    
            closePreparedStatement(ps);
            closeResultSet(rs);
    	}    	    	    
    }
    
     /** Get the Connection
      *@return connection 
      */
    protected Connection getConnection() {
        return con;
    }

    public VersionMetadata[] getEntityVersionsModifiedBetween(
        String entityPath,
        String startDate,
        String endDate) throws VersionException {
    	
    	PreparedStatement ps=null;
    	List temp=new ArrayList();
    	ResultSet rs =null;
    	try{
    	
    		query=DatabaseEntityVersionSqlHandler.getQuery("D_GET_ALL_VERSIONS_BY_PATH_START_AND_END_DATES");
    		ps=getPreparedStatement(query);
    		ps.setString(1,entityPath);
    		// Dates are bound as strings, so the database compares them in whatever form the
    		// stored query expects.
    		ps.setString(2,startDate);
    		ps.setString(3,endDate);
          
            rs=ps.executeQuery();
            while(rs.next()) {
    		  // The constructor arguments are taken in the order 1, 2, 4, 3 of the result columns;
    		  // this must match the select list of the named query.
    		  VersionMetadata vmetaData = new VersionMetadata(entityPath,
                rs.getString(1),
                rs.getString(2), 
                rs.getString(4),
                rs.getString(3)
             );

            temp.add(vmetaData);
    		}      
              
            VersionMetadata [] metadatas=(VersionMetadata[])temp.toArray(new VersionMetadata[temp.size()]);    	    	
        	return metadatas;
    		    		
    	}catch (Exception ex){
    		throw new VersionException(ex.getMessage());    		
    		
    	}finally {    
            closePreparedStatement(ps);
            closeResultSet(rs);
    	}
    	     
      
    }

    public VersionMetadata[] getEntityVersionsModifiedBy(
        String entityPath,
        String user) throws VersionException {
        
        PreparedStatement ps=null;
        List temp=new ArrayList();
        ResultSet rs =null;
        try{
        query=DatabaseEntityVersionSqlHandler.getQuery("D_GET_ALL_VERSIONS_BY_PATH_AND_AUTHOR");
        ps=getPreparedStatement(query);
        ps.setString(1,entityPath);
        ps.setString(2,user);
        rs=ps.executeQuery();
        while(rs.next()) {
          // Author is the caller's value rather than a column, since the query already filters on
          // it.
          VersionMetadata vmetaData = new VersionMetadata(entityPath,
           rs.getString(1),
           rs.getString(2),
           user,
           rs.getString(3)
        );

        temp.add(vmetaData);
        }      
         
        VersionMetadata [] metadatas= (VersionMetadata[])temp.toArray(new VersionMetadata[temp.size()]);    	    	
        return metadatas;
        		
        }catch (Exception ex){
        throw new VersionException(ex);    
        		
        }finally {    
                   closePreparedStatement(ps);
                   closeResultSet(rs);
           	}
    } 

    public VersionMetadata[] getHistory(String entityPath,String moduleName) throws VersionException {
		List arr = new ArrayList(10);
		PreparedStatement ps=null;
		ResultSet rs=null;		
		VersionMetadata temp;
                try {
                    query = DatabaseEntityVersionSqlHandler.getQuery("D_GET_ALL_VERSIONS_BY_PATH");
                    ps = getPreparedStatement(query);
                    ps.setString(1, entityPath);
                    rs = ps.executeQuery();
                    while (rs.next()) {
                        temp = new VersionMetadata(
                                entityPath,
                                rs.getString(1),
                                rs.getString(2),
                                rs.getString(3),
                                rs.getString(4));

                        arr.add(temp);
                    }
                } catch (SQLException sqle) {
                    sqle.printStackTrace();
                    throw new VersionException(sqle);
                } finally {
                    closePreparedStatement(ps);
                    closeResultSet(rs);
                }

		VersionMetadata[] history =
			(VersionMetadata[]) arr.toArray(new VersionMetadata[arr.size()]);
		return history;
    }
    /**
     * This method splits the version number and returns the int value.Ex:for 1.5 it returns 5
     * which gives numeric value of the version number*/
     
    private int getIntVersionNumber(String verNo){
    	// Takes everything after the first '.', so "1.5" gives 5 and "2.5" also gives 5; only the
    	// minor part is compared. A version with no '.' is parsed whole, since indexOf returns -1.
    	// A minor part that is not an integer, such as "1.5.2", throws NumberFormatException.
    	String version = verNo.substring(verNo.indexOf('.')+1);
    	return Integer.parseInt(version);
    }
    
    
    /**
    * This returns the latest version of  input array of version meta data instances.
    *
    * @param  versionmetadata            Input array of Version Metadata Instances
    * @return VersionMetadata            The Latest Version meta data instance from the given VersionMetadata array.*/
    
     private VersionMetadata getLatestVersion(VersionMetadata[] versionmetadata) {
		// Starts at 0 and only a strictly greater value moves the index, so on ties, or when every
		// minor number is 0 or negative, the first element is returned.
		int highestVersion=0;
		int index=0;
		// An empty array gives null, which entityExists reads as "does not exist".
		if(versionmetadata.length==0) return null;
    	for(int i=0;i<versionmetadata.length;i++){
    		String tempVer = versionmetadata[i].getVersionNumber();
    		int tempVerInt =getIntVersionNumber(tempVer);
    		if(highestVersion < tempVerInt){
    			highestVersion=tempVerInt;
    			index=i;
    		}		
    	}
    	return versionmetadata[index];    	
	}

	/**
	* This implemented EntityVersionPersistenceHandler method fetches latest version number of an input renamed entity.*/
	
	public String getLatestVersionNumber(String entityPath, String moduleName) throws VersionException {
		VersionMetadata[] vmetas = getReNamedVersionsOfEntity(entityPath);
		VersionMetadata vmeta = getLatestVersion(vmetas);
		if (vmeta == null)
			throw new VersionException("No versions found for entity " + entityPath);
		return vmeta.getVersionNumber();
	}

	/**
	*This implemented method of EntityVersionPersistenceHandler returns version meta data of an entity
	*for input Path and Version Number*/

	public VersionMetadata getMetadata(
		String entityPath,
		String versionNumber,String moduleName)
		throws NoSuchVersionException, VersionException {
	
	PreparedStatement ps=null;
    ResultSet rs=null;
    VersionMetadata metaData;
    try {
        		
      query = DatabaseEntityVersionSqlHandler.getQuery("D_GET_VERSION_BY_PATH");
      ps = getPreparedStatement(query);
      ps.setString(1, entityPath);
      ps.setString(2, versionNumber);
      
      rs = ps.executeQuery();

      // Only the first matching row is used; further rows for the same path and version are
      // ignored.
      if (rs.next()) {

        VersionMetadata metadata = new VersionMetadata(
          entityPath,
          versionNumber,
          rs.getString(1),
          rs.getString(2),
          rs.getString(3));

           metaData= metadata;
      } else {
        // Thrown inside the try and passed on unwrapped by the first catch below.
        throw new NoSuchVersionException("No Entity found with the name "
          + entityPath + " and version " + versionNumber);
      }
    } catch (NoSuchVersionException ex) {
      throw ex;
    } catch (Exception ex) {
      ex.printStackTrace();
      throw new VersionException(ex);
    } finally {
       
      closePreparedStatement(ps);
      closeResultSet(rs);
    }
    return metaData;
}
    protected PreparedStatement getPreparedStatement(String sql) throws SQLException{
    	PreparedStatement ps=null;
    	ps = getConnection().prepareStatement(sql);
	    return ps; 
    }

	private VersionMetadata[] getReNamedVersionsOfEntity(String entityPath) throws VersionException{
    
        PreparedStatement ps=null;
        ResultSet rs=null;
        Vector listOfVerMeta=new Vector ();
        try{		
    		query=DatabaseEntityVersionSqlHandler.getQuery("D_GET_ALL_RENAMED_VERSIONS_BY_PATH");
    		ps=getPreparedStatement(query);
    	    ps.setString(1,entityPath);
    		rs=ps.executeQuery();

            while (rs.next()) {
                VersionMetadata vm=new VersionMetadata (rs.getString(1));
                vm.setVersionNumber(rs.getString(2));
                listOfVerMeta.add(vm);
            }
    				
        }catch(Exception ex){
    		ex.printStackTrace();
    		String message="Exception finding row in QUICKRULES_ENTITY_VERSION_MAP :"+ex.getMessage();
    		throw new VersionException(message);		
    	}finally {    
            closePreparedStatement(ps);
            closeResultSet(rs);
    	}         
    	return (VersionMetadata[])listOfVerMeta.toArray(new VersionMetadata[listOfVerMeta.size()]);                                          
    }


	/**
	 * This is a implementation of method present in EntityVersionPersistenceHandler
	 * This method loads xml raw data of the version specified in version parameter for the
	 * corresponding entity path*/

	 public byte[] getVersion(String entityPath,String versionNumber,String moduleName)
	  throws
		  NoSuchVersionException,
		  VersionException {

	  PreparedStatement ps=null;
	  byte [] xmlstring=null;
	  byte [] newxmlstring=null;
	  ResultSet rs=null;
      try {    	    
      	
		query=DatabaseEntityVersionSqlHandler.getQuery("D_VERSION_EXISTS");
		ps=getPreparedStatement(query);
		ps.setString(1,entityPath);
	    ps.setString(2,versionNumber);
	    rs=ps.executeQuery();

        // The existence check runs as its own query first, so a missing version is reported
        // separately from a load failure, as a NoSuchVersionException.
        if (!rs.next()) 
         throw new NoSuchVersionException("No Entity found with the name "+entityPath+" and version "+versionNumber);       
	          
      } catch (NoSuchVersionException ex) {
      	throw ex;
      } catch (Exception ex) {
      	throw new VersionException(ex);
         	
      } finally {
             
      closePreparedStatement(ps);
      closeResultSet(rs);
      }
         
      // ps and rs still point to the closed objects from the check above. If getQuery or
      // prepareStatement throws before they are reassigned, the finally block closes them a second
      // time.
      try{	
	    query = DatabaseEntityVersionSqlHandler.getQuery("D_LOAD_ENTITY");
	    ps = getPreparedStatement(query);
	    ps.setString(1, entityPath);
	    ps.setString(2, versionNumber);
	    rs=ps.executeQuery();
            
	    // If the row disappears between the two queries, null is returned.
	    if (rs.next()) {
	    	xmlstring = rs.getBytes(1);	  	
		    // The trimmed array is returned, not the raw column bytes.
		    newxmlstring = ByteUtil.trimByteArray(xmlstring);	                  
	    }
        } catch (Exception ex) 
        {
          ex.printStackTrace();
          throw new VersionException (ex);
        }
	    finally
	    {			  			
		closePreparedStatement(ps);
		closeResultSet(rs);
	    }
            
	        return newxmlstring;
	  }

	/**
	 * This is EntityVersionPersistenceHandler method implementation.This method inserts row in table
	 * with given meta data and XML raw data.This method allows user to add an renamed entity.
	 */		
    public String reNameEntity(VersionMetadata metadata, String newEntityPath, byte[] bytes,String moduleName)throws VersionException{
        try {        	
            DatabaseCreateEntityVersion createVersion =
      	         new DatabaseCreateEntityVersion(con, metadata, bytes,moduleName);
            // Sets the new path before execute, which is what makes this call a rename rather than
            // a plain addVersion.
            createVersion.setNewEntityPath(newEntityPath);
      	    return createVersion.execute();      	
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new VersionException("Exception creating version of entity "
                + metadata +"in Database."+ ex.getMessage());
        }    	
    }
    
    /**
    * This is used to set the given connection to this handler
    * and also test if the table with the given table name exists or not
    */

    void setAndTestConnection(
      Connection con,
      String operationCode,
      String tableName)
      throws SQLException {
        this.con = con;
        // Prepared before the try, so a missing table that fails at prepare time throws the
        // driver's SQLException without the "No table named" message.
        PreparedStatement ps=getPreparedStatement(DatabaseEntityVersionSqlHandler.getQuery( operationCode));
	    	ResultSet rs=null;
        try {
         rs=ps.executeQuery();
            
	     // Reading every row makes drivers that fail lazily raise their error inside this try. The
	     // values are discarded.
	     while (rs.next()) {
	      rs.getString(1);
	  }
	    }catch (SQLException sqle) {
        sqle.printStackTrace();
      throw new SQLException (
          "No table named " + tableName + " found in database : " + sqle.getMessage());
      }
      finally
      {  closePreparedStatement(ps);
         closeResultSet(rs);
      }
       
    }
    
    
	/**
	*This implemented method of EntityVersionPersistenceHandler tags a module with respect to input module name and tag name.
	*This throws DuplicateTagNameException if the tag name for a given module already exist.
	*/
    public void tagModule(String tagName,String authorName,String moduleName)throws VersionException, NoSuchModuleException,DuplicateTagNameException{    	
    	PreparedStatement ps=null;
    	ModuleInfo moduleInfo=new ModuleInfo(tagName,moduleName);
    	ResultSet rs=null;
    	try{    		    		
    		ModuleItem item=null;    		    
            Enumeration allEntitiesOfModule=getAllEntitiesOfModule(moduleName);
            // The snapshot of latest versions is built before the duplicate check, so this work
            // happens even for a tag that already exists.
            while(allEntitiesOfModule.hasMoreElements()){
            	VersionMetadata vmetaData=(VersionMetadata)allEntitiesOfModule.nextElement();                
            	item=new ModuleItem(vmetaData.getEntityPath(),vmetaData.getVersionNumber());                
            	moduleInfo.addModuleItem(item);
            }        
            // Fixed-width timestamp in local time, for example 20240102030405, so string order
            // matches time order.
            SimpleDateFormat formatter=new SimpleDateFormat("yyyyMMddHHmmss");
            String dateString = formatter.format(new Date());
           
            moduleInfo.setTagDate(dateString);
            moduleInfo.setTagAuthor(authorName);  
            
            query=DatabaseTagSqlHandler.getQuery("MODULE_TAG_EXISTS");
            ps=getPreparedStatement(query);
        	ps.setString(1,moduleName);
        	ps.setString(2,tagName);
            rs=ps.executeQuery();
            if (rs.next()) {
            	// Thrown inside the try and passed on unwrapped by the first catch below.
            	throw new DuplicateTagNameException();
            }   			    		            
    	} catch (DuplicateTagNameException ex){
    		throw ex;
    	} catch (Exception ex){
    		ex.printStackTrace();
        	throw new VersionException(ex);    		       
        } finally {               
            closePreparedStatement(ps);
            closeResultSet(rs);
    	}
    	// The check and this insert are separate statements with no transaction or lock here, so
    	// two concurrent taggings with the same name can both pass the check.
    	try{
    		query=DatabaseTagSqlHandler.getQuery("TAG_MODULE");            
    		ps=getPreparedStatement(query);
    		byte [] xmlstring;
        	byte [] newxmlstring;
        	xmlstring = TagHelper.getModuleInfoAsByteArray(moduleInfo);
        	newxmlstring = ByteUtil.trimByteArray(xmlstring);                    
        	InputStream is = new ByteArrayInputStream(newxmlstring);            
            ps.setString(1,moduleName);
            ps.setString(2,tagName);
            // The length passed must be the length of the trimmed array that feeds the stream, not
            // the untrimmed XML.
            ps.setBinaryStream(3,is,newxmlstring.length);
            ps.executeUpdate();    		
    		
    	}catch(Exception ex){
    		ex.printStackTrace();
    		throw new VersionException(ex);
    	}finally{
            // No result set is opened in this block, so only the statement is closed.
            closePreparedStatement(ps);
    	}
   } 
}
