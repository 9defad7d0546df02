/*
 * Permission name strings for map receiving and the location service, held as constants.
 */
package com.weldevel.ycb;

public final class Manifest {
  public static final class permission {
    public static final String MAPS_RECEIVE = "com.weldevel.ycb.permission.MAPS_RECEIVE";

    public static final String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";
  };
};
