/*
 * Answers whether one directory name is among the fixed OS, CPU or endian names, each by an exact,
 * case-sensitive list lookup.
 */
package com.alrarix.tools.ide.qde.core.internal;

import java.util.Arrays;
import java.util.List;

/**
 * Names of the directories of a recursive make tree: OS, CPU and endian levels.
 */
public class MakeInfo {
  private static final List OS     = Arrays.asList( new String[] { "nto", "qnx4", "linux", "win32", "solaris" } );
  /**
   * BuildConfig splits a platform such as "armle" by finding a prefix in this list and the rest in
   * ENDIAN.
   */
  private static final List CPU    = Arrays.asList( new String[] { "x86", "arm", "mips", "ppc", "sh" } );
  private static final List ENDIAN = Arrays.asList( new String[] { "le", "be" } );

  private MakeInfo() {
  }

  public static boolean isOS( String name ) { return OS.contains( name ); }

  public static boolean isCPU( String name ) { return CPU.contains( name ); }

  public static boolean isEndian( String name ) { return ENDIAN.contains( name ); }
}
