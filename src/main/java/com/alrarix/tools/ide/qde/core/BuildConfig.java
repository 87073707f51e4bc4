package com.alrarix.tools.ide.qde.core;

import com.alrarix.tools.ide.qde.core.internal.MakeInfo;

import java.util.Arrays;

/**
 * The build platforms, each a CPU followed by its endian where it has one, e.g. "armle".
 */
public class BuildConfig {
  private static final String[] PLATFORMS = { "x86", "armle", "armbe", "mipsle", "mipsbe", "ppcbe", "shle" };

  private BuildConfig() {
  }

  public static String[] getPlatforms() { return PLATFORMS.clone(); }

  /**
   * Where the variant is a CPU followed by an endian, the index at which the endian starts;
   * otherwise the variant's length, so that the whole variant is the CPU.
   */
  private static int endianStart( String variant ) {
    for ( int i = 1; i < variant.length(); i++ ) {
      if ( MakeInfo.isCPU( variant.substring( 0, i ) ) && MakeInfo.isEndian( variant.substring( i ) ) ) {
        return i;
      }
    }
    return variant.length();
  }

  /**
   * "armle" gives "arm", "x86" gives "x86".
   */
  public static String getCPU( String variant ) { return variant.substring( 0, endianStart( variant ) ); }

  /**
   * "armle" gives "le", "x86" gives "".
   */
  public static String getEndian( String variant ) { return variant.substring( endianStart( variant ) ); }

  public static boolean isItCPU( String name ) { return MakeInfo.isCPU( name ); }

  public static boolean isItEndian( String name ) { return MakeInfo.isEndian( name ); }

  public static boolean isItPlatform( String name ) { return Arrays.asList( PLATFORMS ).contains( name ); }
}
