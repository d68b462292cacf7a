/*
 * Static file helpers: null-tolerant stream closing, directory copy and delete, canonical-path
 * comparison and a synchronized console reader. Both public copy methods pass a null buffer to
 * private internals, which allocate one 8192-byte buffer and hand it down through every nested
 * directory and file. Recursive deletion walks depth first and stops at the first failure. The
 * main method runs a recursive copy between two command-line directories.
 */
package com.melsanix.commons.io;

import com.melsanix.commons.logging.LogManager;
import com.melsanix.commons.logging.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class IOUtils {
   private static Logger logger = LogManager.getLogger(IOUtils.class);
   /**
    * One reader over System.in is shared by all readLine calls, which is why readLine is
    * synchronized.
    */
   private static final BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));

   /**
    * Closes the stream if it is non-null and logs a close failure instead of rethrowing it, so it
    * never throws and can sit in a finally block.
    */
   public static void closeStream(InputStream in) {
      try {
         if (in != null) {
            in.close();
         }
      }
      catch (IOException ex) {
         logger.warn("Error while closing input stream", ex);
      }
   }

   public static void closeStream(OutputStream out) {
      try {
         if (out != null) {
            out.close();
         }
      }
      catch (IOException ex) {
         logger.warn("Error while closing output stream", ex);
      }
   }

   /**
    * Copies the contents of fromDirectory to toDirectory.
    *
    * @throws IOException if an IO error occurs
    * @throws IllegalArgumentException if either of the directories is null
    */
   public static void copy(File fromDirectory, File toDirectory, boolean recursive) throws IOException {
      // A null buffer makes internalCopy allocate its own.
      internalCopy(fromDirectory, toDirectory, recursive, null);
   }

   /**
    * Copies the contents of fromFile to toFile
    */
   public static void copyFile(File fromFile, File toFile) throws IOException {
      internalCopyFile(fromFile, toFile, null);
   }

   /**
    * Deletes the specified directory, and its contents if the recursive flag is set.
    * Returns false if the directory or any of its contents could not be deleted.
    */
   public static boolean deleteDirectory(File dir, boolean recursive) {
      // Each rejected argument is logged and returns false; nothing is thrown.
      if (dir == null) {
         logger.warn("Directory to be deleted cannot be null!!!");
         return false;
      }

      if (!dir.exists()) {
         logger.info("Directory to be deleted (" + dir.getAbsolutePath() + ") does not exist.");
         return false;
      }

      if (!dir.isDirectory()) {
         logger.info("Cannot delete as argument is not a directory: " + dir.getAbsolutePath());
         return false;
      }

      // Without recursion, only an empty directory can be removed, since File.delete fails on a
      // non-empty one.
      if (!recursive) {
         return dir.delete();
      }

      File[] contents = dir.listFiles();
      // listFiles returns null on an I/O error or when the directory cannot be read.
      if (contents == null) {
         logger.warn("dir.listFiles() returned null for : " + dir.getAbsolutePath());
         return false;
      }

      boolean retVal = true;
      // Example: with children a.txt and sub, if deleting a.txt fails the loop breaks, sub and the
      // parent stay, so false can mean a partial deletion.
      for (int i = 0; i < contents.length; i++) {
         File f = contents[i];
         if (f.isDirectory()) {
            retVal = deleteDirectory(f, recursive);
         }
         else {
            retVal = f.delete();
         }

         if (!retVal) {
            break;
         }
      }

      if (retVal) {
         retVal = dir.delete();
      }

      return retVal;
   }

   private static void internalCopy(File fromDirectory, File toDirectory, boolean recursive, byte[] buffer) throws IOException {
      if (buffer == null) {
         buffer = new byte[8192];
      }
      if (fromDirectory == null) {
         throw new IllegalArgumentException("fromDirectory cannot be null");
      }
      if (toDirectory == null) {
         throw new IllegalArgumentException("toDirectory cannot be null");
      }
      if (!fromDirectory.exists()) {
         throw new IOException("fromDirectory does not exist");
      }
      // The target directory must already exist; only nested subdirectories are created.
      if (!toDirectory.exists()) {
         throw new IOException("toDirectory does not exist");
      }
      if (!fromDirectory.isDirectory()) {
         throw new IOException("fromDirectory is not a directory");
      }
      if (!toDirectory.isDirectory()) {
         throw new IOException("toDirectory is not a directory");
      }

      if (logger.isDebugEnabled()) {
         logger.debug("Copying directory " + fromDirectory.getPath() + " to " + toDirectory.getPath());
      }

      File[] contents = fromDirectory.listFiles();
      if (contents == null) {
         throw new IOException("Unable to get contents of directory: " + fromDirectory.getPath());
      }

      for (int i = 0; i < contents.length; i++) {
         File from = contents[i];
         File to = new File(toDirectory, from.getName());
         // In non-recursive mode subdirectories are skipped entirely, so only the top level's
         // plain files are copied.
         if (from.isDirectory()) {
            if (recursive) {
               // An existing subdirectory is reused and its files are overwritten; extra files
               // already there are left alone.
               if (!to.exists()) {
                  if (!to.mkdir()) {
                     throw new IOException("Unable to create directory: " + to.getPath());
                  }
               }
               internalCopy(from, to, recursive, buffer);
            }
         }
         else {
            internalCopyFile(from, to, buffer);
         }
      }
   }

   private static void internalCopyFile(File fromFile, File toFile, byte[] buffer) throws IOException {
      if (buffer == null) {
         buffer = new byte[8192];
      }

      if (!fromFile.exists()) {
         throw new IOException("File does not exist: " + fromFile.getPath());
      }

      if (!fromFile.isFile()) {
         throw new IOException("Not a file: " + fromFile.getPath());
      }

      // Copying a file onto itself would truncate it when the output stream opens, so the call
      // returns without copying.
      if (isSameFile(fromFile, toFile)) {
         logger.warn("trying to copy a file onto itself");
         logger.warn("\tfile1: " + fromFile.getPath());
         logger.warn("\tfile2: " + toFile.getPath());
         return;
      }

      FileInputStream fin = null;
      FileOutputStream fout = null;

      if (logger.isDebugEnabled()) {
         logger.debug("copying file from " + fromFile.getPath() + " to " + toFile.getPath());
      }

      try {
         fin = new FileInputStream(fromFile);
         // Opening fout creates or truncates toFile; if this throws, the finally block still
         // closes fin.
         fout = new FileOutputStream(toFile);
         int count;
         // read returns -1 at end of stream; only count bytes are written because the last read
         // may fill the buffer partially.
         while ((count = fin.read(buffer)) != -1) {
            fout.write(buffer, 0, count);
         }
      }
      finally {
         if (fin != null) {
            fin.close();
         }
         if (fout != null) {
            fout.close();
         }
      }
   }

   /**
    * Compares canonical paths so relative paths, '..' segments and symlinks that resolve to the
    * same file match; an I/O error counts as different.
    */
   public static boolean isSameFile(File file1, File file2) {
      try {
         String path1 = file1.getCanonicalPath();
         String path2 = file2.getCanonicalPath();
         return path1.equals(path2);
      }
      catch (IOException ex) {
         logger.warn("Unable to get canonicalpath", ex);
         return false;
      }
   }

   public static void main(String argv[]) throws IOException {
      testCopy(argv);
   }

   /**
    * Returns the string input by the user on the console.
    * Is defined as synchronized to keep it thread safe.
    *
    * @return the string read from the console
    */
   public static synchronized String readLine() {
      // Returns the empty string when reading fails, and null at end of input, since
      // BufferedReader.readLine returns null then.
      String line = "";
      try {
         line = reader.readLine();
      }
      catch (IOException ex) {
         logger.warn("unable to read from System.in", ex);
      }

      return line;
   }

   /**
    * Tests the copy functionality. Takes the 'fromDir' and 'toDir' parameter
    *
    * @throws IOException if an error occurs
    */
   public static void testCopy(String argv[]) throws IOException {
      // Prints usage and returns, rather than throwing, unless given exactly two arguments.
      if (argv.length != 2) {
         System.out.println("Usage: java com.melsanix.commons.io.IOUtils <fromDir> <toDir>");
         return;
      }

      File fromDir = new File(argv[0]);
      File toDir = new File(argv[1]);

      logger.debug("testCopy: copying recursively from " + fromDir.getPath() + " to " + toDir.getPath());
      // Both directories must already exist, or copy throws IOException.
      copy(fromDir, toDir, true);
   }
}
