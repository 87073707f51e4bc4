package com.alrarix.tools.ide.packages.core;

import com.alrarix.tools.ide.packages.core.sourcepackage.SourcePackage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * Wraps a source package zip and answers path queries from an in-memory list of the zip's file
 * entries. Directory entries are never listed, so a directory counts as present only when it holds
 * at least one file.
 */
public class PackageContainer implements IPackageContainer {  
  public static final String PROJECT_FILE = "project.xml";
  public static final String MODULE_FILE  = "module.tmpl";

  ZipFile zip;                // zipfile information
  Vector  cache;              // directory of Package Contents
  String  id;                 // Package Id
  int     packageType;        // Package Type from SourceModule
  
  String    title;              // Program Title
  String    release;            // Release String
  String    description;        // Program Description
  String    vendor;             // Vendor
  String    targetVersion;      // Target Version String
  String    targetCpu;          // CPU Type
  String    targetCpuVariant;
  
  
  /**********************************************************
   * This is a wrapper for the ZipFile associated with a QNX Source Package.
   * This will perform some basic operations to collect all the zipfile paths
   * into Vector for future reference.  These paths will also be converted into
   * Path objects for easier manipulation.
   * 
   * This constructor additionally verifies that a valid Source Package has
   * been given.  This is determined by the presence of a "source.xml" file
   * within the root directory.
   * 
   * Upon locating and verifying the source.xml, it'll be parsed to also extract
   * some of it information. 
   * 
   * @param filename Filename of a ZipFile containing a Source Package
   * @throws IOException
   * @throws PackagesException
   */
  public PackageContainer(String filename) throws IOException, PackagesException {
    // The whole entry list is read before source.xml is checked. A zip without source.xml
    // therefore fails only after indexing.
    zip = new ZipFile(filename);   
    cache = new Vector();
    
    Enumeration enumeration = zip.entries();        // read-in all the zip entries   
    while ( enumeration.hasMoreElements() ) {
      ZipEntry entry = (ZipEntry) enumeration.nextElement();
      if ( entry.isDirectory() ) continue;
      cache.add( new Path( entry.getName() ) );      
    }
        
    // Check if this is an Source Zip.
    ZipEntry sourceXml = zip.getEntry( "source.xml" );    
    try {
      if ( sourceXml == null ) {
        throw new PackagesException("Not a QNX Source Package.");
      } else {
        parseSourceXml( zip.getInputStream( sourceXml ) );      
      }
    } catch ( Exception e ) {
      zip.close();
      throw e;
    }
  }
  
  /**********************************************************
   * Extract some tidbits of information from the source.xml within
   * the Package.  These tidbits include the package id, package type.
   * The given stream is closed when done.
   */
  private void parseSourceXml( InputStream is ) throws IOException, PackagesException {            
    SourcePackage sp;
    try {
      sp = new SourcePackage(is);
    } finally {
      is.close();
    }

    id               = sp.getPackageID();
    packageType      = sp.getPackageType();
    title            = sp.getTitle();
    release          = sp.getRelease();
    description      = sp.getDescription();
    vendor           = sp.getVendor();
    targetVersion    = sp.getTargetVersion();
    targetCpu        = sp.getTargetCPU();    
    targetCpuVariant = sp.getTargetCPUVariant();
  } 
  
  /**
   * Matches on the last segment only, so files of that name anywhere in the package are returned.
   */
  public IPath[] getAllFiles( String filename )
  {    
    Vector matches = new Vector(cache.size());
    
    for( Iterator itr = cache.iterator(); itr.hasNext(); ) {
      IPath entry = (IPath) itr.next();
      if ( entry.lastSegment().equals(filename) ) {
        matches.add(entry);
      }
    }
    return (IPath[]) matches.toArray( new IPath[0] );
  }  

  /**********************************************************
  * Implements the interface to get all files within a directory of the 
  * package.  This is performed by looping over all the paths in the cache
  * and matching those paths to the dir param.
  */
  public IPath[] getFilesIn(IPath dir, boolean subdirs) {
    Vector matches = new Vector(cache.size());
    for( Iterator itr = cache.iterator(); itr.hasNext(); ) {
      IPath entry = (IPath) itr.next();
      // must be prefixed by dir, and based on subdir must have appropriate number of segments
      if ( dir.isPrefixOf(entry) && (subdirs || (entry.segmentCount()-dir.segmentCount()) == 1 ) ) {
        matches.add(entry);
      }
    }
    return (IPath[]) matches.toArray( new IPath[0] );
  }
  
