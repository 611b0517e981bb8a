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
		// Date and message are joined with no separator between them.
		StringBuilder mSb = new StringBuilder(getmFecha());
		mSb.append(getmMsg());
		return mSb.toString();
	}
	
	/**
	 * Returns an empty string instead of throwing if the JSON object cannot be built.
	 */
	public String toJSON(){
		JSONObject mObj = null;
		String mResultado = "";
		try {
			mObj = new JSONObject();
			mObj.put("fecha", getmFecha());
			mObj.put("msg", getmMsg());
			
			mResultado = mObj.toString();
		} catch (JSONException e) {

		}
		return mResultado;
	}
	
	/**
	 * Returns null when the text is not a JSON object or lacks "fecha" or "msg", so callers must
	 * check for null.
	 */
	public static TwitterBean fromJSON(String pJson){
		TwitterBean mImprontaAlerta = new TwitterBean();
		try {
			JSONObject mObj = new JSONObject(pJson);
			mImprontaAlerta.setmFecha(mObj.getString("fecha"));

			mImprontaAlerta.setmMsg(mObj.getString("msg"));
		} catch (JSONException e) {
			mImprontaAlerta = null;
		}
		return mImprontaAlerta;
	}
	
	/**
	 * An empty string gives an empty list without parsing, and text that is not a valid array also
	 * gives an empty list.
	 */
	public static List<TwitterBean> fromJSONList(String pJson)	{
		List<TwitterBean> mListaImpronta = new ArrayList<TwitterBean>();
		TwitterBean mImprontaAlerta;
		try {
			if (pJson.length() > 0 ){
				JSONArray mArrayJson = new JSONArray(pJson);
				int i = 0, length = mArrayJson.length();
				while(i< length){
					// Each element is read as text and parsed again by fromJSON.
					mImprontaAlerta = TwitterBean.fromJSON(mArrayJson.getString(i++));
					if (mImprontaAlerta != null) 
						mListaImpronta.add(mImprontaAlerta);
					else {
						// one invalid element discards the whole list
						mListaImpronta.removeAll(mListaImpronta);
						break;
					}
				}
			}
		} catch (JSONException e) {
			System.out.println(e.toString());
			mListaImpronta.clear();
		}
		return mListaImpronta;
	}

}
