package com.melsanix.qrules.migrate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Utility class that copies a project directory tree, with all its
 * sub-directories and files, to a backup location.
 */

public class FileBackupUtility {
  /**
   * Creates a directory with the name of the child under the given parent.
   *
   * @param parent
   * @param child
   * @return The directory that is created while backing up the old project
   * @exception Exception
   */

  private File createDir(File parent,
                         File child) throws Exception {
    // The directory takes the child's name, not its path, so the source tree's layout is rebuilt
    // under the parent. The result of mkdir is not checked; an existing directory is reused.
    File temp=new File(parent,child.getName());
    temp.mkdir();
    return temp;
  }

  /**
   * Copies every file and sub-directory of the source into the target.
   *
   * @param source The source for the project
   * @param target the target for the project
   * @exception Exception if a file cannot be created or copied
   */
  private void recurse(File source,
                       File target) throws Exception {
    // listFiles returns null if the source cannot be listed, and then the loop throws a
    // NullPointerException.
    File[] children=source.listFiles();
    for (int i=0;i<children.length;i++)
    {
      if(children[i].isDirectory())
      {
        File newtarget=createDir(target,children[i]);
        recurse(children[i],newtarget);
      }
      else
      {
        // Any existing file of the same name in the target is overwritten by the copy that
        // follows.
        File to=new File(target,children[i].getName());
        to.createNewFile();
        transferContents(children[i],to);
      }
    }
  }
  /**
   *
   *
   * @param fromSource The source for the project
   * @param toTarget The target for the project
   * @exception Exception if the source is not a directory or the copy fails
   */
  public void takeBackup(String fromSource,
                         String  toTarget)throws Exception {
    File source=new File(fromSource);
    File target=new File(toTarget);
    // Only an existing directory is accepted as the source; a file or a missing path is rejected
    // before anything is written.
    if(source.isDirectory()==false)
    {
      throw new Exception (source+" is not a valid directory");
    }
    if(target.exists()==false)
    {
      // Only the last path element is created, so the parent of the target must already exist.
      target.mkdir();
    }
    recurse(source,target);
  }
  /**
   * Transfers the contents of the source file to the target file
   *
   * @param fromFile The source for the project
   * @param toFile The target for the project
   * @exception Exception if the file cannot be read or written
   */

  private void transferContents(File fromFile,
                                File toFile) throws Exception {
    FileInputStream fromfis=new FileInputStream(fromFile);
    FileOutputStream tofos=new FileOutputStream(toFile);
    // The whole file is read into one buffer sized from its length, so a file over
    // Integer.MAX_VALUE bytes gets a wrong size from the int cast.
    byte[] b=new byte[(int)fromFile.length()];
    // One read call may return fewer bytes than requested, and its count is not checked.
    fromfis.read(b);
    tofos.write(b);
    tofos.flush();
    // The streams are closed only on success; an exception before this line leaves both open.
    fromfis.close();
    tofos.close();
  }

}
