package com.alrarix.tools.ide.packages.core;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.runtime.IPath;

/****************************************************************
 * The IPackageContainer interface provides a way of inspecting the file contents
 * and retrieving view file streams of execution packages without first having
 * to extract the package to the file system.
 * <p>
 * There would normally be an implementation of the IPackageContainer interface
 * for each type of package file format.
 */
public interface IPackageContainer {
  /**********************************************************
   * Returns an input stream to read contents of a file within the package.
   * 
   * @param filename relative path to the file within the package.
   * @return InputStream to file's contents.
   * @throws IOException if the file stream cannot be opened.
   */
  public InputStream getInputStream(IPath filename) throws IOException;

  /**********************************************************
   * Returns an array of IPaths of files in the specified directory
   * or any of its subdirectories.  If subDirs is false,
   * then only files directly withing this directory are included.
   * The specified directory itself may or may not be included.
   * 
   * @param dir Path to directory from project root
   * @param subDirs if true, files in subdirectories are included in search
   * @return array of Paths to files, relative to top directory of package
   */
  public IPath[] getFilesIn (IPath dir, boolean subDirs);
  
  /**********************************************************
   * Returns true if the indicated file is present within the package
   * at the indicated location.
   * 
   * @param filename relative path to the file
   * @return true if the file is present at the indicated location
   */
  public boolean isFilePresent(IPath filename);

  /**********************************************************
   * Returns true if the indicated directory is present within the package.
   * 
   * @param dir Path relative to package root
   * @return true if the directory is present
   */
  public boolean isDirPresent(IPath dir);
  
  /**********************************************************
   * Extract the file indicated by pkgPath from the package and
   * store it in file system using targetBase as the base
   * directory and filePath as the relative path to the
   * file.
   * 
   * @param pkgPath relative path to file within package
   * @param filePath relative path for file that goes on file system.
   * @param targetBase base directory for storing the expanded file.
   * @throws IOException
   */
  public void extractFile(IPath pkgPath, IPath filePath, IPath targetBase) throws IOException;
}
