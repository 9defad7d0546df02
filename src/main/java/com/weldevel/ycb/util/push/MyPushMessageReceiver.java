/*
 * Handles push service callbacks. A successful bind stores the binding through Utils and sends the
 * push user ID and channel ID to the web service method SetAndroidToken through HttpThread. That
 * reply is handled by the handler field under message code 0. Each pass-through message is parsed
 * into a title and description bean and into a type bean. The type is broadcast when the isActive
 * flag in the lastlocation preferences is set, and a notification is then posted under a fixed ID,
 * so it replaces the previous one.
 */
package com.weldevel.ycb.util.push;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.weldevel.ycb.R;
import com.weldevel.ycb.TabHostActivity;
import com.weldevel.ycb.activity.MessageShowActivity;
import com.weldevel.ycb.util.HttpThread;
import com.weldevel.ycb.util.JsonUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

//百度推送消息接收器
public class MyPushMessageReceiver extends FrontiaPushMessageReceiver {
	/**
	 * These three, like not and contentView further down, are set afresh by each
	 * createNotification call and read by no other method.
	 */
	private NotificationManager notM;
	private PendingIntent pendingIntent;
	private Intent updateIntent;

    /**
     * 调用PushManager.startWork后，sdk将对push
     * server发起绑定请求，这个过程是异步的。绑定请求的结果通过onBind返回。
     * 如果您需要用单播推送，需要把这里获取的channel id和user id上传到应用server中，再
     * 调用server接口用channel id和user id给单个手机或者用户推送。
     * 
     * @param context
     *            BroadcastReceiver的执行Context
     * @param errorCode
     *            绑定接口返回值，0 - 成功
     * @param appid
     *            应用id。errorCode非0时为null
     * @param userId
     *            应用user id。errorCode非0时为null
     * @param channelId
     *            应用channel id。errorCode非0时为null
     * @param requestId
     *            向服务端发起的请求id。在追查问题时有用；
     */
	@Override
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {
		String responseString = "onBind errorCode=" + errorCode + " appid="
				+ appid + " userId=" + userId + " channelId=" + channelId
				+ " requestId=" + requestId;
		Log.d("onBind", responseString);

		// On a nonzero code nothing is stored or uploaded.
		if (errorCode == 0) {
			// 绑定成功
			// 这里获取到了百度推送用的Android
			// ，顺便保存了。bind成功后，调用pushcontrl方法获取tag时，会直接返回该数据
			Utils.setBind(context, true, userId, appid, channelId, requestId);
			
			//查看当前配置
			String SERVICE_NAMESPACE =
					context.getResources().getString(R.string.webservice_namespace);
			// The namespace comes from string resources while the URL is fixed.
			// TabHostActivity.user must already be set when the bind succeeds, since its user ID
			// is read for the upload.
			String SERVICE_URL = "http://www.service.example/Service/MobileAPI.asmx";
			//保存token
			setToken(SERVICE_NAMESPACE, SERVICE_URL, "" + TabHostActivity.user.getUserID(), userId, channelId);
		}
	}

	/**
	 * 设置手机识别码
	 * @param SERVICE_NAMESPACE
	 * @param SERVICE_URL
	 * @param UID
	 * @param UserID
	 * @param ChannelID
	 */
	public void setToken(String SERVICE_NAMESPACE, String SERVICE_URL,
			String UID, String UserID, String ChannelID) {
		String methodName = "SetAndroidToken"; //接口名称
		// keys and values are paired by index, so both arrays must keep the same order and length.
		String[] keys = { "UID", "UserID","ChannelID" };  // 参数名称
		String[] values = { "" + TabHostActivity.user.getUserID(), UserID, ChannelID }; // 参数值
		//当前进行请求的handle
		HttpThread webservice = new HttpThread(SERVICE_NAMESPACE, methodName, SERVICE_URL, handler,
				keys, values, null);
		// Code 0 is the case the handler below uses to read this reply as the SetAndroidToken
		// result.
		webservice.setWhatSign(0);
		webservice.doStart(handler);
		System.out.println("SetAndroidToken");
		System.out.println(UserID + "  " + ChannelID);
	}
	
