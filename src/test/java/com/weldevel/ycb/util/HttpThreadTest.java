/*
 * Checks that HttpThread delivers a SOAP reply's text to a Handler under the Bundle key "result".
 * Each test calls TestSupport.reset, builds a Handler on the main looper, starts the call with
 * doStart and then polls TestSupport.waitFor until the handler has stored a non-null result. Only
 * then is the text parsed as a JSON object and checked for ResultFlag 0.
 */
package com.weldevel.ycb.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.weldevel.ycb.TestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpThreadTest {
	/** A SOAP call goes to the server on this machine, and its reply text reaches the handler. */
	@Test
	public void soapCallReturnsTheServersTextToTheHandler() throws Exception {
		TestSupport.reset();
		// A one-element array, because the handler's code can only capture effectively final
		// locals; it writes slot 0 and the test thread reads it.
		final String[] result = new String[1];
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// getString gives null when the Bundle has no "result" key, so waitFor keeps
				// polling instead of passing early.
				result[0] = msg.getData().getString("result");
			}
		};
		// The parameter names and values are two parallel arrays: "UserName" pairs with "abtest"
		// and "Password" with "123456".
		new HttpThread("http://tempuri.org/", "Login",
				"http://www.vehicle-service.example/Service/MobileAPI.asmx", handler,
				new String[] { "UserName", "Password" }, new String[] { "abtest", "123456" }, null)
				.doStart(handler);
		TestSupport.waitFor(() -> result[0] != null);
		JSONObject reply = new JSONObject(result[0]);
		assertEquals(0, reply.getInt("ResultFlag"));
		// The login reply must carry the car bound to that account, so the plate text is looked
		// for inside ResultMsg.
		assertTrue(reply.getString("ResultMsg").contains("粤B12345"));
	}

	/** The four-argument constructor takes no parameters: its call still goes out and the reply comes back. */
	@Test
	public void callWithoutParametersReturnsTheServersReply() throws Exception {
		TestSupport.reset();
		final String[] result = new String[1];
		// The Callback's return value reports the message as handled only once a result was
		// stored.
		Handler handler = new Handler(Looper.getMainLooper(), msg -> (result[0] = msg.getData().getString("result")) != null);
		new HttpThread("http://tempuri.org/", "GetCarModelList",
				"http://www.vehicle-service.example/Service/MobileAPI.asmx", handler).doStart(handler);
		TestSupport.waitFor(() -> result[0] != null);
		assertEquals(0, new JSONObject(result[0]).getInt("ResultFlag"));
	}
}
