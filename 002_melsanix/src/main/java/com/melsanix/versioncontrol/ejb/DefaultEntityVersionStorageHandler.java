/*
 * Answers create, existence, finder and load calls for entity versions by running SQL that
 * EJBEntityVersionSqlHandler looks up by key. Each query runs on a connection from the
 * EntityVersionBean and is handed back through the bean's releaseConnection in a finally block.
 * Versions are ordered by the integer after the first dot of the version string. Rename handling
 * relies on the GET_ALL_RENAMED_VERSIONS_BY_PATH rows, which pair an entity path with the version
 * where that path took effect. Every query method first writes its SQL into the shared query
 * field.
 */
package com.melsanix.versioncontrol.ejb;

import com.melsanix.versioncontrol.EntityInfo;
import com.melsanix.versioncontrol.VersionMetadata;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;

public class DefaultEntityVersionStorageHandler  {

  /**
   * Identifier that getHandlerIdentification returns.
   */
  public static final String HANDLER_ID = "EntityVersionStorageHandler";
  
  public DefaultEntityVersionStorageHandler(){
    
  }

  
  /**
   * Builds a CreateEntityVersion command from the key, bean and module name and runs it at once,
   * so whatever execute throws reaches the caller.
   */
  public void create(EntityVersionPk primaryKey, EntityVersionBean obj,String moduleName)
  throws CreateException{
  
  	CreateEntityVersion createEntityVersion = new CreateEntityVersion(primaryKey,obj,moduleName); 
    createEntityVersion.execute();
  }
  
  /**
   * Same as the three-argument create, but the new path is set before execute so that the command
   * runs with it.
   */
  public void create(String newEntityPath,EntityVersionPk primaryKey, EntityVersionBean obj,String moduleName)
  throws CreateException{
  	CreateEntityVersion createEntityVersion = new CreateEntityVersion(primaryKey,obj,moduleName);
    createEntityVersion.setNewEntityPath(newEntityPath);
 	createEntityVersion.execute();
  }
  
