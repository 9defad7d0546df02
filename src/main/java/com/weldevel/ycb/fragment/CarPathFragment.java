/*
 * Declares an empty support-library fragment with no view or behaviour.
 */
package com.weldevel.ycb.fragment;

import android.support.v4.app.Fragment;

public class CarPathFragment extends Fragment {
}
