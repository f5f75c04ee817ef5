package com.pritalia;

/**
 * This class holds the permission name used with the application id "com.pritalia.carrousel".
 */
public final class Manifest {
  public static final class permission {
    /**
     * The string begins with the application id, so it must change whenever the id does.
     */
    public static final String C2D_MESSAGE = "com.pritalia.carrousel.permission.C2D_MESSAGE";
  }
}