  /**
   * Returns true when VERSION_EXISTS, bound to path then version, yields at least one row. Any
   * failure is printed and rethrown as the unchecked EJBException.
   */
  public boolean exists(EntityVersionPk primaryKey, EntityVersionBean obj){
    Connection con = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;

    try{
      con = obj.getConnection();
      query = EJBEntityVersionSqlHandler.getQuery("VERSION_EXISTS");
      stmt = con.prepareStatement(query);
      stmt.setString(1,primaryKey.entityPath);
      stmt.setString(2,primaryKey.versionNum);

      rs = stmt.executeQuery();

      return rs.next();
    }
    catch(Exception sqle){
      String message = "Exception searching row in QUICKRULES_ENTITY_VERSION_MAP : "+
        sqle.getMessage();
      sqle.printStackTrace();
      throw new EJBException(message);
      
    }
    finally{
      // Runs on success and on failure, even when getConnection failed and con is still null.
      obj.releaseConnection(con,stmt,rs);
    }
  }
 /**
  * Works in two phases on one connection. It first reads every version stored under entityPath,
  * then reads the rename rows and uses them to give each version the path it had at that point.
  * The result is an Enumeration of EntityVersionPk.
  */
 public Enumeration getAllEntityVersionsByPath(String entityPath, EntityVersionBean obj)
   throws FinderException{
    Connection con = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    Vector vMDs = new Vector();
    Vector renamedVMDs = new Vector();
    Vector actualVMDs = new Vector();

    Vector listOfPks = new Vector();

    try{
      con = obj.getConnection();
      query = EJBEntityVersionSqlHandler.getQuery("GET_ALL_VERSIONS_BY_PATH");
      stmt = con.prepareStatement(query);
      stmt.setString(1,entityPath);

      rs = stmt.executeQuery();
      while(rs.next()){
        vMDs.add(new VersionMetadata(entityPath,rs.getString(1)));

      }
    }
    catch(Exception sqle){
      throw new FinderException(
        "Exception finding row in QUICKRULES_ENTITY_VERSION_MAP :"+
        sqle.getMessage()
      );
    }
    finally{
      // Passes null in place of con. con is used again by the second query below and is released
      // in the second finally.
      obj.releaseConnection(null,stmt,rs);
    }

    try{
      query = EJBEntityVersionSqlHandler.getQuery("GET_ALL_RENAMED_VERSIONS_BY_PATH");
      stmt = con.prepareStatement(query);
      stmt.setString(1,entityPath);

      rs = stmt.executeQuery();
      while(rs.next()){
        renamedVMDs.add(new VersionMetadata(rs.getString(1),rs.getString(2)));

      }
      VersionMetadata verMetadata1 = null;
      VersionMetadata verMetadata2 = null;
      VersionMetadata verMetadata3 = null;
      VersionMetadata tmpVerMetadata = null;
      int intVer1 = -1;
      int intVer2 = -1;
      int intVer3 = -1;

      // A size of zero goes to the else branch, where the loop runs zero times, so the result is
      // empty.
      if(renamedVMDs.size() == 1){
        // concluded that there is no rename then add all the vmetadatas fetched on
        // basis of path to actual vmetadatas vector
        for(int i = 0;i < vMDs.size();i++){
          actualVMDs.add(vMDs.get(i));


        }
      }
      else{
        // Walks consecutive rename rows as pairs (i, i+1). Example: rename rows (x,"1.2") and
        // (y,"1.5"), and path versions 1.1, 1.2, 1.3, 1.5, 1.6 under P. This gives (x,1.1),
        // (x,1.2), (y,1.3), (P,1.5) and (P,1.6). The last row has no partner and adds nothing.
        for(int i = 0; i < renamedVMDs.size(); i++){
          verMetadata1 = (VersionMetadata)renamedVMDs.get(i);
          intVer1 = getIntVersionNumber(verMetadata1.getVersionNumber());
          if( i + 1 < renamedVMDs.size()){
            verMetadata2 = (VersionMetadata)renamedVMDs.get(i + 1);
            intVer2 = getIntVersionNumber(verMetadata2.getVersionNumber());
            // for a particular old path and new path search in avmetdatas
            // some boundary conditions are if there are two renames in sequence for eg
            // ex: a -> b   on 1st ver (renamed vm 1)
            // b -> c       on 5th ver (renamed vm 2)
            for(int j = 0; j < vMDs.size(); j++){
              verMetadata3 = (VersionMetadata)vMDs.get(j);
              intVer3 = getIntVersionNumber(verMetadata3.getVersionNumber());
              if(intVer3 < intVer1 && intVer3 < intVer2 ) { // vmedata3 is versionnumber < 1st
                                                            //entry in rename vmetadata collection
                // this is the case where the old path verions
                // condition is true only for the old path versions
                tmpVerMetadata = new VersionMetadata(verMetadata1.getEntityPath(),verMetadata3.getVersionNumber());

                // Presence is tested by version number alone, so the first pair that places a
                // version fixes its path.
                if(!isVersionMetadataPresent(tmpVerMetadata,actualVMDs)){
                  actualVMDs.add(tmpVerMetadata);

                }
              }
              else if(intVer3 == intVer1){//vmetadata3 is the renamed version
                // Adds the rename row itself, so this version takes the path stored on that row.
                if(!isVersionMetadataPresent(verMetadata1,actualVMDs)){
                  actualVMDs.add(verMetadata1);
                }
              }
              else if(intVer3 > intVer1 && intVer3 < intVer2) {// condition for newpath versions
                // Versions strictly between two renames take the path of the later rename row.
                tmpVerMetadata = new VersionMetadata(verMetadata2.getEntityPath(),verMetadata3.getVersionNumber());
                if(!isVersionMetadataPresent(tmpVerMetadata,actualVMDs)){
                  actualVMDs.add(tmpVerMetadata);
                }
              }
              else if(intVer3 >= intVer2 ) { // conditon for last new path versions
                                             // only on the last pair of renames
                if((i + 2) == renamedVMDs.size() ){
                  if(!isVersionMetadataPresent(verMetadata3,actualVMDs)){
                    actualVMDs.add(verMetadata3);

                  }

                }
              }

            }
          }
        }
      }
      // Converts the kept metadata to keys in the order they were first added.
      for(int i = 0; i < actualVMDs.size(); i++){
        verMetadata1 = (VersionMetadata)actualVMDs.get(i);
        listOfPks.add(new EntityVersionPk(verMetadata1.getEntityPath(), verMetadata1.getVersionNumber()));
      }
      return listOfPks.elements();
    }
    catch(Exception sqle){
      throw new FinderException(
        "Exception finding row in QUICKRULES_ENTITY_VERSION_MAP :"+
        sqle.getMessage()
      );
    }
    finally{
      // Releases the connection that has been open since the first query.
      obj.releaseConnection(con,stmt,rs);
    }



  }


