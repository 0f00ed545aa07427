/*
 * Holds one permission name for this package as a string constant.
 */
package com.elririx.bbysen;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.elririx.bbysen.permission.C2D_MESSAGE";
  }
}
