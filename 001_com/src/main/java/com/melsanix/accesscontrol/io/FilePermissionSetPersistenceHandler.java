/*
 * Stores each permission set as an XML file named after the set inside one base directory, writing
 * through PermissionSetParser.writeXml and reading through loadPermissionSet. Add and update
 * differ only in whether the file must be absent or present beforehand; both then write the whole
 * set to a new FileOutputStream. Listing scans the directory for files ending in the qrpermissions
 * suffix plus .xml and turns each file name back into a set name. Failures while writing or
 * parsing are wrapped in PermissionSetException carrying only the message.
 */
package com.melsanix.accesscontrol.io;

import com.melsanix.accesscontrol.parser.PermissionSetParser;
import com.melsanix.accesscontrol.permission.AbstractPermissionSet;
import com.melsanix.accesscontrol.permission.DuplicatePermissionsetNameException;
import com.melsanix.accesscontrol.permission.NoSuchPermissionSetException;
import com.melsanix.accesscontrol.permission.PermissionSetException;
import com.melsanix.accesscontrol.permission.PermissionSetPersistenceHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FilePermissionSetPersistenceHandler implements PermissionSetPersistenceHandler {
    public static final String FILE_EXTENSION = ".xml";
    public static final String PREMISSIONSET_SUFFIX = "qrpermissions";

    private File baseDir = null;



    public FilePermissionSetPersistenceHandler( String directory) throws FileNotFoundException{
       this(directory, true);
    }

    /**
     * When createDirectory is true and the path is not a directory, mkdir creates only the last
     * path element, so the parent must already exist. When it is false, the path is taken as
     * given.
     */
    public FilePermissionSetPersistenceHandler(String directory, boolean createDirectory) throws FileNotFoundException {
      baseDir = new File(directory);
      if (createDirectory && ! baseDir.isDirectory())
           baseDir.mkdir();
    }

    public void addPermissionSet(AbstractPermissionSet permissionSet)
        throws DuplicatePermissionsetNameException, PermissionSetException,
        UnsupportedOperationException {
       String permissionSetName = permissionSet.getName();
       // The file's existence alone decides duplication, so a set is keyed by its name alone.
       File ff = getPermissionSetFile(permissionSetName);
       if (ff.exists()) {
         throw new DuplicatePermissionsetNameException("There already exists a permissionSet: " +
           permissionSet.getName() + " at location " + ff.getAbsolutePath());
     }
        try {
            PermissionSetParser.writeXml(permissionSet, getOutputStreamForPermissionSet(permissionSetName));

        } catch (Exception anye) {
            throw new PermissionSetException(anye.getMessage());
        }
    }

    /**
     * A set named "sales" maps to sales.xml under baseDir.
     */
    protected String getFileName(String objName){
       return objName + FILE_EXTENSION;
    }

     protected InputStream getInputStreamForPermissionSet(String permissionSetName) throws IOException {
          return new FileInputStream(getPermissionSetFile(permissionSetName));
   }

    /**
     * FileOutputStream truncates an existing file, which is how update replaces the whole set.
     */
    protected OutputStream getOutputStreamForPermissionSet(String permissionSetName)  throws IOException {
         return new FileOutputStream(getPermissionSetFile(permissionSetName));
    }
    public AbstractPermissionSet getPermissionSet(String permissionSetName) throws NoSuchPermissionSetException,
        PermissionSetException {
        File ff = getPermissionSetFile(permissionSetName);
        if (! ff.exists()) {
             throw new NoSuchPermissionSetException( "No such permissionSet: " + permissionSetName +
                   " at location " + ff.getAbsolutePath());
        }
        try {
           AbstractPermissionSet ps = (AbstractPermissionSet)
                 PermissionSetParser.loadPermissionSet(getInputStreamForPermissionSet(permissionSetName));
           return  ps;
        }  catch (Exception anye) {
              throw new PermissionSetException(anye.getMessage());
        }
    }

    protected File getPermissionSetFile(String permissionSetName) {
       return new File (baseDir, getFileName(permissionSetName));
    }

    /**
     * Strips everything up to the last separator and from the last dot onward. For example,
     * salesqrpermissions.xml gives ii -1 and jj 18, so the result is salesqrpermissions. A name
     * with no dot, or only a leading one, comes back unchanged.
     */
    protected String getpermissionSetName(String fileName) {
      int ii = fileName.lastIndexOf(File.separator);
      if ((ii < 0) || (ii >= fileName.length())) {
        ii = - 1;
      }

      int jj = fileName.lastIndexOf(".");
      if ((jj > 0) && (jj < fileName.length())) {
        return fileName.substring (ii + 1, jj);
      }
      return fileName;
    }

 public String[] listPermissionSetNames() throws PermissionSetException,
        UnsupportedOperationException {
        // listFiles returns null when baseDir is not a directory or cannot be read, which yields
        // an empty list here.
        File[] files = baseDir.listFiles();
        if (files == null) {
                return new String[0];
        }
        List retVal = new ArrayList();
        for (int i = 0; i < files.length; i++) {
                // Only regular files whose names end in qrpermissions.xml count, so a set is
                // listed only if its name carries that ending.
                if (files[i].isFile() && files[i].getName().endsWith(PREMISSIONSET_SUFFIX + FILE_EXTENSION)) {
                        String name = getpermissionSetName(files[i].getName());
                        retVal.add(name);
                }
        }
        return (String[]) retVal.toArray(new String[retVal.size()]);
    }

    /**
     * Delete is reported as unsupported, and the other four operations as supported.
     */
    public boolean supportDeletePermissionSet() {
       return false;
    }

    public boolean supportsAddPermissionSet() {
        return true;
    }

    public boolean supportsGetPermissionSet() {
        return true;
    }

    public boolean supportsListPermissionSetNames() {
         return true;
    }

    public boolean supportsUpdatePermissionSet() {
         return true;
    }

    public void updatePermissionSet(AbstractPermissionSet permissionSet)
            throws NoSuchPermissionSetException, PermissionSetException,
            UnsupportedOperationException {
     String permissionSetName = permissionSet.getName();
     File ff = getPermissionSetFile(permissionSetName);
     // Update requires an existing file and then overwrites it whole.
     if (! ff.exists()) {
         throw new NoSuchPermissionSetException( "No such permissionSet: " + permissionSet.getName() +
               " at location " + ff.getAbsolutePath());
     }
        try {
            PermissionSetParser.writeXml(permissionSet, getOutputStreamForPermissionSet(permissionSetName));

        } catch (Exception anye) {
            throw new PermissionSetException(anye.getMessage());
        }
    }



}
