/*
 * Holds one team's standing, an int id, a name and four values kept as strings, and builds such
 * beans from the web service's JSON. fromJSONList parses an array and passes each element to
 * fromJSON. Any bad element or malformed array gives an empty list, never a partial one.
 */
package com.obvotix.lvbp.posicion;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PosicionEquipoBean {	
	private int mId;
	private String mNombre;	
	private String mJJ;
	private String mJG;
	private String mJP;
	private String mDif;
	
	public PosicionEquipoBean(){}
	
	public PosicionEquipoBean(int id,
							  String nombre,
							  String jj,
							  String jg,
							  String jp,
							  String dif){
		this.mId=id;		
		this.mNombre=nombre;
		this.mJJ=jj;
		this.mJG=jg;
		this.mJP=jp;
		this.mDif=dif;
	}

	public void setId(int mId) {
		this.mId = mId;
	}

	public int getId() {
		return mId;
	}

	public void setNombre(String mNombre) {
		this.mNombre = mNombre;
	}

	public String getNombre() {
		return mNombre;
	}

	public void setJJ(String mJJ) {
		this.mJJ = mJJ;
	}

	public String getJJ() {
		return mJJ;
	}

	public void setJG(String mJG) {
		this.mJG = mJG;
	}

	public String getJG() {
		return mJG;
	}

	public void setJP(String mJP) {
		this.mJP = mJP;
	}

	public String getJP() {
		return mJP;
	}

	public void setDif(String mDif) {
		this.mDif = mDif;
	}

	public String getDif() {
		return mDif;
	}
	
	@Override
	public String toString() {
		return "PosicionEquipoBean [mDif=" + mDif + ", mId=" + mId + ", mJG="
				+ mJG + ", mJJ=" + mJJ + ", mJP=" + mJP + ", mNombre="
				+ mNombre + "]";
	}

	/**
	 * Reads the keys Id, Equipo, ju, gan, per and Dif; a missing or mistyped key returns null
	 * instead of throwing.
	 */
	public static PosicionEquipoBean fromJSON(String jsonString){
		PosicionEquipoBean bean=new PosicionEquipoBean();
		
		try{
			JSONObject obj=new JSONObject(jsonString);
			
			bean.setId(obj.getInt("Id"));
			String equipo=obj.getString("Equipo");
			//Solo se conserva la primera palabra del nombre del equipo
			int pos=equipo.indexOf(' ');
			if(pos >= 0)
				equipo=equipo.substring(0,pos);
			bean.setNombre(equipo);
			bean.setJJ(obj.getString("ju"));
			bean.setJG(obj.getString("gan"));
			bean.setJP(obj.getString("per"));
			bean.setDif(obj.getString("Dif"));
		}catch(JSONException ex){
			bean=null;
		}
		
		return bean;
	}
	
	public static List<PosicionEquipoBean> fromJSONList(String jsonString){
		List<PosicionEquipoBean> result=new ArrayList<PosicionEquipoBean>();
		PosicionEquipoBean bean=null;
		JSONArray jsonArray=null;
		
		// An empty string gives an empty list without any parsing; a null string throws
		// NullPointerException.
		if(jsonString.length() > 0){
			try {
				jsonArray = new JSONArray(jsonString);
				
				for(int i=0;i < jsonArray.length() ;i++){
					// getString returns each element as its JSON text, so fromJSON can parse it
					// again as an object.
					bean=PosicionEquipoBean.fromJSON(jsonArray.getString(i));
					if(bean!=null)
						result.add(bean);
					else{
						// One bad element discards every bean already parsed.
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
