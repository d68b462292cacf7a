package com.melsanix.versioncontrol;

import com.melsanix.util.uid.GUIDConstants;
import com.melsanix.util.uid.GUIDGenerator;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Handles creation of a new version of an entity. For an entity that does not
 * exist yet, a new entity ID is generated and rows are added to the
 * QUICKRULES_ENTITY_VERSION & QUICKRULES_ENTITY_VERSION_MAP
 */
public class DatabaseCreateEntityVersion {
    /**
     * Major number of the first version of a new entity, giving "1.0". It is public and non-final,
     * so any caller can change it for all instances.
     */
    public static int CURRENT_BRANCH = 1;
    boolean rename = false;
    Connection con = null;
    VersionMetadata versionMetadata = null;
    String entityId = null;
    String newEntityPath = null;
    String latestVersion = null;
    byte[] entityBytes = null;
    byte[] oldEntityBytes = null;
    String moduleName = null;
    String query = null;
    /**
     * stmt, rs and query are shared by all helper methods. Each helper closes stmt in its finally
     * block, so the helpers must run one after another on the same instance.
     */
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String dataId = null;
    String newVersion = null;

    /**
     * Creates a new DatabaseCreateEntityVersion object.
     *
     * @param con         Database Connection
     * @param meta        Version metdata
     * @param entityBytes EntityBytes
     * @param moduleName  Name of the Module of entity
     */
    public DatabaseCreateEntityVersion(Connection con, VersionMetadata meta,
        byte[] entityBytes, String moduleName) {
        this.con = con;
        this.versionMetadata = meta;
        this.entityBytes = entityBytes;
        this.moduleName = moduleName;
        this.stmt = null;
    }

    /**
     * This method adds the byte form of the entity
     *
     * @return boolean where
     *         true-Success
     *         false-Failure
     * @throws VersionException Exception while creating a new version
     */
    private boolean addEntityBytes() throws VersionException {
        boolean added = false;

        try {
            // dataId must be set before this runs. execute() sets it just before each call.
            query = DatabaseEntityVersionSqlHandler.getQuery(
                    "D_ADD_ENTITY_BYTES");
            stmt = con.prepareStatement(query);
            stmt.setString(1, dataId);
            InputStream is = new ByteArrayInputStream(entityBytes);
            stmt.setBinaryStream(2, is, entityBytes.length);
            stmt.executeUpdate();

            added = true;
        } catch (Exception e) {
            throw new VersionException(
                "Exception creating row in QUICKRULES_ENTITY_VERSION :" +
                e.getMessage());
        } finally {
            closePreparedStatement(stmt);
        }

        return added;
    }

    /**
     * This method inserts details about the new entity being versioned
     *
     * @return boolean where
     *         true-Success
     *         false-Failure
     * @throws VersionException Exception while creating a new version
     */
    private boolean addEntityInfo() throws VersionException {
        boolean added = false;

        try {
            // After setNewEntityPath, the new path is stored and a new map row is added instead of
            // updating the old one.
            String entityPathInDb = (newEntityPath == null)
                ? versionMetadata.getEntityPath() : newEntityPath;
            query = DatabaseEntityVersionSqlHandler.getQuery(
                    "D_ADD_ENTITY_INFO");
            stmt = con.prepareStatement(query);
            stmt.setString(1, entityPathInDb);
            stmt.setString(2, entityId);
            // The fixed "0000000000" is written into the fourth column of every new map row.
            stmt.setString(3, "0000000000");
            stmt.setString(4, moduleName);
            stmt.setString(5, versionMetadata.getVersionNumber());
            stmt.executeUpdate();
            added = true;
        } catch (Exception e) {
            e.printStackTrace();
            throw new VersionException(
                "Exception creating row in QUICKRULES_ENTITY_VERSION_MAP :" +
                e.getMessage());
        } finally {
            closePreparedStatement(stmt);
        }

        return added;
    }

    /**
     * This method adds the details about the version of the entity
     *
     * @return boolean false-Failure
     *         true-Success
     * @throws VersionException Exception while creating a new version
     */
    private boolean addVersionMetadata() throws VersionException {
        boolean added = false;

        try {
            // The timestamp is stored as a 14-digit local-time string, such as 20240131235959.
            SimpleDateFormat formatter = new SimpleDateFormat(
                    "yyyyMMddHHmmss");
            Date date = new Date();
            String formattedDate = formatter.format(date);
            query = DatabaseEntityVersionSqlHandler.getQuery(
                    "D_ADD_VERSION_METADATA");
            stmt = con.prepareStatement(query);
            stmt.setString(1,
                GUIDGenerator.generateGUID(GUIDConstants.VERSION_IDENTIFIER));
            stmt.setString(2, entityId);
            stmt.setString(3, versionMetadata.getVersionNumber());
            stmt.setString(4, versionMetadata.getComments());
            stmt.setString(5, versionMetadata.getModifiedBy());
            stmt.setString(6, formattedDate);
            // When the bytes are unchanged, dataId is still the value read by
            // getEntityBytesOfOlderVersion, so the new version shares the old stored bytes.
            stmt.setString(7, dataId);
            stmt.executeUpdate();
            added = true;
        } catch (Exception e) {
            e.printStackTrace();
            throw new VersionException(
                "Exception creating row in QUICKRULES_ENTITY_VERSION_META :" +
                e.getMessage());
        } finally {
            closePreparedStatement(stmt);
        }

        return added;
    }

