/*
 * Declares an empty class with no members or behavior.
 */
package com.weldevel.ycb.ycms;

public class PahListActivity {}
