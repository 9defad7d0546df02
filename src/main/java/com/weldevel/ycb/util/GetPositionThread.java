/*
 * Polls a SOAP web service on a timer for one user, asking for both the response to an issued
 * instruction (getInstruction) and the latest tracking record (getTrackingSub). Starting the
 * thread only records the current time and schedules a TimerTask. On each tick that task calls the
 * two services, parses their JSON replies into entities and hands both to sendData. sendData packs
 * them into a Bundle, posts one Message per tick to the supplied Handler, and cancels the timer
 * once a usable position has arrived. The shared occurtime is the start time both queries send,
 * and flag stops instruction polling once the instruction has succeeded.
 */
package com.weldevel.ycb.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.weldevel.ycb.R;
import com.weldevel.ycb.entity.GatewayPackageEntity;
import com.weldevel.ycb.entity.GatewayPackage_locationEntity;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

//获取Data线程，5s获取

public class GetPositionThread extends Thread{
	
	private Handler handler;
	/**
	 * Once true, ticks skip getInstruction and sendData reports GPflag as false.
	 */
	private boolean flag = false; // 执行成功标志位
 /**
  * Set once any non-GPS (LBS) record has arrived; after that, a GPS record with zero latitudes
  * also stops polling.
  */
 private boolean lbsflag=false;
 /**
  * Set once any GPS record has arrived; after that, an LBS record with a usable position stops
  * polling.
  */
 private boolean gpsflag=false;
	private Context context;
	private String userID; // RefID 
	/**
	 * Static, so it is shared by every instance; run sets it to the start time and handleData
	 * moves it forward after each successful position, and both requests send it.
	 */
	private static String occurtime = ""; // 最后一次返回的数据时间  //指令下发时间 
	/**
	 * Created in run and cleared by setCancel; sendData checks it to see whether polling is still
	 * active.
	 */
	private Timer timer = null;
	
	/**
	 * Only stores its arguments; polling begins when the thread is started.
	 */
	public GetPositionThread(Handler handler,Context context,String userID) {
		this.handler = handler;
		this.context = context;
		this.userID = userID;
	}
	
	public Timer getTimer() {
		return timer;
	}

	public void setTimer(Timer timer) {
		this.timer = timer;
	}
	
