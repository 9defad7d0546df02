/*
 * Checks that SaveConfigInfo keeps its saved values apart per login name, in Robolectric's
 * application context. Each name reads back only what was saved under it. The empty name is a
 * separate entry too.
 */
package com.weldevel.ycb.ycms.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

@RunWith(RobolectricTestRunner.class)
public class SaveConfigInfoTest {

	@Test
	public void eachLoginNameKeepsItsOwnCar() {
		Context context = RuntimeEnvironment.getApplication();
		SaveConfigInfo a = new SaveConfigInfo(context, "abtest");
		a.saveConfig("1001", "8800001001");
		a.saveCarNo("粤B12345");
		a.saveSelectedIndex(1);
		SaveConfigInfo b = new SaveConfigInfo(context, "zhangsan");
		b.saveTid("8800001003");
		b.saveCarNo("京A88888");

		// A fresh instance for the same name reads back a's values, so they persist beyond the
		// object that saved them.
		SaveConfigInfo a2 = new SaveConfigInfo(context, "abtest");
		assertEquals("8800001001", a2.getTid());
		assertEquals("粤B12345", a2.getCarNo());
		assertEquals(1, a2.getSelectedIndex());
		assertEquals("8800001003", b.getTid());
		assertEquals("京A88888", b.getCarNo());
		// nothing saved yet: the first car
		assertEquals(0, b.getSelectedIndex());
		// "" (nobody logged in) is a name of its own
		SaveConfigInfo none = new SaveConfigInfo(context, "");
		assertEquals("", none.getTid());
		none.saveTid("8800001002");
		// Saving under "" must leave abtest's terminal number untouched.
		assertEquals("8800001001", new SaveConfigInfo(context, "abtest").getTid());
	}
}
