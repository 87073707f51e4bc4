package com.alrarix.tools.ide.packages.core;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * The plug-in's activator. Errors go to the plug-in's Eclipse log while the plug-in is started.
 */
public class PackagesPlugin extends Plugin {
  public static final String PLUGIN_ID = "com.alrarix.tools.ide.packages.core";

  private static PackagesPlugin plugin;   // the started instance, null outside the host

  public void start( BundleContext context ) throws Exception {
    super.start( context );
    plugin = this;
  }

  public void stop( BundleContext context ) throws Exception {
    plugin = null;
    super.stop( context );
  }

  /**
   * Writes an error status for e to the Eclipse log. Outside the host there is no log, and nothing
   * is written.
   */
  public static void log( Throwable e ) {
    if ( plugin != null ) {
      plugin.getLog().log( new Status( IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, e.getMessage(), e ) );
    }
  }
}
