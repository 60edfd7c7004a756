package com.evvovan.installed;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    /**
     * Prefixed with APPLICATION_ID, not with this class's Java package name.
     */
    public static final String C2D_MESSAGE = "com.evvovan.dth2.permission.C2D_MESSAGE";
  }
}
