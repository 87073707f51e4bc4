package com.alrarix.tools.ide.packages.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Builds the source packages and descriptors that the tests read.
 */
final class TestPackages {

  static final String SOURCE_XML = "<sourcePackage id='bsp-1' type='BSP'><title> Board </title>"
      + "<release>1.2</release><description>one\ntwo\n\nthree</description><vendor>Acme</vendor>"
      + "<qnxTargetVersion>6.3</qnxTargetVersion><qnxTargetCPU variant='le'>arm</qnxTargetCPU>"
      + "<startup>startup-bd</startup><ipl>ipl-bd</ipl></sourcePackage>";

  /** A module descriptor with a description and the given further elements. */
  static String module( String name, String attributes, String body ) {
    return "<module name='" + name + "' " + attributes + "><description><short>" + name + " short</short>"
        + "<long>" + name + " long</long><abstract><![CDATA[ " + name + " abstract ]]></abstract>"
        + "<vendor>Acme</vendor><notes><![CDATA[notes]]></notes></description>" + body + "</module>";
  }

  /** A zip of the given entry names and texts, in that order. */
  static File zip( File file, String... namesAndTexts ) throws IOException {
    try ( ZipOutputStream out = new ZipOutputStream( new FileOutputStream( file ) ) ) {
      for ( int i = 0; i < namesAndTexts.length; i += 2 ) {
        out.putNextEntry( new ZipEntry( namesAndTexts[i] ) );
        out.write( namesAndTexts[i + 1].getBytes( StandardCharsets.UTF_8 ) );
      }
    }
    return file;
  }

  private TestPackages() {
  }
}
