package com.alrarix.tools.ide.packages.core;

import com.alrarix.tools.ide.packages.core.module.Component;
import com.alrarix.tools.ide.packages.core.module.Contents;
import com.alrarix.tools.ide.packages.core.module.Description;
import com.alrarix.tools.ide.packages.core.module.Location;
import com.alrarix.tools.ide.packages.core.module.Part;
import com.alrarix.tools.ide.packages.core.module.Requires;
import com.alrarix.tools.ide.packages.core.module.SourceModule;
import com.alrarix.tools.ide.packages.core.module.Supports;
import com.alrarix.tools.ide.qde.core.BuildConfig;
import com.alrarix.tools.ide.qde.core.internal.MakeInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class ProjectContainer {  
  IPackageContainer pkg;
  
  IPath    projectXml;
  IPath    projectRoot;
  IPath[]  projectFiles     = new IPath[0];
  
  String projectName    = "";
  String shortDesc      = "";
  String vendor         = "";
  String longDesc       = "";
  
  IPath[]   requiredProjects      = new IPath[0];
  String[]  requiredRootMacros    = new String[0];
  Vector[]  componentList;
  String[]  supportedVariants     = new String[0];

  boolean   superProject = false;
  boolean   standardMake = false;
  
  private static final int PATHS = 1;
  private static final int FILES = 2;
  private static final int COMBINED = 3;
  private class BaseDirAndPath
  {
    public String baseDir;
    public String path;
    public BaseDirAndPath( String dir, String file )
    {
      baseDir = dir;
      path = file;
      // Only one trailing slash or backslash is removed, so toString joins with a single '/'.
      if( dir != null && (dir.endsWith( "\\" ) || dir.endsWith( "/" )) )
      {
        baseDir = dir.substring( 0, dir.length()-1 );
      }
    }
    public String toString()
    {
      return baseDir + "/" + path;
    }
  }
  
  /**********************************************************
   * Returns true if this object represents the same object as another.
   * 
   * @param o when this object is of the same type, the project file and package are compared.
   * @return true when both objects reference the same project.
   */
  public boolean equals( Object o ) {
    // Two containers are equal when they name the same project file in equal packages.
    if ( o instanceof ProjectContainer ) {
      ProjectContainer pc = (ProjectContainer) o;
      
      return pc.projectXml.equals( projectXml ) && pc.pkg.equals( pkg );
    }
    
    return false;
  }
  
  /**********************************************************
   * This builds a container of a project found within a package
   * file.  A package file may contain as little information to
   * describe a project as a single XML file and may have no
   * dependencies within its own Execution Package.
   * 
   * @param projectXml IPath is the pointer to a relative project.xml file within this package.
   * @param pkg is the IPackageContainer containing and governing the project.
   * @throws PackagesException
   */
  public ProjectContainer(IPath projectXml, IPackageContainer pkg) throws PackagesException {
    this.pkg         = pkg; 
    this.projectXml  = projectXml;
    this.projectRoot = projectXml.removeLastSegments(1);
    // Parsing must run first, because buildFileList reads standardMake and expands nothing without
    // it. buildFileList may also move projectRoot up one level.
    parseProjectXml(); 
    buildFileList();                
  }  
  
  public IPath[] getProjectFiles() {
    return projectFiles;
  }
  
  public IPath[] getProjectFiles(String match) {
    Vector matches = new Vector();
    
    for ( int i = 0; i < projectFiles.length; i ++ ) {
      if ( projectFiles[i].lastSegment().equals(match) ) {
        matches.add(projectFiles[ i ]);
      }
    }
    
    return (IPath[]) matches.toArray( new IPath[0] );    
  }
  
  /**********************************************************
   * Extracts information on project organization from the project.xml
   * file within the package.  Details parsed include identifying
   * directory targets for object files, searching for macros that are
   * required by the project, and references to any sub-projects.
   * 
   * This routine will also extract a short description and the long
   * description of the project.  In addition, the Vendor and Project
   * name are also made availble by this analysis.
   * 
   * @throws PackagesException Thrown if the project.xml file is not available.
   */  
  protected void parseProjectXml() throws PackagesException {  
    // The directory name is used until the module name is read.
    projectName =  projectRoot.lastSegment().toString();
    
    try {      
      SourceModule sm = new SourceModule( pkg.getInputStream( projectXml ) );
      
      standardMake = sm.isStandardMake();
      projectName = sm.getModuleName();
      
      //  Analyze the description of the project
      Description desc = sm.getDescription();
      if (desc != null) {      
        shortDesc = desc.getShortDescription();
        longDesc  = desc.getAbstract();
        vendor    = desc.getVendor();
      }
      
      // Analyze the inter-project Dependencies.
      Requires req = sm.getRequires();
      if (req != null) {        
        Part[] parts = req.getAllParts();
        Vector reqv = new Vector();
        Vector rootMacros = new Vector();
        
        // referenced projects are located under src/
        IPath src = new Path("src/");
        
        for (int i = 0; i < parts.length; i++) {
          if ( parts[i].isBuild() ) {
            reqv.add(src.append( new Path(parts[i].getLocation()) ));
            rootMacros.add( parts[i].getRootMacro() );
          }
        }
        
        requiredProjects = (IPath[]) reqv.toArray(new IPath[0]);
        requiredRootMacros = (String[]) rootMacros.toArray( new String[0] );
      }
      
      //  Analyze the OS Variants
      Supports supports = sm.getSupports();
      if (supports != null) {
        supportedVariants = supports.getSupportedVariants();
      }
           
      
      Contents contents = sm.getContents();
      if (contents != null) {
        Component[] components = contents.getAllComponents();
        componentList = new Vector[components.length];
        
        for (int i = 0; i < components.length; i++) {
          // each component maps to only a list of base paths.  The variant associated with
          // this parent component is contained within the location string, and not the
          // parent component itself.          
          Vector entries = componentList[i] = new Vector();
          
          Location[] locations = components[i].getAllLocations();
          for ( int x = 0; x < locations.length; x++ ) {
            String baseDir   = locations[x].getBaseDir();
            String[] baseVariants = expandVariants(baseDir);              
            String baseFile  = locations[x].getPath();
            for ( int j = 0; j < baseVariants.length; j++) {
              baseDir = baseVariants[j];
              entries.add( new BaseDirAndPath( baseDir, baseFile ) );
            }
            
          }          
        }
      }    
    } catch (IOException e) {
      throw new PackagesException( projectXml.toString() + " cannot be read.");  
    } catch (IllegalArgumentException e) {
      throw new PackagesException( projectXml.toString() + " is invalid or missing required entries.");
    }
  }

  /**
   * Expands {os}, {cpu}, {endian}, {x:endian} and {x|endian} once per supported variant. With CPU
   * arm and endian le, "{os}/{cpu}/{so.:endian}" gives "nto/arm/so.le". With an empty endian, it
   * gives "nto/arm/". Duplicates are dropped. With no variants, baseDir is returned unchanged.
   */
  private String[] expandVariants( String baseDir ) {       
    ArrayList list = new ArrayList();
    for(int i = 0; i< supportedVariants.length; i++) {
      String variant = supportedVariants[i];
      String endian = BuildConfig.getEndian(variant);
      String cpu    = BuildConfig.getCPU(variant);
      String res    = baseDir;

      res = res.replaceAll("\\{os\\}",     "nto");
      res = res.replaceAll("\\{cpu\\}",    cpu);
      res = res.replaceAll("\\{endian\\}", endian);

      // With no endian, {x:endian} vanishes and {x|endian} becomes x. Otherwise they become x plus
      // the endian, and the endian alone.
      if (endian.length() == 0) {
        res = res.replaceAll("\\{[^}:]*:endian\\}", "");
        res = res.replaceAll("\\{([^}|]*)\\|endian\\}", "$1");          
      } else {
        res = res.replaceAll("\\{([^}:]*):endian\\}", "$1"+endian);        
        res = res.replaceAll("\\{[^}|]*\\|endian\\}", endian);
      }    
      
      if( !list.contains( res ) )
      {
        list.add( res );
      }
    }  
    
    if( list.size() == 0 )
    {
      return new String[] { baseDir };
    }
    
    return (String[])list.toArray( new String[list.size()] ); 
  }
  
  /**
   * Non-standard-make projects that hold other project.xml files, or lack common.mk, keep only the
   * root files and the header directories. If the parent directory has common.mk, the root moves
   * up there first.
   */
  protected void buildFileList() throws PackagesException {  
    //Pull out the low hanging fruit for files guaranteed to be part of the project regardless of
    //the source found
    Vector fileList = new Vector();
    IPath[] files     = pkg.getFilesIn(projectRoot, true);
    // now considering any sub project.xml exlude all files in those
    // subdirectories as well.
    for (int i = 0; i < files.length; i++){
      // A project.xml other than this project's marks the project as a super project. Files
      // collected so far are discarded.
      if( standardMake || !files[i].lastSegment().equals("project.xml") || files[i].equals( projectXml ) ) 
      {
        fileList.add(files[i]);
      }
      else 
      {
        // THIS PROJECT HAS SUBPROJECTS - so only include files in root-dir and files in the header dirs
        superProject = true;
        fileList.clear();
        break;
      }
    }

    boolean commonMkPresent = pkg.isFilePresent( projectRoot.append("common.mk") );
    
    if( !standardMake && (superProject || !commonMkPresent) )
    {
      // this checks to see if there is a common.mk in the parent directory
      // of this apparent superproject, if yes then the project root
      // is moved up one level.
      superProject = commonMkPresent;
      IPath newRoot = projectRoot.removeLastSegments( 1 );
      if( pkg.isFilePresent( newRoot.append("common.mk") ) )
      {
        // E.g. root "src/foo/nto" without common.mk but with "src/foo/common.mk" becomes
        // "src/foo". getProjectPath and getVariantBaseDir then see the new root.
        projectRoot = newRoot;
      }
      files = pkg.getFilesIn( projectRoot, false );
      for( int i = 0; i < files.length; i++ )
      {
        fileList.add( files[i] );
      } 
      String headerDirs[] = new String[] { "public", "private", "include", "inc" };
      for( int h = 0; h < headerDirs.length; h++ )
      {
        IPath headers = projectRoot.append( headerDirs[h] );
        if ( pkg.isDirPresent( headers ) ) {
          files = pkg.getFilesIn( headers, true );
          for( int i = 0; i < files.length; i++ ) {
            fileList.add( files[i] );
          } 
        }
      }      
    }
            
    projectFiles = (IPath[]) fileList.toArray(new IPath[0]);
  }
  
  /**
   * Strips the root's segments, e.g. root "src/foo" maps "src/foo/nto/Makefile" to "nto/Makefile".
   * The file is expected to lie under projectRoot.
   */
  public IPath getProjectPath(IPath projectFile) {
    return projectFile.removeFirstSegments(projectRoot.segmentCount());    
  }
  
  /**********************************************************
   * Extracts the project contents form the Package.
   * 
   * @param location is the IPath of the location to extract the project to.
   * @throws IOException
   */
  public void extractProjectTo(IPath location) throws IOException {    
    for ( int i = 0; i < projectFiles.length; i++ ) {
      pkg.extractFile( projectFiles[i], getProjectPath(projectFiles[i]), location );   
    }    
  }
  
  /**********************************************************
   * Extracts the project contents form the Package.
   * 
   * @param location is the String name of the location to extract the project to.
   * @throws IOException
   */
  public void extractProjectTo(String location) throws IOException {
    extractProjectTo( new Path(location) ); 
  }
  
  /**********************************************************
   * Collects into results the output directories (PATHS), output
   * file names (FILES) or the full paths of the given file name
   * (COMBINED) of all components built for the given variant.
   * Duplicate entries are not added.
   * 
   * @param variant is the target
   * @param filename file name to match for COMBINED
   * @param results receives the collected entries
   * @param store kind of entries to collect
   */
  private void getOutput(String variant, String filename, Vector results, int store ) { 
    IPath pathPrefix = projectXml.removeFirstSegments( projectRoot.segmentCount() ).removeLastSegments( 1 );
    String endian = BuildConfig.getEndian( variant );
    String cpu    = BuildConfig.getCPU( variant );
    
    for ( int i = 0; i < componentList.length; i++) {
      Vector list = componentList[i];
      
      for ( Iterator itr = list.iterator(); itr.hasNext(); ) {
        BaseDirAndPath bdp = (BaseDirAndPath) itr.next();
        
        if( checkComponent( cpu, endian, bdp ) ) {
          switch ( store ) {
            case PATHS : {
              IPath path = pathPrefix.append( bdp.baseDir );
              if ( !results.contains( path ) ) {
                results.add( path );
              }
              break;
            }
            case FILES : {
              String file = bdp.path;  
              if ( !results.contains(file) ) {
                results.add(file);                
              }
              break;
            }
            // Only locations whose file name equals filename are kept. As the last case, it needs
            // no break.
            case COMBINED : {
              IPath path = pathPrefix.append( bdp.baseDir ).append( bdp.path );
              if( bdp.path.equals( filename ) && !results.contains( path ) ) 
              {
                // eliminates duplicate entries in case of partpage supporting multiple
                // endians for example
                results.add( path );
              }
            }
          }
        }
      }     
    }
  }
  
  /**
   * baseDir is split on . - / and \. Any token that names a CPU, endian or platform other than
   * this variant's rejects the component. Directories with no such token match every variant.
   */
  private boolean checkComponent( String cpu, String endian, BaseDirAndPath bdp ) {
    // if this component is not built for this variant, then skip it.
    String baseDir = bdp.baseDir;
    StringTokenizer st = new StringTokenizer( baseDir, ".-/\\" );
    while ( st.hasMoreTokens() ) {
      String s = st.nextToken();
      
      // reject if CPU and does not match
      if ( !s.equals( cpu ) && BuildConfig.isItCPU(s) ) {
        return false;
      }
      
      if ( !s.equals( endian ) && BuildConfig.isItEndian(s) ) {
        return false;
      }
      
      // Platform tokens are compared with CPU followed by endian, e.g. "armle".
      if( !s.equals( cpu + endian ) && BuildConfig.isItPlatform( s ) )
      {
        return false;
      }
    }     
    return true;    
  }
  
  /**
   * Each variant is collected separately and generalized, then merged in supportedVariants order.
   * The same generalized item coming from several variants appears once.
   */
  private void getOutputGeneric(String filename, Vector results, int store ) { 
    for ( int i = 0; i < supportedVariants.length; i++ ) {
      Vector variantItems = new Vector();
      getOutput(supportedVariants[i], filename, variantItems, store );
      variantItems = generalizeItems( variantItems );
      for ( Iterator j = variantItems.iterator(); j.hasNext(); ) {
        Object item = j.next();                  
        if ( !results.contains( item ) ) {
          results.add(item);
        }          
      }
    }
  }
  
  private Vector generalizeItems( Vector items )
  {
    for( ListIterator i = items.listIterator(); i.hasNext(); )
    {
      Object item = i.next();
      if( item instanceof IPath )
      {
        item = new Path( generalizePath( item.toString() ) );
      }
      else if( item instanceof String )
      {
        item = generalizePath( (String)item );
      }
      i.set( item );
    }
    return items;
  }
  
  /**
   * Per segment, an OS name becomes $(OS) and a CPU name becomes $(CPU). Otherwise the first
   * endian token inside the segment becomes $(ENDIAN). With nto an OS, arm a CPU and le an endian,
   * "nto/arm/so.le" gives "$(OS)/$(CPU)/so.$(ENDIAN)".
   */
  private String generalizePath( String pathToGeneralize )
  {
    IPath path = new Path( pathToGeneralize );
    // The device is kept. A trailing separator is restored after the loop.
    IPath result = new Path( path.getDevice(), "" );
    for( int i = 0; i<path.segmentCount(); i++ )
    {
      String segment = path.segment(i);
      if( MakeInfo.isOS( segment ) )
      {
        segment = "$(OS)";
      }
      else if( MakeInfo.isCPU( segment ) )
      {
        segment = "$(CPU)";
      }
      else
      {
        int nPos = 0;
        int nEnd = 0;
        for( StringTokenizer st = new StringTokenizer( segment, "-_." ); st.hasMoreTokens(); )
        {
          String s = st.nextToken();
          // The search starts after the previous token, so a repeated substring is found at the
          // position of the current token.
          nPos = segment.indexOf( s, nEnd );
          nEnd = nPos+s.length();
          if( MakeInfo.isEndian(s) )
          {
            segment = segment.substring( 0, nPos )+"$(ENDIAN)"+segment.substring( nEnd );
            break;
          }
        }
      }
      result = result.append( segment );
    }
    if( path.hasTrailingSeparator() )
    {
      result = result.addTrailingSeparator();
    }
    return result.toString();
  }
  
  /**
   * Returns the first match, or an empty path when no component builds filename for this variant.
   */
  public IPath getOutputDir(String variant, String filename) {  
    Vector results = new Vector();
    getOutput(variant, filename, results, COMBINED );
    
    for ( Iterator itr = results.iterator(); itr.hasNext(); )
    {
      return (IPath) itr.next();
    }
    return new Path("");
  }
  
  public IPath getOutputDirGeneric( String filename ) {  
    Vector results = new Vector();
    getOutputGeneric( filename, results, COMBINED );
    
    for ( Iterator itr = results.iterator(); itr.hasNext(); )
    {
      return (IPath) itr.next();
    }
    return new Path("");
  }
  
  public IPath[] getOutputDirs(String variant) {  
    Vector results = new Vector();
    getOutput(variant, "", results, PATHS );
    
    return (IPath[]) results.toArray( new IPath[0] );
  }
  
  public IPath[] getOutputDirsGeneric() {  
    Vector results = new Vector();
    getOutputGeneric("", results, PATHS );
    
    return (IPath[]) results.toArray( new IPath[0] );
  }
  
  public String[] getOutputFiles(String variant) {  
    Vector results = new Vector();
    getOutput(variant, "", results, FILES );
    
    return (String[]) results.toArray( new String[0] );
  }

  public String[] getOutputFilesGeneric() {  
    Vector results = new Vector();
    getOutputGeneric("", results, FILES );
    
    return (String[]) results.toArray( new String[0] );
  }
  
  /**********************************************************
   * Returns the project name.
   * @return name of the contained project.
   */
  public String getProjectName() { return projectName; }  
  
  /**********************************************************
   * Returns the long description for the project.
   * @return  long description of the project.
   */
  public String getLongDesc() { return longDesc; }
  
  /**********************************************************
   * Returns the short description for the project.
   * @return  short description for the project.
   */
  public String getShortDesc() { return shortDesc; }
  
  /**********************************************************
   * Returns the package vendor as extracted from the project.xml.
   * @return  string describing the package vendor.
   */
  public String getVendor() { return vendor; }  
  
  /**********************************************************
   * Returns the variants supported by the project.xml.
   * @return  array of string representations of the supported variants.
   */  
  public String[] getSupportedVariants() { return supportedVariants; }
  
  /**********************************************************
   * Returns the required sub projects for this project as detailed
   * by the <requires> tag in the project.xml file.
   * 
   * @return array of IPath representing the required sub projects.
   */  
  public IPath[] getRequiredProjects() { return requiredProjects; }
  
  public String[] getRequiredRootMacros() { return requiredRootMacros; }  
  
  /**
   * "/" when the project file sits at the project root. Otherwise, the name of the directory
   * holding it.
   */
  public String getVariantBaseDir()
  {
    IPath projectXmlDir = projectXml.removeLastSegments(1);
    if( projectRoot.equals(  projectXmlDir ) )
    {
      return "/";
    }
    return projectXmlDir.lastSegment();
  }
  
  /**********************************************************
   * Returns true if this project can act as a parent project to 
   * another project.  This is determined while building the file
   * list from the project.xml files found below the project root and
   * the presence of common.mk.
   * 
   * @return true if this is a super project (with possible subprojects), false otherwise.
   */  
  public boolean isSuperProject() { return  superProject; }   
  
  public boolean isStandardMake() { return standardMake; }
}