  /**
   * Binds the path, then the user, and uses column 1 of each row as the version number. Every key
   * keeps the path passed in, with no rename mapping.
   */
  public Enumeration getAllEntityVersionsByPathAndModifiedBy(String entityPath,
    String user, EntityVersionBean obj)
    throws FinderException{
    Connection con = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;

    Vector listOfPks = new Vector();

    try{
      con = obj.getConnection();
      query = EJBEntityVersionSqlHandler.getQuery("GET_ALL_VERSIONS_BY_PATH_AND_AUTHOR");
      stmt = con.prepareStatement(query);
      stmt.setString(1,entityPath);
      stmt.setString(2,user);

      rs = stmt.executeQuery();
      while(rs.next()){
        listOfPks.add(new EntityVersionPk(entityPath, rs.getString(1)));

      }
      return listOfPks.elements();
    }
    catch(Exception sqle){
      throw new FinderException(
        "Exception finding row in QUICKRULES_ENTITY_VERSION_MAP :"+
        sqle.getMessage()
      );
    }
    finally{
      obj.releaseConnection(con,stmt,rs);
    }



  }

  /**
   * Dates go in as plain strings in the order path, start, end, so their format must be what the
   * stored query expects.
   */
  public Enumeration getAllEntityVersionsByStartDateEndDateAndEntityPath(String startDate,String endDate, String entityPath, EntityVersionBean obj)
    throws FinderException{
    Connection con = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;

    Vector listOfPks = new Vector();

    try{
      con = obj.getConnection();
      query = EJBEntityVersionSqlHandler.getQuery("GET_ALL_VERSIONS_BY_PATH_START_AND_END_DATES");
      stmt = con.prepareStatement(query);
      stmt.setString(1,entityPath);
      stmt.setString(2,startDate);
      stmt.setString(3,endDate);

      rs = stmt.executeQuery();
      while(rs.next()){
        listOfPks.add(new EntityVersionPk(entityPath, rs.getString(1)));

      }
      return listOfPks.elements();
    }
    catch(Exception sqle){
      throw new FinderException(
        "Exception finding row in QUICKRULES_ENTITY_VERSION_MAP :"+
        sqle.getMessage()
      );
    }
    finally{
      obj.releaseConnection(con,stmt,rs);
    }



  }

  /**
   * Returns the constant HANDLER_ID.
   */
  public String getHandlerIdentification(){
    return HANDLER_ID;
  }


  /**
   * Loads the first row of LOAD_ENTITY for path and version into the bean. When there is no row,
   * it throws an EJBException inside the try, which the catch below passes on.
   */
  public void load(EntityVersionPk primaryKey, EntityVersionBean obj){
    Connection con = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;

    try{
      con = obj.getConnection();
      query = EJBEntityVersionSqlHandler.getQuery("LOAD_ENTITY");
      stmt = con.prepareStatement(query);
      stmt.setString(1,primaryKey.entityPath);
      stmt.setString(2,primaryKey.versionNum);

      rs = stmt.executeQuery();
      if(rs.next()){
        loadEntityVersionFields(primaryKey,rs, obj);
      }
      else{
        throw new EJBException(
          "Exception loading row from QUICKRULES_ENTITY_VERSION_META" + " No version with : "
          +"EntityPath "+primaryKey.entityPath
          +" and Version Number"+primaryKey.versionNum
        );
      }

    }
    catch(Exception sqle){
      EJBException ejbExc = null;
      // Rethrows an EJBException as it is, so the "No version" message is not wrapped a second
      // time. Other exceptions are wrapped together with their message.
      if(sqle instanceof EJBException){
        ejbExc = (EJBException)sqle;

      }
      else{
        ejbExc = new EJBException(
          "Exception loading row from QUICKRULES_ENTITY_VERSION_META :"+
          sqle.getMessage()
        );
      }
      sqle.printStackTrace();
      throw ejbExc;
    }
    finally{
      obj.releaseConnection(con,stmt,rs);
    }
  }

  /**
   * Reads the byte column for obj.dataId into obj.entityBytes. dataId must already be set, as
   * loadEntityVersionFields does during load. A missing row ends in an EJBException.
   */
  public void loadEntityBytes(EntityVersionBean obj){
    Connection con = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;

    try{
      con = obj.getConnection();
      query = EJBEntityVersionSqlHandler.getQuery("LOAD_ENTITY_BYTES");
      stmt = con.prepareStatement(query);
      stmt.setString(1,obj.dataId);

      rs = stmt.executeQuery();
      if(rs.next()){
        obj.entityBytes = rs.getBytes(1);
      }
      else{
        throw new EJBException(
          "Exception loading Entity Bytes from QUICKRULES_ENTITY_VERSION"
        );
      }
    }
    catch(Exception sqle){
      EJBException ejbExc = null;
      if(sqle instanceof EJBException){
        ejbExc = (EJBException)sqle;
      }
      else{
        ejbExc = new EJBException(
          "Exception loading row from QUICKRULES_ENTITY_VERSION :"+
          sqle.getMessage()
        );
      }
      sqle.printStackTrace();
      throw ejbExc;
    }
    finally{
      obj.releaseConnection(con,stmt,rs);
    }
  }