  public boolean isDirPresent(IPath dir) {
    
    for( Iterator itr = cache.iterator(); itr.hasNext(); ) {
      IPath entry = (IPath) itr.next();
      if ( dir.isPrefixOf( entry ) ) return true;
    }      
        
    return false;
  }

  public boolean isFilePresent(IPath filename) {
    
    for( Iterator itr = cache.iterator(); itr.hasNext(); ) {
      IPath entry = (IPath) itr.next();
      if ( filename.equals(entry) ) return true;
    } 
    
    return false;
  }
  
  /**
   * A missing entry raises IOException rather than returning null. The path's string form uses
   * '/', the separator zip entry names use.
   */
  public InputStream getInputStream(IPath filename) throws IOException { 
    ZipEntry zipEntry = zip.getEntry( filename.toString() );
    
    InputStream is = null;
    
    if ( zipEntry != null ) {        
      is = zip.getInputStream( zipEntry );      
    } 
    
    if ( is == null ) {
      throw new IOException(filename.toString() + " is not a zipentry.");
    }
    
    return is;
  }

  /**
   * Writes a package entry to targetBase/filePath. Names that resolve outside targetBase (for
   * example "../x") raise IOException before any directory or file is created.
   */
  public void extractFile(IPath pkgPath, IPath filePath, IPath targetBase) throws IOException {
    File outputFile = new File( targetBase.toString(), filePath.toString() );
    File outputDir  = new File( targetBase.toString(), filePath.removeLastSegments(1).toString() );
    
    if ( !isWithin( new File( targetBase.toString(), "" ), outputFile ) ) {
      throw new IOException( filePath.toString() + " is outside of " + targetBase.toString() );
    }
    
    // The parent directories must exist before createNewFile and FileOutputStream can create the
    // file.
    outputDir.mkdirs();
    outputFile.createNewFile();
    
    try ( InputStream  input = getInputStream( pkgPath );
          OutputStream out   = new FileOutputStream( outputFile ) ) {
      byte[] data  = new byte[2048];
      int    count = data.length;
      
      // read returns -1 at end of stream, which ends the loop. Each chunk is at most 2048 bytes.
      while ( count > 0 ) {
        count = input.read( data );
        if ( count > 0 ) out.write(data, 0, count);
      }
    }
  }
  
  /**
   * Canonical paths resolve ".." and symbolic links before comparing. Appending the separator
   * keeps "/tmp/ab" from counting as inside "/tmp/a".
   */
  private static boolean isWithin( File base, File file ) throws IOException {
    String basePath = base.getCanonicalPath();
    String filePath = file.getCanonicalPath();
    String prefix   = basePath.endsWith( File.separator ) ? basePath : basePath + File.separator;
    return filePath.equals( basePath ) || filePath.startsWith( prefix );
  }
  
  
  ////////////////////////////////////////////////////////////////////////
  // Utility Functions - Accessors and Mutators
  ////////////////////////////////////////////////////////////////////////
  
  /**********************************************************
   * Returns the description of the package as a string.
   */
  public String getDescription() { return description; }
  
  /**********************************************************
   * Returns the release string of the package.
   */
  public String getRelease() { return release; } 
  
  /**********************************************************
   * Returns the string representation of the targetCPU.
   */
  public String getTargetCpu() { return targetCpu; }   
   
  /**********************************************************
   * Returns the string representation of the targetCPU Variant.
   */
  public String getTargetCPUVariant() { return targetCpuVariant; }   
  
  /**********************************************************
   * Returns the string representation of the targetVersion
   */
  public String getTargetVersion() { return targetVersion; } 
  
  /**********************************************************
   * Returns the program's title
   */
  public String getTitle() { return title; }  
  
  /**********************************************************
   * Returns the package vendor.
   */
  public String getVendor() { return vendor; }  
  
  /**********************************************************
   * Returns the filename from which this package was opened.
   */
  public String getFilename() { return zip.getName(); }  
    
