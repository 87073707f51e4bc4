/*
 * Checks how SourceModule and SourcePackage read their XML descriptors, either from a file path or
 * from a stream. Descriptors come from TestPackages.module and SOURCE_XML. They are written to
 * temporary files or wrapped in UTF-8 streams, and the parsed getters are compared with the values
 * put in. A wrong root element, malformed XML or a missing file must raise PackagesException.
 */
package com.alrarix.tools.ide.packages.core;

import static com.alrarix.tools.ide.packages.core.TestPackages.SOURCE_XML;
import static com.alrarix.tools.ide.packages.core.TestPackages.module;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alrarix.tools.ide.packages.core.module.Component;
import com.alrarix.tools.ide.packages.core.module.Description;
import com.alrarix.tools.ide.packages.core.module.Location;
import com.alrarix.tools.ide.packages.core.module.Part;
import com.alrarix.tools.ide.packages.core.module.Source;
import com.alrarix.tools.ide.packages.core.module.SourceModule;
import com.alrarix.tools.ide.packages.core.sourcepackage.SourcePackage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DescriptorTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Writes xml to a fresh file in the rule's folder, which is removed after each test, and returns
   * its path for the path-taking constructors.
   */
  private String write( String xml ) throws Exception {
    File file = tmp.newFile();
    Files.writeString( file.toPath(), xml );
    return file.getPath();
  }

  private static ByteArrayInputStream stream( String xml ) {
    return new ByteArrayInputStream( xml.getBytes( StandardCharsets.UTF_8 ) );
  }

  @Test
  public void readsAModule() throws Exception {
    // The module carries two source locations, one library part and one header part, a component
    // with a location, another nested in a package element, and sh with le support.
    SourceModule sm = new SourceModule( write( module( "devc", "stdmake='true'",
        "<classification>Driver</classification><source><generates/><location type='local'>a</location>"
        + "<location type='CVS'> cvs/devc </location></source>"
        + "<requires><part type='library' location='lib/c'/><part type='header'/></requires>"
        + "<contents><component id='x'><location>x.so</location></component>"
        + "<package><component id='y'/></package></contents>"
        + "<supports><availability><cpu isa='sh'><byteOrder>le</byteOrder></cpu></availability></supports>" ) ) );
    assertEquals( SourceModule.DRIVER_MODULE, sm.getModuleType() );
    assertEquals( "devc", sm.getModuleName() );
    assertTrue( sm.isStandardMake() );
    Description d = sm.getDescription();
    assertArrayEquals( new String[] { "devc short", "devc long", "devc abstract", "Acme", "notes" },
        new String[] { d.getShortDescription(), d.getLongDescription(), d.getAbstract(), d.getVendor(), d.getNotes() } );
    Source source = sm.getSource();
    assertTrue( source.isAvaliable() );
    assertTrue( source.generatesParts() );
    assertEquals( 2, source.getLocations().length );
    // The CVS location's text has spaces around it, and the path is expected trimmed.
    assertEquals( "cvs/devc", source.getCVSLocation().getPath() );
    assertEquals( 2, sm.getRequires().getAllParts().length );
    Part[] libraries = sm.getRequires().getLibraryParts();
    assertEquals( 1, libraries.length );
    assertEquals( "lib/c", libraries[0].getLocation() );
    Component[] components = sm.getContents().getAllComponents();
    assertEquals( 2, components.length );
    // The component nested inside package still counts among all components, after the direct one.
    assertEquals( "y", components[1].getId() );
    Location[] locations = components[0].getAllLocations();
    assertEquals( "x.so", locations[0].getPath() );
    // cpu isa sh with byteOrder le yields the single variant "shle", the CPU name followed by its
    // endian.
    assertArrayEquals( new String[] { "shle" }, sm.getSupports().getSupportedVariants() );

    // A minimal BSP descriptor. source avaliable='false' with no generates child makes both flags
    // false. No supports element gives an empty array.
    sm = new SourceModule( stream( "<bsp><classification>BSP</classification><source avaliable='false'/></bsp>" ) );
    assertEquals( SourceModule.BSP_MODULE, sm.getModuleType() );
    assertFalse( sm.getSource().isAvaliable() );
    assertFalse( sm.getSource().generatesParts() );
    assertEquals( 0, sm.getSupports().getSupportedVariants().length );
  }

  @Test
  public void refusesWhatIsNoModule() throws Exception {
    // A wrong root element, unterminated XML and a path to a file that doesn't exist must each be
    // refused with PackagesException.
    String[] files = { write( "<sourcePackage/>" ), write( "<module>" ), new File( tmp.getRoot(), "none" ).getPath() };
    for ( int i = 0; i < files.length; i++ ) {
      try {
        new SourceModule( files[i] );
        fail( files[i] );
      } catch ( PackagesException e ) {
      }
    }
  }

  @Test
  public void readsAPackage() throws Exception {
    SourcePackage sp = new SourcePackage( write( SOURCE_XML ) );
    assertEquals( SourcePackage.BSP_PACKAGE, sp.getPackageType() );
    assertEquals( "bsp-1", sp.getPackageID() );
    // SOURCE_XML's description "one\ntwo\n\nthree" is expected back as "onetwo\nthree": a single
    // break is dropped and the blank line becomes one break.
    assertEquals( "onetwo\nthree", sp.getDescription() );
    assertEquals( "startup-bd", sp.getStartup() );
    assertEquals( "ipl-bd", sp.getIpl() );
    sp = new SourcePackage( stream( "<sourcePackage type='SourceOnly'><title>t</title></sourcePackage>" ) );
    assertEquals( SourcePackage.SOURCEONLY_PACKAGE, sp.getPackageType() );
    assertEquals( "t", sp.getTitle() );
    // A package with no qnxTargetCPU element gives an empty CPU variant, not null.
    assertEquals( "", sp.getTargetCPUVariant() );
    try {
      // The root must be sourcePackage, so a module root is refused.
      new SourcePackage( stream( "<module/>" ) );
      fail();
    } catch ( PackagesException e ) {
    }
  }
}
