/*
 * Holds one row of the leader list (position, player, team, stat field and value) and builds it
 * from the JSON that the activity receives. fromJSONList parses an array of such objects and is
 * all-or-nothing: any malformed element or array yields an empty list rather than a partial one.
 */
package com.obvotix.lvbp.liderato;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LideratoBean 
{
	private String mPos;
	private int mIdJugador;
    private String mNombreJugador;
    private int mIdEquipo;
    private String mNombreEquipo;
    private String mCampo;
    private String mValor;
    
	public LideratoBean() {

	}
	
	public LideratoBean(String pos, int idEquipo, String nombreEquipo, int idJugador,
			String nombreJugador, String campo,String valor)
	{
		this.mPos=pos;
		this.mIdEquipo=idEquipo;
		this.mNombreEquipo=nombreEquipo;
		this.mIdJugador = idJugador;
		this.mNombreJugador = nombreJugador;
		this.mCampo=campo;
		this.mValor=valor;
	}
	
	public String getPos() {
		return mPos;
	}

	public void setPos(String pos) {
		this.mPos = pos;
	}


	public String getNombreJugador() {
		return mNombreJugador;
	}

	public void setNombreJugadotr(String nombreJugador) {
		this.mNombreJugador = nombreJugador;
	}


	public String getNombreEquipo() {
		return mNombreEquipo;
	}

	public void setNombreEquipo(String nombreEquipo) {
		this.mNombreEquipo = nombreEquipo;
	}

	public int getIdJugador() {
		return mIdJugador;
	}

	public void setIdJugador(int idJugador) {
		this.mIdJugador = idJugador;
	}
	
	public int getIdEquipo() {
		return mIdEquipo;
	}

	public void setIdEquipo(int idEquipo) {
		this.mIdEquipo = idEquipo;
	}
	
	public String getCampo() {
		return mCampo;
	}
	
	public void setCampo(String campo) {
		this.mCampo = campo;
	}
	
	public String getValor() {
		return mValor;
	}
	
	public void setValor(String valor) {
		this.mValor = valor;
	}
	
	@Override
	public String toString()  {
		return "LideratoBean [mCampo=" + mCampo + ", mIdEquipo=" + mIdEquipo
				+ ", mIdJugador=" + mIdJugador + ", mNombreJugadotr="
				+ mNombreJugador + ", mNomnbEquipo=" + mNombreEquipo
				+ ", mPos=" + mPos + ", mValor=" + mValor + "]";
	}

	/**
	 * Returns null instead of throwing when the text is not an object or any of the seven keys is
	 * missing or of the wrong type; for example a non-numeric "idJugador" makes getInt fail.
	 */
	public static LideratoBean fromJSON (String jsonString) {
		LideratoBean bean = new LideratoBean();
		try {
			JSONObject obj = new JSONObject(jsonString);
			bean.setPos(obj.getString("pos"));
			bean.setIdJugador(obj.getInt("idJugador"));
			bean.setNombreJugadotr(obj.getString("nbJugador"));
			bean.setIdEquipo(obj.getInt("idEquipo"));
			bean.setNombreEquipo(obj.getString("nbEquipo"));
			bean.setCampo(obj.getString("campo"));
			bean.setValor(obj.getString("valor"));
		} catch (JSONException e) {
			bean = null;
		}
		return bean;
	}

	public static List<LideratoBean> fromJSONList(String jsonString) {
		List<LideratoBean> result = new ArrayList<LideratoBean>();
		// An empty string yields an empty list without being parsed.
		if (jsonString.length()>0)
		{
			try {
				JSONArray jsonArray = new JSONArray(jsonString);
				int len = jsonArray.length();
				for (int i = 0; i < len; i++) {
					// getString(i) gives each element as JSON text, which fromJSON then parses
					// again as an object.
					LideratoBean bean = fromJSON(jsonArray.getString(i));
					if (bean == null) {
						// One element that fails to parse discards the rows already collected, so
						// the caller sees "no rows" rather than a partial list.
						result.clear();
						break;
					}
					else
						result.add(bean);
				}
			} catch (JSONException e) {
				result.clear();
			}
		}
		return result;    
	}

}
