/*
 * Runs one network request on its own thread and posts the response text to an Android Handler.
 * run() picks a path by type: a SOAP 1.1 call through ksoap2 with a header carrying a user ID and
 * an MD5 hex digest, a form-encoded HTTP POST, or an HTTP GET with a query string. Each path puts
 * the text under the "result" key of a Bundle and sends it with what set to whatSign. Set type,
 * timeout and whatSign before start() or doStart(), because run() reads them on the new thread.
 * The static copy() is a separate reflection helper that fills int fields from a JSONObject.
 */
package com.weldevel.ycb.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.SocketTimeoutException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParserException;

public class HttpThread extends Thread {
	private String namespace;
	private String method;
	private String endpoint;
	/**
	 * params and values are parallel arrays: values[i] is the value sent for the name params[i].
	 */
	private String[] params;
	private String[] values;
	private String[] resultskey;
	private Handler handler;
	/**
	 * Minutes, converted to milliseconds only by the SOAP path; the POST and GET paths use the
	 * client defaults.
	 */
	private int timeout=1;
	/**
	 * Read by run(): 0 selects SOAP, 1 selects POST, 2 selects GET, and any other value sends
	 * nothing.
	 */
	private int type=0;
	public static final int SUCCESS=0;
	public static final int PART_SUCCESS=0;
	/**
	 * Equals the type value that selects the POST path in run().
	 */
	public static final int HTTPTYPE=1;
	public static final int NO_LOGIN=0;
	public static final int NO_PRI=0;
	public static final int ERROR=0;
	/**
	 * Copied into Message.what so that one handler shared by several requests can tell their
	 * replies apart.
	 */
	private int whatSign;

	public HttpThread() {
	}

	/**
	 * Empty arrays make the parameter loops run zero times, so the request is sent with no
	 * arguments; resultskey stays null.
	 */
	public HttpThread(String namespace, String method, String endpoint,
			Handler handler) {
		this.namespace = namespace;
		this.method = method;
		this.endpoint = endpoint;
		this.handler = handler;
		this.params = new String[0];
		this.values = new String[0];
	}

	/**
	 * The POST and GET paths index values by the positions in params, so values must be at least
	 * as long as params; only the SOAP path checks that the lengths are equal.
	 */
	public HttpThread(String namespace, String method, String endpoint,
			Handler handler, String[] params, String[] valuse,
			String[] resultskey) {
		this.namespace = namespace;
		this.method = method;
		this.endpoint = endpoint;
		this.handler = handler;
		this.params = params;
		this.values = valuse;
		this.resultskey = resultskey;
	}

	/**
	 * Replaces the handler given to the constructor and then starts the thread; like any Thread,
	 * an instance can be started only once.
	 */
	public void doStart(Handler handler) {
		this.handler = handler;
		this.start();
	}

