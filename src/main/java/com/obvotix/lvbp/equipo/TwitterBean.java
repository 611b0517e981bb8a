/*
 * Holds a date string and a message and converts them to and from a JSON object with keys "fecha"
 * and "msg". fromJSON returns null when the text is not an object or lacks either key.
 * fromJSONList uses that null to reject an array: each element is parsed on its own, and the
 * result is empty if any element fails, the text is not a JSON array, or the text is empty.
 */
package com.obvotix.lvbp.equipo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TwitterBean {

	private String mFecha;
	private String mMsg;
	
	public TwitterBean() {
		super();
	}

	public TwitterBean(String mFecha, String mMsg) {
		super();
		this.mFecha = mFecha;
		this.mMsg = mMsg;
	}

	public String getmFecha() {
		return mFecha;
	}

	public void setmFecha(String mFecha) {
		this.mFecha = mFecha;
	}

	public String getmMsg() {
		return mMsg;
	}

	public void setmMsg(String mMsg) {
		this.mMsg = mMsg;
	}

	@Override
	public String toString() {
		// A null date makes this constructor throw, as with a bean from the no-argument
		// constructor whose date was never set.
		StringBuilder sb = new StringBuilder(getmFecha());
		sb.append(getmMsg());
		return sb.toString();
	}
	
	public String toJSON(){
		JSONObject obj = null;
		String result = "";
		try {
			obj = new JSONObject();
			obj.put("fecha", getmFecha());
			obj.put("msg", getmMsg());
			
			result = obj.toString();
		} catch (JSONException e) {

		}
		return result;
	}
	
	public static TwitterBean fromJSON(String pJson){
		TwitterBean bean = new TwitterBean();
		try {
			JSONObject obj = new JSONObject(pJson);
			bean.setmFecha(obj.getString("fecha"));

			bean.setmMsg(obj.getString("msg"));
		} catch (JSONException e) {
			bean = null;
		}
		return bean;
	}
	
	public static List<TwitterBean> fromJSONList(String pJson)	{
		List<TwitterBean> results = new ArrayList<TwitterBean>();
		TwitterBean bean;
		try {
			if (pJson.length() > 0 ){
				JSONArray jsonArray = new JSONArray(pJson);
				int i = 0, length = jsonArray.length();
				while(i< length){
					// getString returns an element object's JSON text, which fromJSON then parses
					// again.
					bean = TwitterBean.fromJSON(jsonArray.getString(i++));
					if (bean != null) 
						results.add(bean);
					else {
						// one invalid element discards the whole list
						results.removeAll(results);
						break;
					}
				}
			}
		} catch (JSONException e) {
			System.out.println(e.toString());
			results.clear();
		}
		return results;
	}

}
