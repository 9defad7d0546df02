/*
 * Declares an empty plain class with no members or superclass.
 */
package com.weldevel.ycb.fragment;

public class DriveInfoDetail20141106Fragment {
}