	@Override
	public void run() {
		super.run();
		try {
			switch (type) {
			case 0:
				getData();
				break;
			case 1:
				getHttpData();
				break;
			case 2:
				getHttpDataByGet();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putString("result", "");
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Lookup table indexed by a value from 0 to 15 to give one lowercase hex digit.
	 */
	private static final String[] strDigits = { "0", "1", "2", "3", "4", "5",
			"6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };

	// 转换字节为16进制字串
	private static String byteToArrayString(byte bByte) {
		// Java bytes are signed, so adding 256 maps -128..-1 onto 128..255; for example -1 becomes
		// 255, which gives "f" and "f", and 10 gives "0a".
		int iRet = bByte;
		if (iRet < 0) {
			iRet += 256;
		}
		int iD1 = iRet / 16;
		int iD2 = iRet % 16;
		return strDigits[iD1] + strDigits[iD2];
	}

	public void getData() {
		// Webservice调用方式

		System.out.println("webservice");
		// The SOAP action is the namespace followed directly by the method name, with no separator
		// added.
		String URL = namespace + method;
		SoapObject rpc = new SoapObject(namespace, method);
		// When the counts differ, no arguments are added, but the call still goes ahead.
		if (params.length == values.length) {
			for (int i = 0; i < params.length; i++) {
				rpc.addProperty(params[i], values[i]);
			}
		} else {
			System.out.println("参数与值个数不匹配");
		}

		Element[] header = new Element[1];
		header[0] = new Element().createElement(namespace, "Mysoapheader");
		Element myname = new Element().createElement(namespace, "UserID");
		myname.addChild(Node.TEXT, "AndroidUser");
		header[0].addChild(Node.ELEMENT, myname);

		String returnmd5 = "", md5string = "PASSWORD_PLACEHOLDER";

		try {
			// 获得md5加密对象，参数为需要加密的类型
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			StringBuffer sb = new StringBuffer();
			// getBytes uses the platform default charset; the 16-byte digest becomes 32 hex
			// characters through byteToArrayString.
			byte[] bt = md5.digest(md5string.getBytes());
			for (int i = 0; i < bt.length; i++) {
				sb.append(byteToArrayString(bt[i]));
			}
			returnmd5 = sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// If MD5 is unavailable, returnmd5 stays "" and the PassWord header element is sent
			// empty.
			e.printStackTrace();
		}
		Element mypassword = new Element().createElement(namespace, "PassWord");
		mypassword.addChild(Node.TEXT, returnmd5);
		header[0].addChild(Node.ELEMENT, mypassword);

		SoapSerializationEnvelope envelope;
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.bodyOut = rpc;
		// dotNet makes ksoap2 serialise arguments in the namespace-qualified form that .NET ASMX
		// services expect.
		envelope.dotNet = true;
		envelope.headerOut = header;
		envelope.setOutputSoapObject(rpc);

		// With the default timeout of 1, this is 1 * 60 * 1000 = 60000 ms.
		HttpTransportSE transports = new HttpTransportSE(endpoint, timeout * 60
				* 1000);

		// Failures are only logged, so execution always reaches the reply below, where a null
		// bodyIn is reported as "timeout".
		try {
			transports.call(URL, envelope);
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			Mylog.log(e + "\n\n");
		} catch (IOException e) {
			e.printStackTrace();
			Mylog.log(e + "\n\n");
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			Mylog.log(e + "\n\n");
		} catch (Exception e) {
			e.printStackTrace();
			Mylog.log(e + "\n\n");
		}

		String result = null;
		Log.e("http", "" + envelope.bodyIn);
		// If bodyIn holds something other than a SoapObject, this cast throws and run() replies
		// with an empty result.
		SoapObject sobj = (SoapObject) envelope.bodyIn;
		Message msg = handler.obtainMessage();
		Bundle bundle = new Bundle();
		if (sobj == null) {
			result = "timeout";
		} else
			for (int i = 0; i < sobj.getPropertyCount(); i++) {
				result = sobj.getProperty(i).toString();
			}
		bundle.putString("result", result);
		msg.setData(bundle);
		msg.what = whatSign;
		handler.sendMessage(msg);
	}

	public void getHttpData() {
		System.out.println("http");
		String result = null;
		HttpPost httpPost;

		// The URL is endpoint and method joined by a slash.
		httpPost = new HttpPost(endpoint + "/" + method);
		System.out.println(endpoint + "/" + method);
		List<NameValuePair> paramlist = new ArrayList<NameValuePair>();
		for (int i = 0; i < params.length; i++) {
			paramlist.add(new BasicNameValuePair(params[i], values[i]));
		}
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(paramlist, "UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpPost);
			System.out.println(1);
			System.out.println(httpResponse.getStatusLine().getStatusCode());
			// Only a 200 response is decoded into result; any other status is logged and later
			// turns into an empty result.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				// The body is decoded as gb2312 whatever charset the response declares.
				result = EntityUtils.toString(httpResponse.getEntity(),
						"gb2312");
				System.out.println(result);
			} else {
				Log.e("fuck",
						EntityUtils.toString(httpResponse.getEntity(),
								"gb2312"));
			}
			System.out.println(3);
		} catch (ClientProtocolException e) {
			Mylog.log(e + "\n\n");
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			Mylog.log(e + "\n\n");
			e.printStackTrace();
		} catch (IOException e) {
			Mylog.log(e + "\n\n");
			e.printStackTrace();
		}
		if (result != null) {
			// Keeps the text from the first '[' to the last ']' inclusive and drops carriage
			// returns; for example {"d":[1,2]} becomes [1,2]. A body with no '[' makes indexOf
			// return -1, substring throws, and run() replies with "".
			result = result.substring(result.indexOf("["),
					result.lastIndexOf("]") + 1).replace("\r", "");
		} else
			result = "";
		System.out.println(result);
		Message msg = handler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putString("result", result);
		msg.setData(bundle);
		msg.what = whatSign;
		handler.sendMessage(msg);
	}

	public void getHttpDataByGet() {
		String result = null;

		List<BasicNameValuePair> list = new LinkedList<BasicNameValuePair>();
		for (int i = 0; i < params.length; i++) {
			list.add(new BasicNameValuePair(params[i], values[i]));
		}
		
		// Builds name=value pairs joined by '&', URL-encoded in UTF-8; for example params
		// {"id","q"} with values {"7","a b"} gives id=7&q=a+b.
		String param = URLEncodedUtils.format(list, "UTF-8");

		String baseUrl = endpoint + "/" + method;
		// With no parameters, the URL still ends with a bare '?'.
		HttpGet getMethod = new HttpGet(baseUrl + "?" + param);

		HttpClient httpClient = new DefaultHttpClient();
		
		try {
			HttpResponse httpResponse = httpClient.execute(getMethod);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(httpResponse.getEntity(),
						"gb2312");
			}
		} catch (ClientProtocolException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		Message msg;

		// A non-200 status or a caught exception leaves result null, which is sent as "timeout".
		if (result == null)
			result = "timeout";

		System.out.println(result);
		msg = handler.obtainMessage();
		Bundle b1 = new Bundle();
		b1.putString("result", result);
		msg.setData(b1);
		msg.what = whatSign;
		handler.sendMessage(msg);
	}

	@SuppressWarnings("rawtypes")
	public static void copy(Object obj, JSONObject jo) {
		Class clazz = obj.getClass();
		Field[] field = clazz.getDeclaredFields();
		for (int i = 0; i < field.length; i++) {
			try {
				Class fc = field[i].getType();
				String type = fc.getName();
				if (type.equals("int")) {// TypeInt
					Method method = clazz.getMethod(
							"set" + field[i].getName(), int.class);
					method.invoke(obj,
							jo.getInt((field[i].getName())));
					clazz.getMethod("get" + field[i].getName());
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public int getTimeout() {
		return timeout;
	}

	/**
	 * Minutes; it affects only the SOAP path.
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getWhatSign() {
		return whatSign;
	}

	/**
	 * The value is placed in Message.what by every path except the empty reply sent from run()'s
	 * catch.
	 */
	public void setWhatSign(int whatSign) {
		this.whatSign = whatSign;
	}
}