    private void closePreparedStatement(PreparedStatement p) {
        try {
            if (p != null) {
                p.close();
            }
        } catch (Exception anye) {
            anye.printStackTrace();
            System.err.println("Error in closing the PreparedStatement:" +
                anye.getMessage());
        }
    }

    private void closeResultSet(ResultSet r) {
        try {
            if (r != null) {
                r.close();
            }
        } catch (Exception anye) {
            anye.printStackTrace();
            System.err.println("Error in closing the PreparedStatement:" +
                anye.getMessage());
        }
    }

    /**
     * This method searches the table for existance of an entity with the same
     * name
     *
     * @return boolean
     * @throws VersionException Exception while creating a new version
     */
    private boolean entityExists() throws VersionException {
        boolean exists = false;

        try {
            query = DatabaseEntityVersionSqlHandler.getQuery(
                    "D_ENTITY_EXISTS");
            stmt = con.prepareStatement(query);
            stmt.setString(1, versionMetadata.getEntityPath());
            stmt.setString(2, moduleName);
            rs = stmt.executeQuery();

            List versions = new ArrayList();

            // Each row found sets entityId, so when several rows match, the last one wins.
            while (rs.next()) {
                entityId = rs.getString(1);
                latestVersion = rs.getString(2);
                versions.add(latestVersion);
                exists = true;
            }

            // The highest version is chosen numerically, not by row order. An empty result gives
            // null.
            latestVersion = getHighestVersionNumber(versions);
        } catch (Exception e) {
            e.printStackTrace();
            throw new VersionException(
                "Exception searching row in QUICKRULES_ENTITY_VERSION_MAP : " +
                e.getMessage());
        } finally {
            closePreparedStatement(stmt);
            closeResultSet(rs);
        }

        return exists;
    }