	/**
	 * Cancels the timer so no further tick is scheduled (a tick already running still finishes)
	 * and clears the reference, so a second call, or a call before run, does nothing.
	 */
	public void setCancel() {
		if(timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	
	/**
	 * Returns right after scheduling, so the polling runs on the Timer's own background thread
	 * rather than on this one.
	 */
	public void run() {
		
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		occurtime = df.format(new Date());
		TimerTask tt = new GetPositionSubTread();
		
		timer = new Timer();
		// First tick after 500 ms, then every 5000 ms at a fixed rate, i.e. about 0.5 s, 5.5 s,
		// 10.5 s after start, until setCancel.
		timer.scheduleAtFixedRate(tt,500,5000);
	}
	// 内部类
	class GetPositionSubTread extends TimerTask {
		/**
		 * Runs the two requests in sequence on the timer thread; once flag is set, instruction
		 * stays null, and sendData treats that as no instruction.
		 */
		public void run(){
			GatewayPackageEntity instruction = null;
			
			if(!flag) {
				String iresult= this.getInstructData();
				instruction = this.handleInstructData(iresult);
			}
			
			String result = this.getData(); 
			GatewayPackage_locationEntity entity = this.handleData(result);
			
			this.sendData(instruction, entity);
		}
		
		
		
		/**
		 * Calls getTrackingSub with the user's refid and the current occurtime, and returns the
		 * reply text, or "timeout" when no body came back.
		 */
		public String getData(){
			String namespace=context.getString(R.string.webservice_namespace);
			String methodName = "getTrackingSub";// 获取数据
			String endPoint = "http://www.service.example/Service/MobileAPI.asmx";
			String[] paras=new String[]{"refid","occurtime"};
			String[] values=new String[]{userID,occurtime};
			String result = "";
			String URL =namespace + methodName;
			SoapObject rpc = new SoapObject(namespace, methodName);  //方法名 
			if (paras.length==values.length){
				for(int i=0;i<paras.length;i++){
					rpc.addProperty(paras[i],values[i]);  
				}
			}else{
				System.out.println("参数与值个数不匹配");
			}
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);  
			envelope.bodyOut = rpc;  
			// Marks the envelope for a .NET (ASMX) service so the parameters are encoded the way
			// such a service reads them.
			envelope.dotNet = true;  
			// Each request gives up after 10000 ms.
			HttpTransportSE transport = new HttpTransportSE(endPoint,10000); 
			
			try{
				// Every failure is only logged; bodyIn then stays unset and is reported as
				// "timeout" below.
				transport.call(URL, envelope); // transport这个对象去调用 call这个方法。。。发送请求，参数URL 2呢envelope对象
				}catch (SocketTimeoutException e){
	    			e.printStackTrace();
	    			Mylog.log(e+"\n\n");
	    		}catch (IOException e){
	    			e.printStackTrace();
	    			Mylog.log(e+"\n\n");
	    		}catch (XmlPullParserException e){
	    			e.printStackTrace();
	    			Mylog.log(e+"\n\n");
	    		}
		    	catch (Exception e){
	    			e.printStackTrace();
	    			Mylog.log(e+"\n\n");
	    		}
			Log.e("http",""+envelope.bodyIn) ;
			SoapObject response=(SoapObject) envelope.bodyIn;  //获取endpoint 服务器返回的数据
			if (response == null){
				result = "timeout";
			}else{
				// Each property overwrites result, so only the last property's text is returned;
				// with no properties the result stays empty.
				for(int i=0;i<response.getPropertyCount();i++){
					result=response.getProperty(i).toString();
				}
			}
			System.out.println("1-----"+result);
			return result;
		}
		
		/**
		 * Same request pattern as getData, but calls getInstruction with occurtime as startDate
		 * plus the user ID, under the same "timeout" rule.
		 */
		public String getInstructData() {
			// 调用接口获取指令执行后获得的响应

				String namespace=context.getString(R.string.webservice_namespace);
				String methodName = "getInstruction";// 获取数据
				String endPoint = "http://www.service.example/Service/MobileAPI.asmx";
				String[] paras=new String[]{"startDate","userID"};
				String[] values=new String[]{occurtime,userID};
				String result = "";
				String URL =namespace + methodName;
				SoapObject rpc = new SoapObject(namespace, methodName);  //方法名
				if (paras.length==values.length){
					for(int i=0;i<paras.length;i++){
						rpc.addProperty(paras[i],values[i]);  
					}
				}else{
					System.out.println("参数与值个数不匹配");
				}
				
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);  
				envelope.bodyOut = rpc;  
				envelope.dotNet = true;  
				HttpTransportSE transport = new HttpTransportSE(endPoint,10000);  //new对象的时候指定endpoint 也可以在new之后调用call指定endpoint；
				try{
					transport.call(URL, envelope); // transport这个对象去调用 call这个方法。。 。发送请求 参数URL 2呢envelope对象
					}catch (SocketTimeoutException e){
		    			e.printStackTrace();
		    			Mylog.log(e+"\n\n");
		    		}catch (IOException e){
		    			e.printStackTrace();
		    			Mylog.log(e+"\n\n");
		    		}catch (XmlPullParserException e){
		    			e.printStackTrace();
		    			Mylog.log(e+"\n\n");
		    		}
			    	catch (Exception e){
		    			e.printStackTrace();
		    			Mylog.log(e+"\n\n");
		    		}
				Log.e("http",""+envelope.bodyIn) ;
				SoapObject response=(SoapObject) envelope.bodyIn;  //获取endpoint 服务器返回的数据  
				if (response == null){
					result = "timeout";
				}else{

					for(int i=0;i<response.getPropertyCount();i++){
						result=response.getProperty(i).toString();
					}
				}
				System.out.println("2++++++"+result);
				return result;
		}
		
		/**
		 * Expects a JSON array whose first object holds resultType and list, and copies the fields
		 * of the first list entry whose OperTypeID is 010002 into an entity.
		 */
		public GatewayPackage_locationEntity handleData(String result) {
			GatewayPackage_locationEntity entity = null;
			
			// A "timeout" reply skips parsing and yields null.
			if(!result.equals("timeout")) {
			JSONTokener jsonPaser=new JSONTokener(result);
			try {
				// An empty string, a non-array value or a missing key throws, and the catch blocks
				// below turn that into null.
				JSONArray  jsonarray = (JSONArray) jsonPaser.nextValue();
				JSONObject  object = (JSONObject) jsonarray.opt(0);
				int resultType = object.getInt("resultType");
				JSONArray subJsonArray = object.getJSONArray("list");
				
				
				for(int i=0;i<subJsonArray.length();i++) {
					JSONObject jo = (JSONObject) subJsonArray.opt(i);
					String temp = jo.getString("OperTypeID");
					Log.e("opertypeid",temp);
					if(temp.equals("010002")) {
						entity = new GatewayPackage_locationEntity();
						
						entity.setBaseStation(jo.getString("BaseStation"));
						entity.setCarID(jo.getLong("CarID"));
						entity.setCarNo(jo.getString("CarNo"));
						entity.setLatitude(jo.getDouble("Latitude"));
						entity.setLatitude_Correct(jo.getDouble("Latitude_Correct"));
						System.out.println(entity.getLatitude_Correct()+"[][][]");
						entity.setLongtitude(jo.getDouble("Longitude"));
						System.out.println(entity.getLongtitude()+"[][][]");
						entity.setLongtitude_Correct(jo.getDouble("Longitude_Correct"));
						entity.setMessage(jo.getString("Message"));
						entity.setOccurTime(jo.getString("OccurTime"));
						entity.setOperTypeID(jo.getString("OperTypeID"));
						entity.setRecvShorTime(jo.getString("RecvShortTime"));
						entity.setRecvTime(jo.getString("RecvTime"));
						entity.setTid(jo.getString("Tid"));
						entity.setRefID(jo.getString("RefID"));
						entity.setLocation(jo.getString("Location"));
						entity.setIsGPS(jo.getBoolean("IsGPS"));
						System.out.println(entity.isIsGPS()+"[][][]");
						entity.setIsComplete(jo.getBoolean("IsComplete"));
						
						// Only the first matching entry is used; later matches are ignored.
						break;
					}
				}
				
				// Returns an entity only when the server reported resultType 0 and a matching
				// entry exists; every other combination yields null.
				if(resultType == 0 && entity != null) {
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					// Because occurtime is static, this also moves the startDate that the next
					// getInstruction call sends.
					occurtime = df.format(new Date()); // 将下一次取的时间定在此次发起请求之后直至下次发起请求
					return entity;
				}
				else {
					System.out.println("shibai");
					return null;
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			} catch(Exception e) {
				e.printStackTrace();
			}
			
			}
			return null;
		}
		
		/**
		 * Parses the instruction reply with the same layout and matching rule as handleData, but
		 * builds a GatewayPackageEntity and leaves occurtime unchanged.
		 */
		public GatewayPackageEntity handleInstructData(String result) {
			GatewayPackageEntity entity = null;
			
			if(!result.equals("timeout")) {
			JSONTokener jsonPaser=new JSONTokener(result);
			
			try {
				JSONArray  jsonarray = (JSONArray) jsonPaser.nextValue();
				JSONObject  object = (JSONObject) jsonarray.opt(0);
				int resultType = object.getInt("resultType");
				JSONArray subJsonArray = object.getJSONArray("list");
				for(int i=0;i<subJsonArray.length();i++) {
					JSONObject jo = (JSONObject) subJsonArray.opt(i);
					
					String temp = jo.getString("OperTypeID");
					
					Log.e("opertypeid",""+temp);
					if(temp.equals("010002")) {
						
						entity = new GatewayPackageEntity();
						
						entity.setIsResponseName(jo.getString("IsResponseName"));
						entity.setReceiveTime(jo.getString("ReceiveTime"));
						entity.setPKID(jo.getString("PKID"));
						entity.setRS(jo.getInt("RS"));
						entity.setOccurTime(jo.getString("OccurTime"));
						entity.setOperTypeID(temp);
						entity.setOperType(jo.getString("OperType"));
						entity.setTid(jo.getString("Tid"));
						entity.setSeq(jo.getLong("Seq"));
						entity.setSendTimes(jo.getInt("SendTimes"));
						entity.setRefID(jo.getString("RefID"));
						entity.setIsSuccess(jo.getInt("IsSuccess"));
						entity.setExcetionMessage(jo.getString("ExcetionMessage"));
						entity.setResponseMessage(jo.getString("ResponseMessage"));
						entity.setIsResponse(jo.getInt("IsResponse"));
						
						break;
					}
				}
				
				if(resultType == 0 && entity != null) {
										
					return entity;
					
				}
				else {
					System.out.println("shibai");
					return null;
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			} catch(Exception e) {
				e.printStackTrace();
			}
			}
			
			return null;
		}
		
		/**
		 * Posts exactly one Message per call. GPflag is true only while flag is false and an
		 * instruction was parsed. GPLflag is true only when the entity has a non-zero Latitude or
		 * Latitude_Correct, and only then is the entity attached.
		 */
		public void sendData(GatewayPackageEntity instruction, GatewayPackage_locationEntity entity) {
			Log.e("occu",occurtime);
			Log.e("occu",""+flag);
			Log.e("occu",""+instruction);
			
			// Taken from the handler's message pool; a Message may be sent only once, so each
			// branch below sends it exactly once.
			Message msg = handler.obtainMessage();
			
			Bundle b = new Bundle();
			
			if(!flag) {
				if(instruction != null) {
					b.putSerializable("instruction",  instruction);
					b.putBoolean("GPflag", true);
				}
				else {
					b.putBoolean("GPflag", false);
				}
			}
			else {
				b.putBoolean("GPflag", false);
			}

			
			if(entity != null) {
				Log.e("gps","is gps "+entity.isIsGPS());
				//判断是否GPS
				if(entity.isIsGPS()){
					gpsflag = true;
					Log.e("gps","is gps");
					
					// 如果都为0，就做提示。
					if(entity.getLatitude() == 0 && entity.getLatitude_Correct() == 0) {
						b.putBoolean("GPLflag", false);
						msg.setData(b);
						handler.sendMessage(msg);
						if(lbsflag) {
							// 如果LBS还在继续，则关闭
							// LBS每5秒一次，如果GPS一直没有定位上，LBS也不停会继续。
							if(timer != null){
								Log.e("cancel","why not set cancel!! lat is 0");

								// Cancelling from inside the running TimerTask lets this tick
								// finish and prevents any further tick.
								setCancel();
							}
						}
					}
					else {
						// 有一个不为0，就取出来发消息
						b.putSerializable("entity",  entity);
						b.putBoolean("GPLflag", true);
						msg.setData(b);

						handler.sendMessage(msg);
						// 如果有效定位了，则关闭。
						if(timer != null){
							Log.e("cancel","why not set cancel gps!! lat is not 0");
							
							setCancel();
						}
					}
					
				}
				else{
					// LBS record: it ends polling only when it carries a usable position and a GPS
					// record was seen on an earlier tick.
					lbsflag = true;
					// 如果是LBS
					Log.e("gps","is not gps, lbs");
					if(entity.getLatitude() == 0 && entity.getLatitude_Correct() == 0) {
						b.putBoolean("GPLflag", false);
						msg.setData(b);

						handler.sendMessage(msg);
						System.out.println("fuck22");
					}
			
					else {
						// 有一个不为0，就取出来发消息
						b.putSerializable("entity",  entity);
						b.putBoolean("GPLflag", true);
						msg.setData(b);

						handler.sendMessage(msg);
						System.out.println("fuck");
						// 如果有效定位了，则关闭。
						if(gpsflag){
							if(timer != null){
								Log.e("cancel","why not set cancel lbs after gps!!");

								setCancel();
							}
						}
						
					}
				}
			}
			else {
				// With no entity (timeout, parse failure or no match), a message is still posted,
				// so the receiver sees GPLflag false on every such tick.
				b.putBoolean("GPLflag", false);
				msg.setData(b);
				handler.sendMessage(msg);
				
				Log.e("occu","entity is null");
				
			}
			
				// Checked after the message has been sent, so a successful instruction is still
				// delivered with GPflag true on this tick; instruction polling stops from the next
				// tick on.
				if(!flag && instruction != null && instruction.getIsResponseName().equals("执行成功")) {
					flag = true;
				}
			
		}
	
	}
	
	
}
