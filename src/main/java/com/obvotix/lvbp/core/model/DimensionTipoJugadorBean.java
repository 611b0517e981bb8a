/*
 * Carries one dimension entry for a player type: two integer ids, nombre, siglas, campo and a
 * checked value held as a String, filled either by the constructor or from JSON. fromJSONList
 * parses a JSON array, passes each element's string to fromJSON, and keeps results only when every
 * element parses; toString returns nombre alone.
 */
package com.obvotix.lvbp.core.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DimensionTipoJugadorBean{
	
	private int mIdTipoJugador;
	private int mId;
	private String mNombre;
	private String mSiglas;
	private String mCampo;
	private String mChecked;
	
	public DimensionTipoJugadorBean(){
		
	}
	
	/**
	 * Leaves mChecked null; only fromJSON or setChecked fill it.
	 */
	public DimensionTipoJugadorBean( int idTipoJugador, int id, String nombre, String siglas, String campo){
		this.mIdTipoJugador = idTipoJugador;
		this.mId = id;
		this.mNombre = nombre;
		this.mSiglas = siglas;
		this.mCampo = campo;
	}

	/**
	 * @return the mIdTipoJugador
	 */
	public int getIdTipoJugador() {
		return mIdTipoJugador;
	}

	/**
	 * @param mIdTipoJugador the mIdTipoJugador to set
	 */
	public void setIdTipoJugador(int mIdTipoJugador) {
		this.mIdTipoJugador = mIdTipoJugador;
	}

	/**
	 * @return the mId
	 */
	public int getId() {
		return mId;
	}

	/**
	 * @param mId the mId to set
	 */
	public void setId(int mId) {
		this.mId = mId;
	}

	/**
	 * @return the mNombre
	 */
	public String getNombre() {
		return mNombre;
	}

	/**
	 * @param mNombre the mNombre to set
	 */
	public void setNombre(String mNombre) {
		this.mNombre = mNombre;
	}

	/**
	 * @return the mSiglas
	 */
	public String getSiglas() {
		return mSiglas;
	}

	/**
	 * @param mSiglas the mSiglas to set
	 */
	public void setSiglas(String mSiglas) {
		this.mSiglas = mSiglas;
	}

	/**
	 * @return the mCampo
	 */
	public String getCampo() {
		return mCampo;
	}

	/**
	 * @param mCampo the mCampo to set
	 */
	public void setCampo(String mCampo) {
		this.mCampo = mCampo;
	}

	/**
	 * @return the mChecked
	 */
	public String getChecked() {
		return mChecked;
	}

	/**
	 * @param mChecked the mChecked to set
	 */
	public void setChecked(String mChecked) {
		this.mChecked = mChecked;
	}
	
	public static DimensionTipoJugadorBean fromJSON(String jsonString) {
        DimensionTipoJugadorBean dt = new DimensionTipoJugadorBean();

        try {
            // Every key is required: a missing key or a value of the wrong type throws
            // JSONException, and the partly filled bean is dropped as null rather than returned.
            JSONObject jsonObject = new JSONObject(jsonString);
            dt.setIdTipoJugador(jsonObject.getInt("idTipoJugador"));
            dt.setId(jsonObject.getInt("id"));
            dt.setNombre(jsonObject.getString("nombre"));
            dt.setSiglas(jsonObject.getString("siglas"));
            dt.setCampo(jsonObject.getString("campo"));
            dt.setChecked(jsonObject.getString("checked"));
            
        }catch (JSONException ex){
        	dt = null;
        }
        return dt;
	}
	
	public String toString(){
		// Returns null when nombre was never set.
		return this.getNombre();
	}
	
	public static List<DimensionTipoJugadorBean> fromJSONList(String jsonString) {
        List<DimensionTipoJugadorBean> results = new ArrayList<DimensionTipoJugadorBean>();
        // An empty string skips parsing and yields an empty list; jsonString must be non-null
        // because its length is read first.
        if (jsonString.length() > 0) {
            try {
                JSONArray jsonArray = new JSONArray(jsonString);

                DimensionTipoJugadorBean dt;
                String line;
                int id = 0;

                int len = jsonArray.length();

                for (id = 0; id < len; id++) {
                    // Each element is fetched with getString and parsed by fromJSON as its own
                    // JSON object text.
                    line = jsonArray.getString(id);
                    dt = fromJSON(line);

                    // All-or-nothing: if the third of five elements fails, the two beans already
                    // collected are cleared and an empty list is returned.
                    if (dt == null) {
                        results.clear();
                        return results;
                    }

                    results.add(dt);
                }
            } catch (JSONException e) {
                results.clear();
            }
        }

        return results;
    }	
}
