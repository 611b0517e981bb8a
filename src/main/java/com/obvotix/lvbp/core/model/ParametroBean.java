/*
 * Holds an id and value string pair and builds instances from JSON text. fromJSON reads the keys
 * "id" and "valor" from one object, and fromJSONList runs fromJSON on each element of a JSON
 * array.
 */
package com.obvotix.lvbp.core.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParametroBean
{
	private String mId;
	private String mValor;
	
	public ParametroBean()
	{
		mId = "";
		mValor = "";
	}

	public ParametroBean(String id, String valor)
	{
		mId = id;
		mValor = valor;
	}

	public void setId(String id)
	{
		mId = id;
	}

	public String getId()
	{
		return mId;
	}
	
	public void setValor(String valor)
	{
		mValor = valor;
	}

	public String getValor()
	{
		return mValor;
	}

	public String toString() 
	{
		StringBuilder sb = new StringBuilder(1024);
		sb.append("ParametroBean:");
		sb.append("id=").append(getId()).append(",");
		sb.append("valor=").append(getValor());
		return sb.toString();
	}
	
	/**
	 * Returns null instead of a half-filled bean when the text is not a JSON object or lacks
	 * either key.
	 */
	public static ParametroBean fromJSON(String jsonString) 
	{
		ParametroBean bean = new ParametroBean();
		try 
		{
			JSONObject obj = new JSONObject(jsonString);
			bean.setId(obj.getString("id"));
			bean.setValor(obj.getString("valor"));
		} 
		catch (JSONException jsone) 
		{
			bean = null;
		}
		return bean;
	}
	
	/**
	 * The result is all or nothing: one bad element clears whatever was already added. Empty input
	 * makes the JSONArray constructor throw, so it also yields an empty list.
	 */
	public static List<ParametroBean> fromJSONList(String jsonString) 
	{
		List<ParametroBean> list = new ArrayList<ParametroBean>();
		try 
		{
			JSONArray jsonArray = new JSONArray(jsonString);
			int len = jsonArray.length();
			for (int i = 0; i < len; i++) 
			{
				ParametroBean bean = fromJSON(jsonArray.getString(i));
				if (null == bean) 
				{
					list.clear();
					break;
				}
				list.add(bean);
			}
		} 
		catch (JSONException jsone) 
		{
			list.clear();
		}
		return list;
	}
}