  /**
   * Maps the LOAD_ENTITY columns as follows: 1 is versionId, 2 is entityId, 3 to 5 are version
   * metadata, 6 is dataId and 7 to 9 are entity info. The key supplies the path and the version.
   */
  protected void loadEntityVersionFields(EntityVersionPk pk, ResultSet rs, EntityVersionBean obj)
  throws Exception{
    obj.versionId = rs.getString(1);
    obj.entityId = rs.getString(2);
    obj.dataId = rs.getString(6); //Data Id comes as the 6th column
    obj.versionMetadata = new VersionMetadata(
        pk.entityPath,
        pk.versionNum,
        rs.getString(3),
        rs.getString(4),
        rs.getString(5)
    );
    obj.entityInfo = new EntityInfo(
        pk.entityPath,
        rs.getString(7),
        rs.getString(8),
        rs.getString(9)
    );
    // Clears bytes that may be left in a reused bean from an earlier version, so loadEntityBytes
    // must be called to fill them.
    obj.entityBytes = null;
  }



  /**
   * The body is empty, so calling it has no effect.
   */
  public void postCreate(EntityVersionPk primaryKey, EntityVersionBean obj)
  throws CreateException{

  }


  /**
   * The body is empty, so calling it has no effect.
   */
  public void store(EntityVersionPk primaryKey, EntityVersionBean obj){

  }

  public String tableName = "QUICKRULES_ENTITY_VERSION";

  /**
   * Written by each query method just before prepareStatement and shared by every call on this
   * instance.
   */
  public String query;
  

  /**
   * Picks the rename row with the highest version. For example, rows (a,"1.1") and (b,"1.4") give
   * the key (b,"1.4"), so the returned path can differ from entityPath. With no rows it throws
   * FinderException.
   */
  public EntityVersionPk getLatestEntityVersionByEntityPath(String entityPath,EntityVersionBean obj)
  throws FinderException{
  	VersionMetadata[] vmetas = getReNamedVersionsOfEntity(entityPath,obj);
  	VersionMetadata vmeta = getLatestVersion(vmetas);
  	if(vmeta == null){
  		throw new FinderException("There is no such entity by entitypath"+entityPath);
  	}
  	return new EntityVersionPk(vmeta.getEntityPath(),vmeta.getVersionNumber());
  }

  /**
   * Each row of GET_ALL_ENTITIES_OF_MODULE holds a path and a version. addDistinctEntities leaves
   * one key per path, holding its highest version.
   */
  public Enumeration getLatestEntityVersionsOfModule(String moduleName, EntityVersionBean obj)
    throws FinderException{
    Connection con = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    Vector listOfPks = new Vector();

    try{
      con = obj.getConnection();
      query = EJBEntityVersionSqlHandler.getQuery("GET_ALL_ENTITIES_OF_MODULE");
      stmt = con.prepareStatement(query);
      stmt.setString(1,moduleName);

      rs = stmt.executeQuery();
      while(rs.next()){
        EntityVersionPk pk = new EntityVersionPk(rs.getString(1),rs.getString(2));
        addDistinctEntities(listOfPks, pk);

      }
      return listOfPks.elements();
    }
    catch(Exception sqle){
      throw new FinderException(
        "Exception finding row in QUICKRULES_ENTITY_VERSION_MAP :"+
        sqle.getMessage()
      );
    }
    finally{
      obj.releaseConnection(con,stmt,rs);
    }



  }

  /**
   * If the list holds (p,"1.3"), adding (p,"1.5") removes the old key, appends the new one at the
   * end and returns true. Adding (p,"1.2") returns false and leaves the list unchanged. An unseen
   * path is appended and returns true.
   */
  private boolean addDistinctEntities(Vector listOfpks, EntityVersionPk pk){
	for(int i = 0; i< listOfpks.size();i++){
	    EntityVersionPk tempPk = (EntityVersionPk) listOfpks.get(i);
	    if(tempPk.entityPath.equals(pk.entityPath)){
	      int ver  = getIntVersionNumber(pk.versionNum);
	      int temp = getIntVersionNumber(tempPk.versionNum);
	    	if(ver > temp){
	    		listOfpks.removeElementAt(i);
				listOfpks.add(pk);    		
	    		return true;
	    	}
	    	return false;
	    }
	}
	listOfpks.add(pk);
	return true;

  }