  /**********************************************************
   * Returns a list of all the projects contained within this
   * package.
   * 
   * @param shell used for the popup dialog box
   * @return array of packaged projects
   * @throws PackagesException
   */  
  public ProjectContainer[] getProjects( Shell shell ) throws PackagesException {   
    IPath[]   xmlfiles = findProjectFiles();
    Vector projectList = new Vector();
    
    for ( int i = 0; i < xmlfiles.length; i++ ) {
      try {
        projectList.add(new ProjectContainer(xmlfiles[i], this));
      } catch (Exception e) {
        // report error with popup window
        PackagesPlugin.log(e);
        
        MessageBox mb = new MessageBox(shell, SWT.PRIMARY_MODAL | SWT.OK | SWT.ICON_ERROR );
        mb.setMessage( e.getMessage() );
        mb.setText("Package Error");
        mb.open();
      }
    }
    
    return (ProjectContainer[]) projectList.toArray( new ProjectContainer[0] );
  }
  
  private IPath[] findProjectFiles()
  {
    Map files = findProjectDirs();
    Collection list = new ArrayList();
    Iterator iterator = files.keySet().iterator();
    while( iterator.hasNext() )
    {
      IPath parent = (IPath)iterator.next();
      list.add( parent.append( (String)files.get( parent ) ) );
    }
    return (IPath[]) list.toArray( new IPath[list.size()] );
  }
  
  /**
   * Maps each directory to the project file it holds. project.xml wins over module.tmpl in the
   * same directory. Insertion order is kept, so project.xml directories come first and
   * module.tmpl-only directories follow.
   */
  private Map findProjectDirs()
  {
    Map files = new LinkedHashMap();
    IPath[] xmlfiles = getAllFiles( PROJECT_FILE );
    for (int i = 0; i < xmlfiles.length; i++)
    {
      IPath path = xmlfiles[i]; 
      // Drops the file name, e.g. "src/lib/foo/project.xml" gives "src/lib/foo".
      IPath parent = path.uptoSegment( path.segmentCount()-1 );
      files.put( parent, path.lastSegment() );
    }
    xmlfiles = getAllFiles( MODULE_FILE );
    for (int i = 0; i < xmlfiles.length; i++)
    {
      IPath path = xmlfiles[i]; 
      IPath parent = path.uptoSegment( path.segmentCount()-1 );
      if( !files.containsKey( parent ) )
      {
        files.put( parent, path.lastSegment() );
      }
    }
    return files;
  }
  
  /**
   * proj may be a project directory, resolved through its project file, or the path of the file
   * itself. Returns null when the entry is absent or fails to parse.
   */
  public ProjectContainer getProject( IPath proj )
  {
    Map map = findProjectDirs();
    IPath xmlfile;
    if( map.containsKey( proj ) )
    {
      xmlfile = proj.append( (String)map.get( proj ) );
    }
    else
    {
      xmlfile = proj;
    }
    ProjectContainer project = null;
    if ( zip.getEntry(xmlfile.toString()) != null ) {
      try {
        project = new ProjectContainer( xmlfile, this );
      } catch ( PackagesException e ) { 
        PackagesPlugin.log( e );
      }
    } 
    return project;
  }

  
  /**********************************************************
   * Returns the unique identifier for this package.
   * 
   * @return package identifier
   */
  public String getPackageId() { return id; }
    
  /**********************************************************
   * Returns the internal type of the package.
   * 
   * @return package type
   */
  public int getPackageType() { return packageType; }

  /**********************************************************
   * If possible, locate the comlementary sub project based
   * on information from the super project provided.
   * 
   * @param superProject is a packaged project designated as the parent of another project.
   * @return packaged project that is a sub-project to the Super project or null if no match is found.
   */
  public ProjectContainer getSubProject( Shell shell, ProjectContainer superProject ) {
    try {
      ProjectContainer[] projects = getProjects(shell);               
      IPath[] superCommonMk = ( superProject.getProjectFiles("common.mk") );
      
      if (superCommonMk.length > 0 ) {
        for ( int i = 0; i < projects.length; i++ ) {
          IPath[] commonMk = projects[i].getProjectFiles("common.mk");       
          if ( commonMk.length > 0 && commonMk[0].equals( superCommonMk[0] ) && !projects[i].equals( superProject ) ) {
            return projects[i];        
          } 
        }
      }
    } catch (Exception e) {
      PackagesPlugin.log( e );
    }
    
    return null;
  }  
}