	/**
     * 接收透传消息的函数。
     * 
     * @param context. 上下文
     * @param message. 推送的消息
     * @param customContentString. 自定义内容,为空或者json字符串
     */
    @Override
    public void onMessage(Context context, String message,
            String customContentString) {
        String messageString = "透传消息 message=\"" + message
                + "\" customContentString=" + customContentString;
        Log.d("onMessage", messageString);
        // These defaults are kept when message is null or empty, so the getters below still work:
        // type reads 0, and title and description read null.
        MessagePush mPush = new MessagePush();
        Custom_content mcc = new Custom_content();
        if (message!=null&&!message.equals("")){
        	// The type comes from the message text itself, which is converted into both beans.
        	mPush = JsonUtil.jsonToBean(message,
    			MessagePush.class);
        	mcc = JsonUtil
        		.jsonToBean(message, Custom_content.class);
        }
        int myvalue = mcc.getType();
        // The raw text is cached as received, even when null or empty.
        Utils.StringCache = message;
        //激活状态时发送广播
		SharedPreferences configPreferences = context
				.getSharedPreferences("lastlocation",
						Context.MODE_PRIVATE);
		// With no stored flag the default false applies and no broadcast is sent.
		boolean isActive = configPreferences.getBoolean("isActive",false);//判断是否是激活状态
		if (isActive == false) {
			System.out.println("Broadcast not send");
		} else {	
			// Listeners must register for action com.weldevel.action.pushes and read the int extra
			// "type".
			Intent intent = new Intent();
			intent.putExtra("type",myvalue);
			intent.setAction("com.weldevel.action.pushes");
			context.sendBroadcast(intent);
			System.out.println("Broadcast send");
		}
		// The notification is posted in both cases, active or not.
		createNotification(context, "123", mPush.getTitle(), myvalue, mPush.getDescription());
    }