  // the numeric part after the first '.' of the version string
  private int getIntVersionNumber(String verNo){
  	// "2.10" gives 10. With no dot, indexOf returns -1 and the whole string is parsed. A tail such
  	// as "2.3" from "1.2.3" throws NumberFormatException. Only the part after the first dot
  	// counts, so "1.5" and "2.5" compare equal.
  	String version = verNo.substring(verNo.indexOf('.') + 1);
  	return Integer.parseInt(version);

  }

  /**
   * Returns vmeta unchanged when there is at most one rename row. Otherwise it overwrites the path
   * of the same object with the path of the rename in force at its version. This path is null when
   * the version is older than every rename.
   */
  private VersionMetadata getUpdatedMetadataIfEntityReNamed(VersionMetadata vmeta, EntityVersionBean obj)
  throws FinderException {

  	VersionMetadata[] vmetas = getReNamedVersionsOfEntity(vmeta.getEntityPath(),obj);
  	if(vmetas.length <= 1){
  		return vmeta;
  	}
  	String originalEntityPath = getEntityPathForVersion(vmeta.getVersionNumber(),vmetas);
  	vmeta.setEntityPath(originalEntityPath);
  	return vmeta;
  }

  /**
   * highestVersion starts at 0, so when every numeric part is 0 or less, element 0 is returned. On
   * ties the first match is kept. For example, "1.3", "1.7", "1.7" return index 1.
   */
  private VersionMetadata getLatestVersion(VersionMetadata[] vmetas){
	int highestVersion = 0;
	int index = 0;
	if(vmetas.length == 0){
		return null;
	}
	for(int i=0; i< vmetas.length; i++){
		String tempVer = vmetas[i].getVersionNumber();
		int tempVerInt = getIntVersionNumber(tempVer);
		if(highestVersion < tempVerInt){
			highestVersion = tempVerInt;
			index = i;
		}
	}
	return vmetas[index];

  }

  /**
   * Returns an empty array, not null, when the path has no rename rows.
   */
  private VersionMetadata[] getReNamedVersionsOfEntity(String entityPath, EntityVersionBean obj)
  throws FinderException{
    Connection con = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
		Vector listOfVerMeta = new Vector();
		VersionMetadata metadatas[];


    try{
      con = obj.getConnection();
      query = EJBEntityVersionSqlHandler.getQuery("GET_ALL_RENAMED_VERSIONS_BY_PATH");
      stmt = con.prepareStatement(query);
      stmt.setString(1,entityPath);

      rs = stmt.executeQuery();
      while(rs.next()){
      	VersionMetadata vm = new VersionMetadata(rs.getString(1));
      	vm.setVersionNumber(rs.getString(2));
      	listOfVerMeta.add(vm);

      }
      metadatas = (VersionMetadata[])listOfVerMeta.toArray(new VersionMetadata[listOfVerMeta.size()]);
      return metadatas;
    }
    catch(Exception sqle){
      throw new FinderException(
        "Exception finding row in QUICKRULES_ENTITY_VERSION_MAP :"+
        sqle.getMessage()
      );
    }
    finally{
      obj.releaseConnection(con,stmt,rs);
    }
  }

  /**
   * Returns the path of the rename row with the greatest version at or below verNo. For example,
   * rows (a,"1.1") and (b,"1.5") give a for "1.3", b for "1.6" and null for "1.0". Because temp
   * starts at 0, a row whose numeric part is 0 is never chosen.
   */
  private String getEntityPathForVersion(String verNo, VersionMetadata[] vmetas) {
	String ret=null;
	int verNoInt = getIntVersionNumber(verNo);
	int temp = 0;

	for (int i=0;i<vmetas.length;i++){
		String tempVer = vmetas[i].getVersionNumber();
		int tempVerInt = getIntVersionNumber(tempVer);
		if(verNoInt >= tempVerInt){
			// keep the latest rename at or before the given version
			if(temp < tempVerInt){
				temp = tempVerInt;
				ret = vmetas[i].getEntityPath();
			}
		}
	}
	return ret;
}

  /**
   * Matches on version number alone and ignores the path. Setting i to the size ends the loop at
   * the first match.
   */
  private boolean isVersionMetadataPresent(VersionMetadata verMetadata,Vector verMetadatas){
    boolean isPresent = false;
    VersionMetadata tmpVerMetadata = null;

    for(int i = 0;i < verMetadatas.size();i++){
      tmpVerMetadata = (VersionMetadata)verMetadatas.get(i);
      if(verMetadata.getVersionNumber().equals(tmpVerMetadata.getVersionNumber())){
        isPresent = true;
        i = verMetadatas.size();//terminate loop
      }
    }
    return isPresent;
  }



}
