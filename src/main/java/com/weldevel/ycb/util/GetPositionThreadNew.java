/*
 * Polls a SOAP web service for a position every five seconds, for at most five minutes, and
 * reports results to the Handler the caller passes in. run() only schedules two java.util.Timer
 * jobs and returns. On each tick the repeating job starts an HttpThread request keyed by refID,
 * and its reply is expected on subHandler. subHandler parses the reply, passes fixes on as what 11
 * while gpsflag or lbsflag allows, and stops polling after a GPS fix; the five-minute job stops
 * polling if it is still running and sends what 1. The inner task also holds blocking ksoap2 calls
 * and JSON parsers for tracking and instruction data, with sendData packaging their results; these
 * share the static occurtime and the flags.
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
import com.weldevel.ycb.entity.LocationEntity;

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

public class GetPositionThreadNew extends Thread{
	private Handler handler;
	private Context context;
	/**
	 * Static, so every instance shares it; empty until handleData parses a successful tracking
	 * reply, then holds local time as yyyy-MM-dd HH:mm:ss and is sent by getData as occurtime and
	 * by getInstructData as startDate.
	 */
	private static String occurtime = "";
	/**
	 * Polling timer created by run(); setCancel and the five-minute job set it back to null, and a
	 * null here is what tells each of them polling has already stopped.
	 */
	private Timer timer; 
	private String refID, userID;
	/**
	 * Latches true in sendData once an instruction with the matching response name is seen; from
	 * then on sendData always reports GPflag false.
	 */
	private boolean flag = false;
	/**
	 * Gate forwarding in subHandler: true means a fix of that kind may still be sent; run() and
	 * sendData set them true.
	 */
	private boolean lbsflag = true;
	private boolean gpsflag = true;
	/**
	 * refID is not taken here; each tick reads it, so it must be set through setRefID before the
	 * first poll, 500 ms after run().
	 */
	public GetPositionThreadNew(Handler handler, Context context, String userID){
		this.handler = handler;
		this.context = context;
		this.userID = userID;

	}
	
	public String getRefID(){
		return this.refID;
	}

	public void setRefID(String refID){
		this.refID = refID;
	}
	public Timer getTimer(){
		return this.timer;
	}
	
	/**
	 * Replacing the timer changes which one setCancel and the five-minute job stop; the one
	 * replaced keeps running unless cancelled elsewhere.
	 */
	public void setTimer(Timer timer){
		this.timer = timer;
	}
	
	/**
	 * Cancels at most once; later calls see null and do nothing, and the null also keeps the
	 * five-minute job from sending what 1.
	 */
	public void setCancel(){		
				if(timer != null){
						timer.cancel();
					
						
						timer = null;
						
					}
	}
	
	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that builds this
	 * object, so that thread must have one, and replies are handled there rather than on the timer
	 * thread.
	 */
	private Handler subHandler = new Handler(){
		public void handleMessage(Message msg){
			// what 0 carries the poll reply in the result string, with the text timeout standing
			// for no reply.
			String result = msg.getData().getString("result");
			switch(msg.what){
			case 0:
				JSONTokener jsonParserFirst = new JSONTokener(result);
				// Starts at 2 so a reply that fails to parse or lacks ResultFlag forwards nothing.
				int resultType = 2;
				String resultMsg = "";
				if(!result.equals("timeout")){
				try {
					JSONObject entityFirst = (JSONObject) jsonParserFirst.nextValue();
					resultType = entityFirst.getInt("ResultFlag");	
					resultMsg = entityFirst.getString("ResultMsg");
					
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				}
				if(!result.equals("timeout")){
				if(resultType == 0){
					
					// ResultMsg is itself JSON for a LocationEntity; if this yields null nothing
					// is sent.
					LocationEntity entity = JsonUtil.jsonToBean(resultMsg, LocationEntity.class);
					Message msgTemp = handler.obtainMessage();
					Bundle bTemp = new Bundle();	
					
					if(entity != null){
						
						if(entity.isIsGPS()){
							// Each kind of fix is forwarded at most once per run(); a zero
							// reading is no fix and leaves the flag for a later one.
							if(gpsflag){
								// Put before the latitude check, but the bundle is only attached
								// and sent when the fix is non-zero.
								bTemp.putBoolean("gpsflag", true);
								if(entity.getLatitude_Correct() != 0){
									bTemp.putSerializable("location", entity);
									msgTemp.setData(bTemp);
									// what 11 carries the fix under location; the gpsflag or
									// lbsflag key tells the caller which kind it is.
									msgTemp.what = 11;
									handler.sendMessage(msgTemp);
									gpsflag = false;
								}
							}
							// A GPS fix stops polling; a GPS reply without one, like an LBS
							// reply, keeps polling so a later GPS fix or the five-minute limit
							// can still reach the caller.
							if(timer != null && !gpsflag){
								setCancel();
							}
						}else{
							
							if(lbsflag){
								bTemp.putBoolean("lbsflag", true);
								if(entity.getLatitude_Correct() != 0){
									bTemp.putSerializable("location", entity);
									msgTemp.setData(bTemp);
									msgTemp.what = 11;
									handler.sendMessage(msgTemp);
									lbsflag = false;
								}
							}
							
						}
						
					}
					
				}
				}
				break;
			// A what 1 on this handler is passed on to the caller as what 99 with no data.
			case 1:
				Message msgTemp = handler.obtainMessage();
				msgTemp.what = 99;
				handler.sendMessage(msgTemp);
				break;
			}
		
		}
		
	};
	
	/**
	 * Returns right after scheduling. Example: polls fire at 0.5 s, 5.5 s, 10.5 s and so on, about
	 * 60 in all before the 300 s limit, unless a fix cancels them first.
	 */
	public void run(){
		// Reset at the start so each run() may forward a fix of each kind again.
		gpsflag = true;
		lbsflag = true;
		TimerTask tt = new GetPositionSubTread();
		timer = new Timer();
		
		timer.scheduleAtFixedRate(tt, 500, 5000);
		// Separate one-shot timer for the limit; it fires even when polling already stopped, but
		// then finds timer null and does nothing.
		Timer t = new Timer();  
		t.schedule(new TimerTask() { 
	        public void run() { 
	        	// Only while polling is still running: stops it and tells the caller with what 1
	        	// that the limit, not a fix, ended it.
	        	if(timer != null){
	        	timer.cancel();
	        	timer = null;
	        	Message msgTemp = handler.obtainMessage();
				msgTemp.what = 1;
				handler.sendMessage(msgTemp);
	        	}
	        } 
	    }, 300 * 1000); //5分钟后执行 
		
	}
	
		/**
		 * Poll job run by the Timer every five seconds; each tick issues one Locate_GetLocation
		 * request.
		 */
		class GetPositionSubTread extends TimerTask{
			public void run(){	

				getLocateGetLocation();
				
			}
			
			/**
			 * Sends Guid=refID; subHandler goes to HttpThread both in its constructor and in
			 * doStart, and what sign 0 matches the case in subHandler that parses the reply.
			 */
			private void getLocateGetLocation(){
				String soapServerNameSpace = context.getString(R.string.webservice_namespace);
				String opraterName = "Locate_GetLocation";
				String invokeServer = "http://www.gateway.example/Service/MobileAPI.asmx";
				String parameterNames[] = {"Guid"};
				String parameterValues[] = {refID};
				System.out.println(refID);
				HttpThread webservice = new HttpThread(soapServerNameSpace, opraterName, invokeServer, subHandler, parameterNames, parameterValues, null);
				Log.e("imgBtn","press! " + invokeServer);
				webservice.setTimeout(5);
				webservice.setWhatSign(0);
				webservice.doStart(subHandler);
				
			}
			
			/**
			 * Blocking SOAP call to getTrackingSub with refid=userID and the shared occurtime; it
			 * waits up to the 10 s transport timeout, and Android rejects network calls made on
			 * the main thread.
			 */
			public String getData(){
				
				//平台方法名
				String soapServerNameSpace = context.getString(R.string.webservice_namespace);
				String opraterName = "getTrackingSub";
				String invokeServer = "http://www.gateway.example/Service/MobileAPI.asmx";
				String parameterNames[] = {"refid", "occurtime"};
				
				
				
				String parameterValues[] = {userID, occurtime};
				String result = "";
				// SOAP action is namespace plus operation name, and dotNet=true makes ksoap2
				// encode parameters the way .NET asmx services read them.
				String URL = soapServerNameSpace + opraterName;
				SoapObject rpc = new SoapObject(soapServerNameSpace ,opraterName);
				if(parameterNames.length==parameterValues.length){
					for(int i=0;i<parameterNames.length;i++){
						rpc.addProperty(parameterNames[i], parameterValues[i]);
					}
				}else{
					System.out.println("参数与值个数不匹配");
				}
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
				envelope.bodyOut = rpc;
				envelope.dotNet = true;
				
				HttpTransportSE transport = new HttpTransportSE(invokeServer, 1000 * 10);
				try {
					// Each failure is logged and swallowed, which leaves bodyIn null so the result
					// reads as timeout.
					transport.call(URL, envelope);
				} catch (SocketTimeoutException e) {
					e.printStackTrace();
					Mylog.log(e + "\n\n");
				} catch (IOException e) {
					e.printStackTrace();
					Mylog.log(e+"\n\n");
				} catch (XmlPullParserException e) {
					e.printStackTrace();
					Mylog.log(e+"\n\n");
				} catch (Exception e) {
					e.printStackTrace();
					Mylog.log(e + "\n\n");
				}
				Log.e("http", envelope.bodyIn + "");
				SoapObject response = (SoapObject)envelope.bodyIn;	
				if(response == null){
					result = "timeout";
				}else{
					// Keeps only the last property's text; for a single return value that is the
					// whole reply, while properties A then B yield B.
					for(int i = 0;i<response.getPropertyCount();i++){
						result = response.getProperty(i).toString();
							
						
						
					}
				}
				System.out.println("1-----" + result);
				
				return result;
			
			}
			
			/**
			 * Same blocking call shape as getData, for getInstruction with startDate=occurtime and
			 * userID; it does not change occurtime.
			 */
			public String getInstructData(){
		        
				
				//平台方法名
				String soapServerNameSpace = context.getString(R.string.webservice_namespace);
				String opraterName = "getInstruction";
				String invokeServer = "http://www.gateway.example/Service/MobileAPI.asmx";
				String parameterNames[] = {"startDate", "userID"};
				String parameterValues[] = {occurtime, userID};
				String result = "";
				String URL = soapServerNameSpace + opraterName;
				SoapObject rpc = new SoapObject(soapServerNameSpace ,opraterName);
				if(parameterNames.length==parameterValues.length){
					for(int i=0;i<parameterNames.length;i++){
						rpc.addProperty(parameterNames[i], parameterValues[i]);
					}
				}else{
					System.out.println("参数与值个数不匹配");
				}
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
				envelope.bodyOut = rpc;
				envelope.dotNet = true;
				
				HttpTransportSE transport = new HttpTransportSE(invokeServer, 1000 * 10);
				try {
					transport.call(URL, envelope);
				} catch (SocketTimeoutException e) {
					e.printStackTrace();
					Mylog.log(e + "\n\n");
				} catch (IOException e) {
					e.printStackTrace();
					Mylog.log(e+"\n\n");
				} catch (XmlPullParserException e) {
					e.printStackTrace();
					Mylog.log(e+"\n\n");
				} catch (Exception e) {
					e.printStackTrace();
					Mylog.log(e + "\n\n");
				}
				Log.e("http", envelope.bodyIn + "");
				SoapObject response = (SoapObject)envelope.bodyIn;	
				if(response == null){
					result = "timeout";
				}else{
					for(int i = 0;i<response.getPropertyCount();i++){
						result = response.getProperty(i).toString();
					
						
						
					}
				}
				System.out.println("2++++++" + result);
				
				
				return result;
		
			}
			
			/**
			 * Expects a JSON array whose first object has resultType and list. Any missing key or
			 * wrong shape throws, is caught and yields null, as does a resultType other than 0 or
			 * no item with OperTypeID 010002.
			 */
			public GatewayPackage_locationEntity handleData(String result){
				if(!result.equals("timeout")){
					
					GatewayPackage_locationEntity entity = null;
					
					JSONTokener jsonPaser = new JSONTokener(result);
					int resultType = 0;
					 
					try {
						JSONArray oaList = (JSONArray) jsonPaser.nextValue();
						JSONObject jso =(JSONObject)oaList.opt(0);
						resultType = jso.getInt("resultType");
						JSONArray oaList1 = jso.getJSONArray("list");
						for(int i = 0; i < oaList1.length(); i++){
							JSONObject jsonEntity = (JSONObject) oaList1.opt(i);
							String temp = jsonEntity.getString("OperTypeID");
							
							
								Log.e("opertypeid", temp);
								// The break below stops at the first match, so later 010002 items
								// are ignored.
								if(temp.equals("010002")){
									entity = new GatewayPackage_locationEntity();
									
									entity.setBaseStation(jsonEntity.getString("BaseStation"));
									entity.setCarID(jsonEntity.getLong("CarID"));
									entity.setCarNo(jsonEntity.getString("CarNo"));
									// Latitude_Correct is the value every sender in this class
									// tests against 0 to tell a real fix from none.
									entity.setLatitude(jsonEntity.getDouble("Latitude"));
									entity.setLatitude_Correct(jsonEntity.getDouble("Latitude_Correct"));
									System.out.println(entity.getLatitude_Correct() + "[][][]");
									entity.setLongtitude(jsonEntity.getDouble("Longitude"));
									System.out.println(entity.getLongtitude() + "[][][]");
									entity.setLongtitude_Correct(jsonEntity.getDouble("Longitude_Correct"));
									entity.setMessage(jsonEntity.getString("Message"));
									entity.setOccurTime(jsonEntity.getString("OccurTime"));
									entity.setOperTypeID(jsonEntity.getString("OperTypeID"));
									entity.setRecvShorTime(jsonEntity.getString("RecvShortTime"));
									entity.setRecvTime(jsonEntity.getString("RecvTime"));
									entity.setTid(jsonEntity.getString("Tid"));
									entity.setRefID(jsonEntity.getString("RefID"));
									entity.setLocation(jsonEntity.getString("Location"));
									
									entity.setIsGPS(jsonEntity.getBoolean("IsGPS"));
									System.out.println(entity.isIsGPS() + "[][][]");
									entity.setIsComplete(jsonEntity.getBoolean("IsComplete"));
									

									break;
								}
														
							
						}
						if(resultType == 0 && entity != null){
								// Only a successful parse moves occurtime forward, so the next
								// getData or getInstructData sends this moment, formatted in the
								// device's default time zone.
								SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
								occurtime = df.format(new Date());
								return entity;
						
						}else{
							System.out.println("shibai");
							return null;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return null;
			}
			
			/**
			 * Same parsing rules as handleData, matching the same OperTypeID, but leaves occurtime
			 * unchanged; RS, Seq, SendTimes, IsSuccess and IsResponse must be numeric or the whole
			 * reply yields null.
			 */
			public GatewayPackageEntity handleInstructData(String result){
				if(!result.equals("timeout")){
					
					GatewayPackageEntity entity = null;			
					
					JSONTokener jsonPaser = new JSONTokener(result);
					int resultType = 0;
					 
					try {
						JSONArray oaList = (JSONArray) jsonPaser.nextValue();
						JSONObject jso =(JSONObject)oaList.opt(0);
						resultType = jso.getInt("resultType");
						JSONArray oaList1 = jso.getJSONArray("list");
						for(int i = 0; i < oaList1.length(); i++){
							JSONObject jsonEntity = (JSONObject) oaList1.opt(i);
							String temp = jsonEntity.getString("OperTypeID");
							
							Log.e("opertypeid", temp);
							if(temp.equals("010002")){
								entity = new GatewayPackageEntity();
							
								entity.setIsResponseName(jsonEntity.getString("IsResponseName"));				
								entity.setReceiveTime(jsonEntity.getString("ReceiveTime"));
								entity.setPKID(jsonEntity.getString("PKID"));
								entity.setRS(jsonEntity.getInt("RS"));
								entity.setOccurTime(jsonEntity.getString("OccurTime"));
								entity.setOperTypeID(temp);
								entity.setOperType(jsonEntity.getString("OperType"));
								entity.setTid(jsonEntity.getString("Tid"));
								entity.setSeq(jsonEntity.getLong("Seq"));
								entity.setSendTimes(jsonEntity.getInt("SendTimes"));
								entity.setRefID(jsonEntity.getString("RefID"));
								entity.setIsSuccess(jsonEntity.getInt("IsSuccess"));
								entity.setExcetionMessage(jsonEntity.getString("ExcetionMessage"));
								entity.setResponseMessage(jsonEntity.getString("ResponseMessage"));
								entity.setIsResponse(jsonEntity.getInt("IsResponse"));
								
								
								break;
							}
							
							
						}
						if(resultType == 0 && entity != null){
							
								return entity;
						
						}else{
							System.out.println("shibai");
							return null;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return null;
			}
			
			/**
			 * Each call sends exactly one message with what left at 0: GPflag tells whether an
			 * instruction is attached, GPLflag whether a non-zero fix is attached under entity.
			 */
			public void sendData(GatewayPackageEntity instruction, GatewayPackage_locationEntity entity){
				Log.e("occu",occurtime);
				Log.e("occu",flag + "");
				Log.e("occu",instruction + "");
				Message msg = handler.obtainMessage();
				Bundle b = new Bundle();	
				// The instruction goes out only while flag is false; after the latch below it is
				// never attached again.
				if(!flag){
					if(instruction != null){
				b.putSerializable("instruction", instruction);
				b.putBoolean("GPflag", true);
					}else{
						b.putBoolean("GPflag", false);
					}
				}else{
					b.putBoolean("GPflag", false);
				}
				
						if(entity != null){
							Log.e("gps", "is gps " + entity.isIsGPS() );
							if(entity.isIsGPS()){
								
								// Marks that a GPS entity was reported; the LBS branch reads this
								// flag.
								gpsflag = true;
									Log.e("gps", "is gps" );
									// A non-zero GPS fix is sent and ends polling.
									if(entity.getLatitude_Correct() != 0){
										b.putSerializable("entity", entity);
										b.putBoolean("GPLflag", true);
										msg.setData(b);
									
									handler.sendMessage(msg);
									
									if(timer != null){
										Log.e("cancel", "why not set cancel gps!! lat is not 0");
										setCancel();
									}
								}else{
									b.putBoolean("GPLflag", false);
									msg.setData(b);
								
									handler.sendMessage(msg);
								
									// A zero GPS fix is still reported, and ends polling while
									// lbsflag is true.
									if(lbsflag){
									
									if(timer != null){
										Log.e("cancel", "why not set cancel!! lat is 0");
										setCancel();
									}
								}
								}
								
							}else{
								// Set true before the check, the same way gpsflag is in the GPS
								// branch.
								lbsflag = true;
								Log.e("gps", "is not gps, lbs" );
									
								if(entity.getLatitude_Correct() != 0){
									b.putSerializable("entity", entity);
									b.putBoolean("GPLflag", true);
									msg.setData(b);
								
									handler.sendMessage(msg);
									
									System.out.println("fuck");
									// A non-zero LBS fix ends polling only while gpsflag is true,
									// which holds unless subHandler has forwarded a GPS fix since
									// it was last set.
									if(gpsflag){
									
									if(timer != null){
										Log.e("cancel", "why not set cancel lbs after gps!!");
										setCancel();
									}
								}
								}
								
							else{
									// A zero LBS fix is reported without entity and polling
									// continues.
									b.putBoolean("GPLflag", false);
									msg.setData(b);
								
									handler.sendMessage(msg);
									
									System.out.println("fuck22");
								}
							
						}
					}else{
						
							// With no entity there is still one message, carrying only the
							// instruction flags.
							b.putBoolean("GPLflag", false);
							msg.setData(b);
							handler.sendMessage(msg);
							
						Log.e("occu", "entity is null");
					}
				
				// Worked case: flag false, an instruction with the matching IsResponseName and a
				// zero LBS fix send GPflag true and GPLflag false and keep polling; then flag is
				// set, so later calls send GPflag false.
				if(!flag && instruction != null && instruction.getIsResponseName().equals("执行成功")){
					flag = true;
				}

			}
			
	}

}
