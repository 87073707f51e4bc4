/*
 * Checks how ProjectContainer reads one module descriptor inside a package zip. It covers the
 * description, required parts, supported platforms, the files that make up the project,
 * extraction, and output paths built from basedir templates. The project helper zips the caller's
 * entries, then source.xml, then the descriptor, and opens the descriptor at its path. Each test
 * therefore controls which neighbouring files exist, and those files decide the super-project and
 * project-root behaviour checked here.
 */
package com.alrarix.tools.ide.packages.core;

import static com.alrarix.tools.ide.packages.core.TestPackages.SOURCE_XML;
import static com.alrarix.tools.ide.packages.core.TestPackages.module;
import static com.alrarix.tools.ide.packages.core.TestPackages.zip;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alrarix.tools.ide.qde.core.BuildConfig;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProjectContainerTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * libfoo supports mips under linux and, under nto, arm with le and be, plus x86. It requires
   * bar, marked build with a root macro, and baz, marked neither. Its one component has two
   * locations whose basedir templates use {os}, {cpu}, {.:endian} and {o|endian}.
   */
  static final String LIBFOO = module( "libfoo", "",
      "<supports><availability><os name='linux'><cpu isa='mips'/></os><os name='nto'>"
      + "<cpu isa='arm'><byteOrder>le</byteOrder><byteOrder>be</byteOrder></cpu><cpu isa='x86'/></os>"
      + "</availability></supports>"
      + "<requires><part build='true' location='lib/bar' rootMacro='BAR_ROOT'/><part location='lib/baz'/></requires>"
      + "<contents><component id='so'><location basedir='{os}/{cpu}/so{.:endian}'>libfoo.so</location>"
      + "<location basedir='{os}/{cpu}/{o|endian}/'>foo.o</location></component></contents>" );

  private ProjectContainer project( String xml, String descriptor, String... entries ) throws Exception {
    // Copies entries into a longer array with four free slots for source.xml and the descriptor,
    // so the caller's files come first in the zip.
    String[] all = Arrays.copyOf( entries, entries.length + 4 );
    all[entries.length] = "source.xml";
    all[entries.length + 1] = SOURCE_XML;
    all[entries.length + 2] = xml;
    all[entries.length + 3] = descriptor;
    PackageContainer pkg = new PackageContainer( zip( tmp.newFile(), all ).getPath() );
    return new ProjectContainer( new Path( xml ), pkg );
  }

  private static Set<String> strings( Object[] items ) {
    Set<String> set = new HashSet<>();
    for ( Object item : items ) set.add( item.toString() );
    return set;
  }

  @Test
  public void readsTheDetails() throws Exception {
    ProjectContainer p = project( "src/lib/foo/project.xml", LIBFOO, "src/lib/foo/common.mk", "" );
    assertEquals( "libfoo", p.getProjectName() );
    assertEquals( "libfoo short", p.getShortDesc() );
    // The long description is expected to be the abstract text, trimmed of the spaces inside its
    // CDATA, not the long element.
    assertEquals( "libfoo abstract", p.getLongDesc() );
    assertEquals( "Acme", p.getVendor() );
    // Only the part with build='true' becomes a required project, placed under src/, and only it
    // contributes its root macro.
    assertArrayEquals( new IPath[] { new Path( "src/lib/bar" ) }, p.getRequiredProjects() );
    assertArrayEquals( new String[] { "BAR_ROOT" }, p.getRequiredRootMacros() );
    // Only nto variants appear: arm once per byteOrder, and x86 with none. The linux mips entry is
    // left out.
    assertArrayEquals( new String[] { "armle", "armbe", "x86" }, p.getSupportedVariants() );
    assertFalse( p.isStandardMake() );
    assertFalse( p.isSuperProject() );
    // With common.mk beside the descriptor, the project root is the descriptor's own directory and
    // the variant base dir is "/".
    assertEquals( "/", p.getVariantBaseDir() );
  }

  @Test
  public void supportsEveryPlatformForOsTargets() throws Exception {
    PackageContainer pkg = new PackageContainer( zip( tmp.newFile(), "source.xml", SOURCE_XML, "src/a/project.xml",
        module( "a", "", "<supports><availability ref='ostargets'/></supports>" ) ).getPath() );
    // availability ref='ostargets' yields every platform, in BuildConfig's order.
    assertArrayEquals( BuildConfig.getPlatforms(), pkg.getProject( new Path( "src/a" ) ).getSupportedVariants() );
  }

  @Test
  public void refusesADescriptorWithoutDescription() throws Exception {
    try {
      // The descriptor has a name but no description, and the error message must say invalid.
      project( "src/a/project.xml", "<module name='a'/>" );
      fail();
    } catch ( PackagesException e ) {
      assertTrue( e.getMessage(), e.getMessage().contains( "invalid" ) );
    }
  }

  @Test
  public void listsAndExtractsTheFiles() throws Exception {
    // Path/text pairs: a root common.mk and source file, a public header dir, a test dir, a
    // Makefile under nto/arm and a nested descriptor in nto.
    String[] tree = { "src/lib/foo/common.mk", "", "src/lib/foo/foo.c", "", "src/lib/foo/public/foo.h", "",
        "src/lib/foo/test/t.c", "", "src/lib/foo/nto/arm/Makefile", "", "src/lib/foo/nto/project.xml",
        module( "foo-nto", "", "" ) };
    // A super project keeps its root files and header dirs.
    ProjectContainer p = project( "src/lib/foo/project.xml", LIBFOO, tree );
    assertTrue( p.isSuperProject() );
    // Expected are the root files and public/foo.h. test/t.c and the nto subtree, which has its
    // own descriptor, are left out.
    assertEquals( strings( new String[] { "src/lib/foo/common.mk", "src/lib/foo/foo.c", "src/lib/foo/public/foo.h",
        "src/lib/foo/project.xml" } ), strings( p.getProjectFiles() ) );
    // The same in standard make keeps everything.
    p = project( "src/lib/foo/project.xml", module( "foo", "stdmake='true'", "" ), tree );
    assertFalse( p.isSuperProject() );
    // The six tree files plus the project's own project.xml make 7.
    assertEquals( 7, p.getProjectFiles().length );
    // A project without common.mk moves its root up to the parent that holds one.
    p = project( "src/lib/foo/nto/project.xml", module( "foo-nto", "", "" ), Arrays.copyOf( tree, 10 ) );
    // nto has no common.mk, so the root moves up to src/lib/foo, and the variant base dir becomes
    // nto, relative to that root.
    assertEquals( "nto", p.getVariantBaseDir() );
    // The parent's root files and header are kept, test is still excluded, and nto/arm/Makefile
    // now belongs to the project.
    assertEquals( strings( new String[] { "src/lib/foo/common.mk", "src/lib/foo/foo.c", "src/lib/foo/public/foo.h",
        "src/lib/foo/nto/arm/Makefile", "src/lib/foo/nto/project.xml" } ), strings( p.getProjectFiles() ) );
    File out = tmp.newFolder();
    // Files are written relative to the moved root, so they keep their nto/ and public/ prefixes,
    // and nothing from test is written.
    p.extractProjectTo( out.getPath() );
    assertTrue( new File( out, "nto/arm/Makefile" ).isFile() );
    assertTrue( new File( out, "public/foo.h" ).isFile() );
    assertFalse( new File( out, "test" ).exists() );
  }

  @Test
  public void tellsWhereTheOutputGoes() throws Exception {
    ProjectContainer p = project( "src/lib/foo/project.xml", LIBFOO, "src/lib/foo/common.mk", "" );
    // For armle, {os}/{cpu} gives nto/arm and {.:endian} gives .le, so the dir is so.le, and the
    // component's file name is appended.
    assertEquals( new Path( "nto/arm/so.le/libfoo.so" ), p.getOutputDir( "armle", "libfoo.so" ) );
    // A file name that no location lists gives an empty path.
    assertEquals( new Path( "" ), p.getOutputDir( "armle", "none.so" ) );
    // For armbe, {.:endian} gives .be and {o|endian} gives be, and the second basedir's trailing
    // slash doesn't appear.
    assertEquals( strings( new String[] { "nto/arm/so.be", "nto/arm/be" } ), strings( p.getOutputDirs( "armbe" ) ) );
    // x86 has no endian, so {.:endian} vanishes along with its dot, and {o|endian} falls back to
    // o.
    assertEquals( strings( new String[] { "nto/x86/so", "nto/x86/o" } ), strings( p.getOutputDirs( "x86" ) ) );
    // The output files are the locations' file names, in descriptor order.
    assertArrayEquals( new String[] { "libfoo.so", "foo.o" }, p.getOutputFiles( "x86" ) );

    // The generic form puts the make variables $(OS), $(CPU) and $(ENDIAN) in place of the values.
    assertEquals( new Path( "$(OS)/$(CPU)/so.$(ENDIAN)/libfoo.so" ), p.getOutputDirGeneric( "libfoo.so" ) );
    // The generic dirs list both the with-endian and the without-endian shape of each of the two
    // templates, four in all.
    assertEquals( strings( new String[] { "$(OS)/$(CPU)/so.$(ENDIAN)", "$(OS)/$(CPU)/$(ENDIAN)", "$(OS)/$(CPU)/so",
        "$(OS)/$(CPU)/o" } ), strings( p.getOutputDirsGeneric() ) );
    assertArrayEquals( new String[] { "libfoo.so", "foo.o" }, p.getOutputFilesGeneric() );
  }
}
