/*
 * Runs the plug-in inside a real OSGi framework so that workspace calls and the plug-in's log
 * work. startHost boots the framework once for the class, with a temporary workspace, and keeps
 * the plug-in's bundle. Each test loads classes through that bundle and calls them by reflection,
 * so the calls reach the bundle's classes and its started activator. The test class path's own
 * PackagesPlugin would keep a null instance and log nothing. stopHost shuts the framework down,
 * and both tests read the workspace's .metadata/.log to see what was logged.
 */
package com.alrarix.tools.ide.packages.core;

import static com.alrarix.tools.ide.packages.core.TestPackages.SOURCE_XML;
import static com.alrarix.tools.ide.packages.core.TestPackages.zip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Boots Equinox with the bundles of target/configuration/config.ini, the plug-in's jar as built
 * among them, and calls the plug-in through the classes of its bundle.
 */
public class HostedPluginIT {
  @ClassRule public static TemporaryFolder tmp = new TemporaryFolder();

  private static File workspace;
  private static Bundle plugin;

  @BeforeClass
  public static void startHost() throws Exception {
    Properties config = new Properties();
    try ( InputStream in = new FileInputStream( "target/configuration/config.ini" ) ) {
      config.load( in );
    }
    Map<String, String> properties = new HashMap<>();
    // Copies config.ini into the launch properties. The puts that follow override it, so bundles
    // come from target/plugins and the configuration and instance areas sit in the temporary
    // folder.
    for ( String key : config.stringPropertyNames() ) properties.put( key, config.getProperty( key ) );
    workspace = tmp.newFolder( "workspace" );
    properties.put( "osgi.syspath", new File( "target/plugins" ).getAbsolutePath() );
    properties.put( "osgi.configuration.area", tmp.newFolder( "configuration" ).getPath() );
    // The instance area is the workspace: a project created without a location lands here, and the
    // log file is .metadata/.log under it.
    properties.put( "osgi.instance.area", workspace.getPath() );
    // Keeps the Gogo shell, if it is among the bundles, from waiting for console input.
    properties.put( "gosh.args", "--nointeractive" );
    EclipseStarter.setInitialProperties( properties );
    BundleContext context = EclipseStarter.startup( new String[0], null );
    for ( Bundle bundle : context.getBundles() ) {
      // If no bundle has the plug-in's symbolic name, plugin stays null and each test fails on its
      // first use.
      if ( bundle.getSymbolicName().equals( PackagesPlugin.PLUGIN_ID ) ) plugin = bundle;
    }
  }

  @AfterClass
  public static void stopHost() throws Exception {
    EclipseStarter.shutdown();
  }

  /** Calls the public method of that name and number of arguments on target, or on type for a static one. */
  private static Object call( Class<?> type, Object target, String name, Object... args ) throws Exception {
    // Without a target, the static methods of type are searched. The first public method with that
    // name and argument count wins, so overloads are told apart only by arity.
    for ( Method m : ( target == null ? type : target.getClass() ).getMethods() ) {
      if ( m.getName().equals( name ) && m.getParameterCount() == args.length ) return m.invoke( target, args );
    }
    throw new NoSuchMethodException( name );
  }

  private static File location( Object project ) throws Exception {
    assertTrue( (Boolean) call( null, project, "exists" ) );
    assertTrue( (Boolean) call( null, project, "isOpen" ) );
    // Requires the project to exist and be open, then turns its location IPath into a File.
    return (File) call( null, call( null, project, "getLocation" ), "toFile" );
  }

  @Test
  public void createsProjectsInTheWorkspace() throws Exception {
    assertEquals( Bundle.ACTIVE, plugin.getState() );
    Class<?> creator = plugin.loadClass( ProjectCreator.class.getName() );
    File base = tmp.newFolder( "sources" );
    // With a base path, the three-argument overload places the project at base/imported.
    Object project = call( creator, null, "createEclipseProject", "imported", null, base.getPath() );
    assertEquals( new File( base, "imported" ).getCanonicalFile(), location( project ).getCanonicalFile() );

    // The two-argument overload puts the same name in the workspace's own imported folder.
    project = call( creator, null, "createEclipseProject", "imported", null );
    assertEquals( new File( workspace, "imported" ).getCanonicalFile(), location( project ).getCanonicalFile() );

    // A location that holds a plain file cannot take a project.
    tmp.newFile( "taken" );
    // The plain file "taken" sits where the project folder would go. Creation therefore yields
    // null, and the error reaches the log through the started activator.
    assertNull( call( creator, null, "createEclipseProject", "taken", null, tmp.getRoot().getPath() ) );
    String log = Files.readString( new File( workspace, ".metadata/.log" ).toPath() );
    assertTrue( log, log.contains( "existing file of wrong type exists" ) );
  }

  @Test
  public void logsAProjectThatFailsToParse() throws Exception {
    // The nested project.xml has a name but no description, so getProject returns null and logs
    // the path with the message checked below.
    File zip = zip( tmp.newFile(), "source.xml", SOURCE_XML, "src/broken/project.xml", "<module name='broken'/>" );
    Object pkg = plugin.loadClass( PackageContainer.class.getName() ).getConstructor( String.class )
        .newInstance( zip.getPath() );
    // Path is loaded through the bundle so that the argument's class is the one that getProject's
    // parameter type expects.
    Object dir = plugin.loadClass( "org.eclipse.core.runtime.Path" ).getConstructor( String.class )
        .newInstance( "src/broken" );
    assertNull( call( null, pkg, "getProject", dir ) );
    String log = Files.readString( new File( workspace, ".metadata/.log" ).toPath() );
    assertTrue( log, log.contains( "src/broken/project.xml is invalid or missing required entries." ) );
  }
}
