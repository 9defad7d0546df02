/*
 * Tab activities run through the real framework here, with the per-tab bookkeeping held in Local's
 * shadow state. Local keeps one ActivityController per tab id, a set of the ids whose activity is
 * resumed, and the current id. startActivity is the only method that changes these, moving
 * activities through pause, stop, destroy, create and resume. The getters only read that state,
 * and before the first startActivity they report nothing current.
 */
package com.weldevel.ycb;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TabWidget;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowTabActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.ForType;

/**
 * Host setting (robolectric.properties names these shadows). Robolectric's own shadows of
 * TabActivity, TabHost and TabSpec swap the layout's TabHost for an empty one that never starts a
 * tab's activity; the shadows here let the framework's own classes run. The one host part is
 * Local: Robolectric cannot launch an embedded activity through ActivityThread, so
 * LocalActivityManager starts each one with Robolectric's activity controller, as the child of
 * the group, and hands its window to the TabHost.
 */
public final class RealTabs {
	private RealTabs() {
	}

	/** Robolectric's own ActivityGroup shadow; robolectric.properties need not name it. */
	@Implements(ActivityGroup.class)
	public static class Group extends ShadowActivityGroup {
	}

	/** Robolectric's shadowOf(tabActivity) still works; getTabHost is the framework's. */
	@Implements(TabActivity.class)
	public static class Tabs extends ShadowTabActivity {
		/**
		 * Robolectric injects the shadowed TabActivity here, so the reflector can call its own
		 * methods.
		 */
		@RealObject
		private TabActivity realTabs;

		@Implementation
		protected TabHost getTabHost() {
			// The @Direct method in the interface calls TabActivity's own implementation,
			// bypassing ShadowTabActivity's replacement, so the TabHost inflated from the layout
			// is returned.
			return reflector(Direct.class, realTabs).getTabHost();
		}

		@Implementation
		protected TabWidget getTabWidget() {
			return reflector(Direct.class, realTabs).getTabWidget();
		}

		@ForType(TabActivity.class)
		interface Direct {
			@org.robolectric.util.reflector.Direct
			TabHost getTabHost();

			@org.robolectric.util.reflector.Direct
			TabWidget getTabWidget();
		}
	}

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(LocalActivityManager.class)
	public static class Local {
		@RealObject
		private LocalActivityManager real;
		/**
		 * started maps a tab id to the controller of its activity; resumed holds the ids whose
		 * activity is resumed now, always a subset of started's keys.
		 */
		private final Map<String, ActivityController<? extends Activity>> started = new HashMap<>();
		private final Set<String> resumed = new HashSet<>();
		private String currentId;

		/** As the framework's: a running activity with the same intent is kept unless CLEAR_TOP. */
		@Implementation
		protected Window startActivity(String id, Intent intent) {
			// Switching to a different id pauses the current activity only if it is still resumed;
			// remove both tests and updates the set, so an activity is never paused twice.
			if (currentId != null && !currentId.equals(id) && resumed.remove(currentId)) {
				started.get(currentId).pause();
			}
			ActivityController<? extends Activity> c = started.get(id);
			// filterEquals compares action, data, type, class and categories but ignores extras,
			// so an intent differing only in extras reuses the running activity.
			if (c != null && c.get().getIntent().filterEquals(intent)
					&& (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0) {
				// add returns false when the id is already resumed, which keeps a repeated
				// startActivity for the current tab from resuming twice.
				if (resumed.add(id)) {
					c.resume();
				}
			} else {
				if (c != null) {
					if (resumed.remove(id)) {
						c.pause();
					}
					// A replaced activity is stopped and destroyed before its successor is built,
					// so the two never run together under one id.
					c.stop().destroy();
				}
				// mParent of the LocalActivityManager is the hosting group activity. Copying it
				// and the id into the child makes getParent and the embedded id behave as for a
				// framework-embedded activity.
				Activity parent = ReflectionHelpers.getField(real, "mParent");
				try {
					c = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
							.asSubclass(Activity.class), intent);
				} catch (ClassNotFoundException e) {
					throw new IllegalArgumentException(e);
				}
				ReflectionHelpers.setField(Activity.class, c.get(), "mParent", parent);
				ReflectionHelpers.setField(Activity.class, c.get(), "mEmbeddedID", id);
				// There is no saved state, so postCreate gets null; the order create, start,
				// postCreate, resume follows the activity lifecycle.
				c.create().start().postCreate(null).resume();
				started.put(id, c);
				resumed.add(id);
			}
			currentId = id;
			// The TabHost adds this window's decor view as the tab's content.
			return c.get().getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return currentId == null ? null : started.get(currentId).get();
		}

		@Implementation
		protected String getCurrentId() {
			return currentId;
		}

		@Implementation
		protected Activity getActivity(String id) {
			ActivityController<? extends Activity> c = started.get(id);
			return c == null ? null : c.get();
		}
	}
}
