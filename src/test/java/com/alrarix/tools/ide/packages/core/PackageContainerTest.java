/*
 * Checks PackageContainer against zips built by TestPackages.zip. It covers reading the source.xml
 * header, refusing zips without a valid one, listing and reading entries, extracting a file under
 * a target directory, and finding project descriptors and a super project's sub-project. Each test
 * builds its own zip in a temporary folder, so the entries are exactly the name/text pairs passed,
 * in that order.
 */
package com.alrarix.tools.ide.packages.core;

import static com.alrarix.tools.ide.packages.core.TestPackages.SOURCE_XML;
import static com.alrarix.tools.ide.packages.core.TestPackages.module;
import static com.alrarix.tools.ide.packages.core.TestPackages.zip;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alrarix.tools.ide.packages.core.sourcepackage.SourcePackage;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PackageContainerTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * entries alternate between entry name and text. The zip goes to a fresh temporary file, and the
   * container is opened from its path.
   */
  private PackageContainer open( String... entries ) throws Exception {
    return new PackageContainer( zip( tmp.newFile(), entries ).getPath() );
  }

  @Test
  public void readsTheHeader() throws Exception {
    File file = zip( tmp.newFile(), "source.xml", SOURCE_XML );
    PackageContainer pkg = new PackageContainer( file.getPath() );
    assertEquals( "bsp-1", pkg.getPackageId() );
    assertEquals( SourcePackage.BSP_PACKAGE, pkg.getPackageType() );
    // The title " Board " is expected trimmed to "Board".
    assertEquals( "Board", pkg.getTitle() );
    assertEquals( "1.2", pkg.getRelease() );
    assertEquals( "onetwo\nthree", pkg.getDescription() );
    assertEquals( "Acme", pkg.getVendor() );
    assertEquals( "6.3", pkg.getTargetVersion() );
    // The text of qnxTargetCPU gives the CPU, and its variant attribute gives the endian.
    assertEquals( "arm", pkg.getTargetCpu() );
    assertEquals( "le", pkg.getTargetCPUVariant() );
    assertEquals( file.getPath(), pkg.getFilename() );
  }

  @Test
  public void refusesAZipWithoutOrWithABadSourceXml() throws Exception {
    // Three zips: one with no source.xml, one with unterminated XML, and one whose root is module
    // instead of sourcePackage. Each must fail when opened.
    String[][] zips = { { "src/a.c", "x" }, { "source.xml", "<sourcePackage>" }, { "source.xml", "<module/>" } };
    for ( int i = 0; i < zips.length; i++ ) {
      try {
        open( zips[i] );
        fail( "accepted " + zips[i][0] );
      } catch ( PackagesException e ) {
      }
    }
  }

  @Test
  public void looksIntoThePackage() throws Exception {
    PackageContainer pkg = open( "source.xml", SOURCE_XML, "src/a/Makefile", "all:", "src/a/b/Makefile", "b",
        "src/ab/x.c", "x" );
    // A non-recursive listing of src/a returns only its direct file.
    assertArrayEquals( new IPath[] { new Path( "src/a/Makefile" ) }, pkg.getFilesIn( new Path( "src/a" ), false ) );
    // A recursive listing adds src/a/b/Makefile, giving 2. src/ab/x.c stays out even though its
    // name begins with the text src/a.
    assertEquals( 2, pkg.getFilesIn( new Path( "src/a" ), true ).length );
    // getAllFiles matches by file name across the whole package, finding src/a/Makefile and
    // src/a/b/Makefile.
    assertEquals( 2, pkg.getAllFiles( "Makefile" ).length );
    assertTrue( pkg.isFilePresent( new Path( "src/a/b/Makefile" ) ) );
    // src/a/b exists only as a prefix of entries, so it counts as a directory and not a file.
    assertFalse( pkg.isFilePresent( new Path( "src/a/b" ) ) );
    assertTrue( pkg.isDirPresent( new Path( "src/a/b" ) ) );
    assertFalse( pkg.isDirPresent( new Path( "src/c" ) ) );
    assertEquals( "all:", new String( pkg.getInputStream( new Path( "src/a/Makefile" ) ).readAllBytes() ) );
    try {
      // A path with no entry raises IOException.
      pkg.getInputStream( new Path( "src/none" ) );
      fail();
    } catch ( IOException e ) {
    }
  }

  @Test
  public void extractsAFileAndRefusesOneOutsideTheTarget() throws Exception {
    PackageContainer pkg = open( "source.xml", SOURCE_XML, "src/a/b.c", "int b;" );
    // target is out/in, so ../evil would land in out/evil, and the catch checks that out/evil was
    // never created.
    File target = tmp.newFolder( "out", "in" );
    pkg.extractFile( new Path( "src/a/b.c" ), new Path( "x/b.c" ), new Path( target.getPath() ) );
    assertEquals( "int b;", Files.readString( new File( target, "x/b.c" ).toPath() ) );
    try {
      // The destination climbs out of target, so extraction must throw IOException before writing
      // anything.
      pkg.extractFile( new Path( "src/a/b.c" ), new Path( "../evil/b.c" ), new Path( target.getPath() ) );
      fail();
    } catch ( IOException e ) {
      assertFalse( new File( target.getParentFile(), "evil" ).exists() );
    }
  }

  @Test
  public void findsTheProjects() throws Exception {
    // src/a holds both module.tmpl and project.xml, src/b only module.tmpl, and src/c an
    // unterminated project.xml.
    PackageContainer pkg = open( "source.xml", SOURCE_XML,
        "src/a/module.tmpl", module( "a-tmpl", "", "" ),
        "src/a/project.xml", module( "a", "", "" ),
        "src/b/module.tmpl", module( "b", "", "" ),
        "src/c/project.xml", "<module>" );
    // For a directory, project.xml is taken over module.tmpl. Naming module.tmpl itself reads that
    // file instead.
    assertEquals( "a", pkg.getProject( new Path( "src/a" ) ).getProjectName() );
    assertEquals( "a-tmpl", pkg.getProject( new Path( "src/a/module.tmpl" ) ).getProjectName() );
    // A descriptor that doesn't parse and a directory without a descriptor both give null.
    assertNull( pkg.getProject( new Path( "src/c" ) ) );
    assertNull( pkg.getProject( new Path( "src/none" ) ) );

    pkg = open( "source.xml", SOURCE_XML,
        "src/a/module.tmpl", module( "a-tmpl", "", "" ),
        "src/a/project.xml", module( "a", "", "" ),
        "src/b/module.tmpl", module( "b", "", "" ) );
    // With src/c left out, getProjects(null) gives one project per directory: a through its
    // project.xml and b through its module.tmpl.
    ProjectContainer[] projects = pkg.getProjects( null );
    assertEquals( 2, projects.length );
    assertEquals( "a", projects[0].getProjectName() );
    assertEquals( "b", projects[1].getProjectName() );
  }

  @Test
  public void findsTheSubProjectOfASuperProject() throws Exception {
    PackageContainer pkg = open( "source.xml", SOURCE_XML,
        "src/foo/project.xml", module( "foo", "", "" ),
        "src/foo/common.mk", "",
        "src/foo/nto/project.xml", module( "foo-nto", "", "" ),
        "src/bar/project.xml", module( "bar", "", "" ),
        "src/bar/common.mk", "" );
    // foo has common.mk and a nested nto/project.xml, and it reports itself a super project.
    ProjectContainer superProject = pkg.getProject( new Path( "src/foo" ) );
    assertTrue( superProject.isSuperProject() );
    assertEquals( "foo-nto", pkg.getSubProject( null, superProject ).getProjectName() );
    // bar has common.mk but no nested descriptor, so no sub-project is found.
    assertNull( pkg.getSubProject( null, pkg.getProject( new Path( "src/bar" ) ) ) );
  }
}