    /**
     * 接收通知点击的函数。
     * 
     * @param context
     *            上下文
     * @param title
     *            推送的通知的标题
     * @param description
     *            推送的通知的描述
     * @param customContentString
     *            自定义内容，为空或者json字符串
     */
    @Override
    public void onNotificationClicked(Context context, String title,
            String description, String customContentString) {
        String notifyString = "通知点击 title=\"" + title + "\" description=\""
                + description + "\" customContent=" + customContentString;
        Log.d("onNot", notifyString);
        // This is the same cache that onMessage fills, so after a click it holds the description
        // instead of the raw message text.
        Utils.StringCache = description;
        // 自定义内容获取方式，mykey和myvalue对应通知推送时自定义内容中设置的键和值
        if (customContentString != null & TextUtils.isEmpty(customContentString)) {
            JSONObject customJson = null;
            try {
                customJson = new JSONObject(customContentString);
                String myvalue = null;
                if (customJson.isNull("mykey")) {
                    myvalue = customJson.getString("mykey");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Builds a notification from the custom notification layout with title and alarmName. The
     * isActive flag picks the tap target: TabHostActivity when active, otherwise
     * MessageShowActivity carrying title and alarmName as extras.
     */
    public void createNotification(Context mContext, String time, String title, 
    		int alarmType, String alarmName) {
    	notM = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		not = new Notification();
		// The notification is removed from the tray once tapped.
		not.flags = Notification.FLAG_AUTO_CANCEL;
		not.icon = R.drawable.n96x96icon;
		not.when = System.currentTimeMillis();

		// Each default is OR-ed in, so lights, vibration and sound are all kept.
		not.defaults |= Notification.DEFAULT_LIGHTS;
		
		not.defaults |= Notification.DEFAULT_VIBRATE;
		not.defaults |= Notification.DEFAULT_SOUND;
		// The switch has only a default case, so every alarmType value takes this path.
		switch (alarmType) {
		default:
			contentView = new RemoteViews(mContext.getPackageName(),
					R.layout.notification);
			contentView.setTextViewText(R.id.no_title, title);
			contentView.setTextViewText(R.id.no_text, alarmName);
			contentView.setImageViewResource(R.id.no_image, R.drawable.n96x96icon);
			not.contentView = contentView;
			SharedPreferences configPreferences = mContext
					.getSharedPreferences("lastlocation",
							Context.MODE_PRIVATE);
			boolean isActive = configPreferences.getBoolean("isActive",false);
			// When active, this broadcast goes out in addition to the one onMessage has already
			// sent for the same message, with the same type.
			if (isActive == true) {
				Intent intent = new Intent();
				
				intent.putExtra("type", alarmType);
				intent.setAction("com.weldevel.action.pushes");
				mContext.sendBroadcast(intent);
				System.out.println("Broadcast send");
				Log.e("push","up");
				updateIntent = new Intent(mContext,
						TabHostActivity.class);
			} 
			else{
				Log.e("push","down");
				updateIntent = new Intent(mContext, MessageShowActivity.class);
				updateIntent.putExtra("MessageTitleKey", title);
				updateIntent.putExtra("MessageContentKey", alarmName);
			}
			// SINGLE_TOP reuses the target activity if it is already on top instead of stacking a
			// new copy.
			updateIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Request code 0 with FLAG_UPDATE_CURRENT keeps one PendingIntent and overwrites its
			// extras, so a tap opens the latest title and text.
			pendingIntent = PendingIntent.getActivity(mContext, 0,
					updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			not.contentIntent = pendingIntent;
			
			// Every post uses ID 3, so only the newest push is shown in the tray.
			notM.notify(3, not);
			break;
		}
    }

    /* 处理网络请求的消息内容 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// SetAndroidToken 请求的返回内容
			{
				// The reply text sits under the result key; the literal timeout skips JSON
				// parsing.
				String result = msg.getData().getString("result");
				JSONTokener jsonParserFirst = new JSONTokener(result);
				// Starts at 2 so that a timeout or an unparsable reply never counts as success,
				// which is ResultFlag 0.
				int resultType = 2;
				String resultMsg = "";
				if (!result.equals("timeout")) {
				JSONObject entityFirst;
					try {
						entityFirst = (JSONObject) jsonParserFirst.nextValue();
						// The reply is a JSON object whose ResultFlag is an integer code and whose
						// ResultMsg is logged.
						resultType = entityFirst.getInt("ResultFlag");
						resultMsg = entityFirst.getString("ResultMsg");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
				if (result != null && !result.equals(""))
				{
					if (resultType == 0) // 操作成功
					{
						System.out.println(resultMsg);
						Log.d("onBind", resultMsg);
					} else if (result.equals("timeout")) // 服务器请求超时
					{
						System.out.println("3 user");
						System.out.println(resultMsg);
						Log.d("onBind", resultMsg);
					}
				}
				break;
			}
			default:
				break;
			}
		}
	};
	/**
	 * Replaced on each createNotification call.
	 */
	private Notification not;
	private RemoteViews contentView;
	/**
	 * Holds the title and description read from the pushed message; the fields stay null until
	 * set.
	 */
	class MessagePush {
		private String title;
		private String description;
		private String custom_content;
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getDescription() {
			return description;
		}
		public void setDescription(String description) {
			this.description = description;
		}

		public String getCustom_content() {
			return custom_content;
		}

		public void setCustom_content(String custom_content) {
			this.custom_content = custom_content;
		}
	}
	/**
	 * type stays 0 unless set, which is what onMessage broadcasts for an empty message.
	 */
	class Custom_content{
		int type;

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}
	}
	
	/**
	 * setTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示某些tag已经设置成功；非0表示所有tag的设置均失败。
	 * @param sucessTags
	 *            设置成功的tag
	 * @param failTags
	 *            设置失败的tag
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onSetTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
	}

	/**
	 * delTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示某些tag已经删除成功；非0表示所有tag均删除失败。
	 * @param sucessTags
	 *            成功删除的tag
	 * @param failTags
	 *            删除失败的tag
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onDelTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
	}

	/**
	 * listTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示列举tag成功；非0表示失败。
	 * @param tags
	 *            当前应用设置的所有tag。
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onListTags(Context context, int errorCode, List<String> tags,
			String requestId) {
	}
	
	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {

		String responseString = "onUnbind errorCode=" + errorCode + " requestId = " + requestId;
		Log.d(TAG, responseString);

		// The stored binding is cleared only when the unbind succeeded.
		if (errorCode == 0) {
			// 解绑定成功
			Utils.setBind(context, false);
		}
	}
}
