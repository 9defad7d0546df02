/*
 * Checks whether a web-service result carries an empty ResultMsg; the text form treats a literal
 * "null" as empty, the object form treats "[]" as empty.
 */
package com.weldevel.ycb.util;

import org.json.JSONException;
import org.json.JSONObject;

public class ExceptionHelper {
	public static final String ResultKey="ResultMsg";
	public static boolean isNull(String result){
		boolean nullFlag=true;
		if(result!=null){
		try {
			JSONObject jo=new JSONObject(result);
			String ResultMsg=jo.getString(ResultKey);
			if(!ResultMsg.equals("null")){
				nullFlag=false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			nullFlag=false;
		}
		}
		return nullFlag;
	}
	public static boolean isNull(JSONObject result){
		boolean nullFlag=false;
		try {
			String ResultMsg=result.getString(ResultKey);
			if(ResultMsg.equals("[]")){
				nullFlag=true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return nullFlag;
	}
}
