/*
 * Holds one news item and parses items from the service's JSON. fromJSONList reads an array, and
 * fromJSON turns each element into a bean from the keys id, titulo, texto, fuente and fec_ing.
 */
package com.obvotix.lvbp.nota;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotaBean {
	private int	   	mId;
	private String  mTitulo;
	private String  mTexto;
	private String  mFechaIngreso;
	private String  mFuente;
	
	public NotaBean() {
	}
	
	public NotaBean(int id, String titulo, String texto,
			String fechaIngreso, String fuente) {
		super();
		mId = id;
		mTitulo = titulo;
		mTexto = texto;
		mFechaIngreso = fechaIngreso;
		mFuente = fuente;
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		mId = id;
	}

	public String getTitulo() {
		return mTitulo;
	}

	public void setTitulo(String titulo) {
		mTitulo = titulo;
	}

	public String getTexto() {
		return mTexto;
	}

	public void setTexto(String texto) {
		mTexto = texto;
	}

	public String getFuente() {
		return mFuente;
	}

	public void setFuente(String fuente) {
		mFuente = fuente;
	}

	public String getFechaIngreso() {
		return mFechaIngreso;
	}

	public void setFechaIngreso(String fechaIngreso) {
		mFechaIngreso = fechaIngreso;
	}
	
	@Override
	public String toString() {
		return "NotaBean [fechaIngreso=" + mFechaIngreso + ", fuente="
				+ mFuente + ", id=" + mId + ", texto=" + mTexto + ", titulo="
				+ mTitulo + "]";
	}

	/**
	 * Returns null, never a partial bean, when any key is missing or cannot be converted to its
	 * type.
	 */
	public static NotaBean fromJSON(String jsonString) {
		NotaBean bean = new NotaBean();
		try {
			JSONObject obj = new JSONObject(jsonString);
			bean.setId(obj.getInt("id"));
			bean.setTitulo(obj.getString("titulo"));
			bean.setTexto(obj.getString("texto"));
			bean.setFuente(obj.getString("fuente"));
			bean.setFechaIngreso(obj.getString("fec_ing"));
		} catch (JSONException e) {
			bean = null;
		}
		return bean;
	}
	
	/**
	 * All or nothing: an empty string, a malformed array or any bad element gives an empty list,
	 * never null. For example, three elements where the second lacks fuente yield an empty list.
	 */
	public static List<NotaBean> fromJSONList(String jsonString) {
		List<NotaBean> result = new ArrayList<NotaBean>();
		if (jsonString.length() > 0) {
			JSONArray jsonArray;
			try {
				jsonArray = new JSONArray(jsonString);
				int len = jsonArray.length();
				for (int i = 0; i < len; ++i) {
					// getString turns each element back into JSON text, which fromJSON parses
					// again.
					NotaBean bean = NotaBean.fromJSON(jsonArray.getString(i));
					if (bean != null) {
						result.add(bean);
					} else {
						result.clear();
						break;
					}
				}
			} catch (JSONException e) {
				result.clear();
			}
		}
		return result;
	}

}
