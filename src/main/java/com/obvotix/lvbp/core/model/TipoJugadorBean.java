/*
 * Models a player type as a numeric id plus a display name. Id 1 marks a batter and id 2 a
 * pitcher, which is what isBateador and isLanzador test. Equality and hashing look only at the id,
 * so two beans with the same id and different names are equal. Instances come from JSON objects
 * carrying an int "id" and a string "nombre".
 */
package com.obvotix.lvbp.core.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TipoJugadorBean
{
	private int mId;
	private String mNombre;

  	public static final int TIPO_BATEADOR = 1;
  	public static final int TIPO_LANZADOR = 2;
	
	/**
	 * Leaves the id at 0 and the name at null, so both type tests are false and toString returns
	 * null.
	 */
	public TipoJugadorBean()
	{
	}

	public TipoJugadorBean(int id, String nombre)
	{
		mId = id;
		mNombre = nombre;
	}

	public void setId(int id)
	{
		mId = id;
	}

	public int getId()
	{
		return mId;
	}

	public void setNombre(String nombre)
	{
		mNombre = nombre;
	}
	
	public String getNombre()
	{
		return mNombre;
	}
	
	public String toString()
	{
		return getNombre();
	}
	
	public boolean isBateador()
	{
		return TIPO_BATEADOR == getId();
	}
	
	public boolean isLanzador()
	{
		return TIPO_LANZADOR == getId();
	}
	
	public boolean equals(Object obj)
	{
		if (!(obj instanceof TipoJugadorBean)) return false;
		TipoJugadorBean bean = (TipoJugadorBean)obj;
		return bean.getId() == getId();
	}

	/**
	 * The hash depends only on the id, which keeps it consistent with equals: 59 * 5 + id, so id 2
	 * gives 297.
	 */
	public int hashCode()
	{
		int hash = 5;
		hash = 59 * hash + mId;
		return hash;
	}

	public static TipoJugadorBean fromJSON(String jsonString) 
	{
		TipoJugadorBean bean = new TipoJugadorBean();
		try {
			JSONObject obj = new JSONObject(jsonString);
			bean.setId(obj.getInt("id"));
			bean.setNombre(obj.getString("nombre"));
		} catch (JSONException jsone) {
			bean = null;
		}
		return bean;
	}
	
	
	/**
	 * An empty string skips parsing and returns an empty list. Any element that fails clears the
	 * whole list.
	 */
	public static List<TipoJugadorBean> fromJSONList(String jsonString)
	{
		List<TipoJugadorBean> list = new ArrayList<TipoJugadorBean>();
		if (jsonString.length() > 0)
		{
			try
			{
				JSONArray jsonArray = new JSONArray(jsonString);
				int len = jsonArray.length();
				for (int i = 0; i < len; i++)
				{
					TipoJugadorBean bean = fromJSON(jsonArray.getString(i));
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
		}
		return list;
	}
}