    /**
     * This method is the entry point for the class
     *
     * @return String version number for the version created
     * @throws VersionException Exception while creating a new version
     */
    public String execute() throws VersionException {
        try {
            // The order matters. entityExists fills entityId and latestVersion. The old-bytes
            // lookup needs both of these and sets dataId. The new version number must be set
            // before the map and metadata rows are written.
            if (entityExists()) { // entity exists so this is not 1st version
                getEntityBytesOfOlderVersion();

                newVersion = getNextVersionNumber(latestVersion);
                versionMetadata.setVersionNumber(newVersion);

                if (!rename) {
                    updateEntityInfo();
                } else {
                    addEntityInfo();
                }

                // If the older bytes were not found, oldEntityBytes is null and sameAsOldVersion
                // throws, which is reported as a VersionException.
                if (!sameAsOldVersion()) {
                    dataId = GUIDGenerator.generateGUID(GUIDConstants.ENTITYBYTES_IDENTIFIER);
                    addEntityBytes();
                }

                addVersionMetadata();
            } else { // 1st ever version for entity
                entityId = GUIDGenerator.generateGUID(GUIDConstants.ENTITYVERSION_IDENTIFIER);
                newVersion = getNextVersionNumber(null);
                versionMetadata.setVersionNumber(newVersion);
                addEntityInfo();
                dataId = GUIDGenerator.generateGUID(GUIDConstants.ENTITYBYTES_IDENTIFIER);
                addEntityBytes();
                addVersionMetadata();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new VersionException(e.toString());
        }

        return newVersion;
    }

    /**
     * This method returns the DataId for the current Entity
     *
     * @return DataId
     * @throws VersionException Exception while getting DataId
     */
    private String getDataId() throws VersionException {
        PreparedStatement ps = null;

        try {
            query = DatabaseEntityVersionSqlHandler.getQuery(
                    "D_LOAD_DATA_ID");
            ps = con.prepareStatement(query);
            ps.setString(1, versionMetadata.getEntityPath());
            ps.setString(2, versionMetadata.getVersionNumber());
            rs = ps.executeQuery();

            // When a row exists, the current dataId field is returned and not the column value.
            if (rs.next()) {
                return dataId;
            } else {
                return GUIDGenerator.generateGUID(GUIDConstants.ENTITYBYTES_IDENTIFIER);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new VersionException(e.getMessage());
        } finally {
            closePreparedStatement(ps);
            closeResultSet(rs);
        }
    }

    /**
     * This method loads the info related to entity
     *
     * @return boolean
     * @throws VersionException Exception while getting EntityBytes
     */
    private boolean getEntityBytesOfOlderVersion() throws VersionException {
        boolean returnVal = false;

        try {
            query = DatabaseEntityVersionSqlHandler.getQuery(
                    "D_GET_ENTITY_BYTES");
            stmt = con.prepareStatement(query);
            stmt.setString(1, entityId);
            stmt.setString(2, latestVersion);
            rs = stmt.executeQuery();

            if (rs.next()) {
                dataId = rs.getString(1);
                oldEntityBytes = rs.getBytes(2);
            }

            returnVal = true;
        } catch (Exception e) {
            throw new VersionException(
                "Exception searching row in QUICKRULES_ENTITY_VERSION_META :" +
                e.getMessage());
        } finally {
            closePreparedStatement(stmt);
            closeResultSet(rs);
        }

        return returnVal;
    }

    /**
     * This method finds out the highest version number of an entity.
     *
     * @param versions list of versions
     * @return String highest version number
     */
    private String getHighestVersionNumber(List versions) {
        int highestVersion = 0;
        int tempVerInt = 0;
        String tempVer = null;
        int index = 0;

        if (versions.size() == 0) {
            return null;
        } else {
            for (int i = 0; i < versions.size(); i++) {
                tempVer = (String) versions.get(i);
                tempVerInt = getIntVersionNumber(tempVer);

                // Compares only the part after the first '.'. For example, "1.9" is 9 and "1.10"
                // is 10, so "1.10" ranks higher. If every number is 0 or less, the first entry is
                // returned.
                if (highestVersion < tempVerInt) {
                    highestVersion = tempVerInt;
                    index = i;
                }
            }

            return (String) versions.get(index);
        }
    }

    /**
     * This method returns the parsed version number
     *
     * @param verNo versionNumber of the entity
     * @return int Versionn number
     */
    private int getIntVersionNumber(String verNo) {
        if (verNo == null) {
            return 0; // i.e. maps to no version found
        }

        // A version with no '.' is parsed whole. Any part that is not numeric makes parseInt throw
        // NumberFormatException.
        String version = verNo.substring(verNo.indexOf('.') + 1); //
                                                                   // extract
                                                                   // version
        int intVer = Integer.parseInt(version); // number part of version
        // number

        return intVer;
    }

    /**
     * Increment the last part of the previous version number, or start the
     * current branch at 0 when there is no previous version
     *
     * @param prevVersion The previous version number
     * @return The next version number given the previous
     */
    private String getNextVersionNumber(String prevVersion) {
        if (prevVersion == null) {
            return CURRENT_BRANCH + "." + 0;
        }

        String version = null;

        // Only the part after the last '.' is incremented. For example, "1.9" becomes "1.10", and
        // "2.3.4" becomes "2.3.5".
        int index = prevVersion.lastIndexOf('.');
        String major = prevVersion.substring(0, index);
        String minor = prevVersion.substring(index + 1);
        int temp = (Integer.parseInt(minor)) + 1;
        version = major + '.' + temp;

        return version;
    }

    /**
     * This method checks whether this entity has been modified or not
     *
     * @return corresponding boolean value
     */
    private boolean sameAsOldVersion() {
        boolean sameAsOldVersion = true;

        // Compares the bytes one by one, so identical content counts as unchanged and no new bytes
        // row is stored.
        if (oldEntityBytes.length != entityBytes.length) {
            sameAsOldVersion = false;
        } else {
            for (int i = 0; i < oldEntityBytes.length; i++) {
                if (oldEntityBytes[i] != entityBytes[i]) {
                    sameAsOldVersion = false;

                    break;
                }
            }
        }

        return sameAsOldVersion;
    }

    /**
     * This method sets the new path of the entity and marks the entity as
     * renamed
     *
     * @param newPath new path
     */
    public void setNewEntityPath(String newPath) {
        newEntityPath = newPath;
        rename = true;
    }

    /**
     * This method updates the details about the entity being versioned
     *
     * @return boolean where
     *         true - Success
     *         false - Failure
     * @throws VersionException Exception while updating the entity info
     */
    private boolean updateEntityInfo() throws VersionException {
        boolean updated = false;

        try {
            query = DatabaseEntityVersionSqlHandler.getQuery(
                    "D_UPDATE_ENTITY_INFO");
            stmt = con.prepareStatement(query);
            stmt.setString(1, versionMetadata.getVersionNumber());
            stmt.setString(2, versionMetadata.getEntityPath());
            stmt.setString(3, entityId);
            // Only the map row holding latestVersion is moved to the new number.
            stmt.setString(4, latestVersion);
            stmt.executeUpdate();
            updated = true;
        } catch (Exception e) {
            e.printStackTrace();
            throw new VersionException(
                "Exception updating row in QUICKRULES_ENTITY_VERSION_MAP :" +
                e.getMessage());
        } finally {
            closePreparedStatement(stmt);
        }

        return updated;
    }
}
