/*
 * Describes a roster player with an integer id and twelve String fields, and converts it to and
 * from JSON. toJSON and fromJSON use the same mixed-case keys, so a bean with every field set
 * survives a round trip, and fromJSONList parses a JSON array into beans, all or none. The class
 * also holds a position code for pitchers and four group codes as constants.
 */
package com.obvotix.lvbp.core.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JugadorBean {
	
	/**
	 * JugadorDetalleBean.fromJSON compares a position against this value, ignoring case, to choose
	 * pitcher statistic keys.
	 */
	public static final String JUGADOR_PITCHER = "P";
	
	public static final String GRUPO_PITCHER = "PI";
	public static final String GRUPO_CATCHER= "CA";
	public static final String GRUPO_OUTFIELD = "OU";
	public static final String GRUPO_INFIELD = "IN";

	private int mId;
	private String mJugador;
	private String mNombreCompleto;
	private String mPos;
	private String mGrupo;
	private String mBatea;
	private String mLanza;
	private String mAlto;
	private String mPeso;
	private String mEdad;
	private String mCiudad;
	private String mPais;
	private String mNumero;
	
	public JugadorBean(){
		
	}
	
	/**
	 * Takes all thirteen values in the same order toString appends them; the twelve strings share
	 * one type, so swapped arguments still compile.
	 */
	public JugadorBean(int id, String mJugador, String nombreCompleto, String mPos, String grupo, String mBatea, String mLanza, String mAlto, String mPeso, String mEdad, String ciudad, String mPais, String numero){
		this.mId = id;
		this.mJugador = mJugador;
		this.mNombreCompleto = nombreCompleto;
		this.mPos = mPos;
		this.mGrupo = grupo;
		this.mBatea = mBatea;
		this.mLanza = mLanza;
		this.mAlto = mAlto;
		this.mPeso = mPeso;
		this.mEdad = mEdad;
		this.mCiudad = ciudad;
		this.mPais = mPais;
		this.mNumero = numero;
	}

	public int getId() {
		return mId;
	}

	public void setId(int mId) {
		this.mId = mId;
	}

	public String getJugador() {
		return mJugador;
	}

	public void setJugador(String mJugador) {
		this.mJugador = mJugador;
	}

	public String getNombreCompleto() {
		return mNombreCompleto;
	}

	public void setNombreCompleto(String mNombreCompleto) {
		this.mNombreCompleto = mNombreCompleto;
	}

	public String getPos() {
		return mPos;
	}

	public void setPos(String mPos) {
		this.mPos = mPos;
	}

	public String getGrupo() {
		return mGrupo;
	}

	public void setGrupo(String mGrupo) {
		this.mGrupo = mGrupo;
	}

	public String getBatea() {
		return mBatea;
	}

	public void setBatea(String mBatea) {
		this.mBatea = mBatea;
	}

	public String getLanza() {
		return mLanza;
	}

	public void setLanza(String mLanza) {
		this.mLanza = mLanza;
	}

	public String getAlto() {
		return mAlto;
	}

	public void setAlto(String mAlto) {
		this.mAlto = mAlto;
	}

	public String getPeso() {
		return mPeso;
	}

	public void setPeso(String mPeso) {
		this.mPeso = mPeso;
	}

	public String getEdad() {
		return mEdad;
	}

	public void setEdad(String mEdad) {
		this.mEdad = mEdad;
	}

	public String getCiudad() {
		return mCiudad;
	}

	public void setCiudad(String mCiudad) {
		this.mCiudad = mCiudad;
	}

	public String getPais() {
		return mPais;
	}

	public void setPais(String mPais) {
		this.mPais = mPais;
	}

	public String getNumero() {
		return mNumero;
	}

	public void setNumero(String mNumero) {
		this.mNumero = mNumero;
	}

	public String toString() {
        // Joins the fields with no separator and appends null fields as the text "null"; for id 7,
        // jugador "A" and the rest null, the result begins "7Anull", and it cannot be split back
        // into fields.
        StringBuilder returnString = new StringBuilder().append(this.getId())
        .append(this.getJugador())
        .append(this.getNombreCompleto())
        .append(this.getPos())
        .append(this.getGrupo())
        .append(this.getBatea())
        .append(this.getLanza())
        .append(this.getAlto())
        .append(this.getPeso())
        .append(this.getEdad())
        .append(this.getCiudad())
        .append(this.getPais())
        .append(this.getNumero());
        
        return returnString.toString();
    }
	
	public String toJSON() {
        String result = "";

        try {
            JSONObject jsonObject = new JSONObject();

            // Key spelling and case must match fromJSON exactly, for example "Mano_batea" and the
            // lowercase "grupo" and "id".
            jsonObject.put("id", this.getId());
	    // org.json's put removes the key when given null, so a bean with any unset string yields
	    // JSON that fromJSON turns into null.
	    jsonObject.put("Jugador",this.getJugador());
	    jsonObject.put("NombreCompleto",this.getNombreCompleto());
	    jsonObject.put("Pos",this.getPos());
	    jsonObject.put("grupo",this.getGrupo());
	    jsonObject.put("Mano_batea",this.getBatea());
	    jsonObject.put("Mano_lanza",this.getLanza());
	    jsonObject.put("Alto",this.getAlto());
	    jsonObject.put("Peso",this.getPeso());
	    jsonObject.put("Edad",this.getEdad());
	    jsonObject.put("Ciudad",this.getCiudad());
	    jsonObject.put("Pais",this.getPais());
	    jsonObject.put("Numero",this.getNumero());
	    
	    // Any JSONException leaves result as the empty string.
	    result = jsonObject.toString();
        } catch (JSONException ex) {
        }

        return result;
    }
	
	public static JugadorBean fromJSON(String jsonString) {
		JugadorBean jg = new JugadorBean();

        try {
            JSONObject jsonObject = new JSONObject(jsonString);
 	    
	    // All thirteen keys are required; a missing one throws, and the catch turns the whole bean
	    // into null.
	    jg.setId(jsonObject.getInt("id"));
	    jg.setJugador(jsonObject.getString("Jugador"));
            jg.setNombreCompleto(jsonObject.getString("NombreCompleto"));
        
            jg.setPos(jsonObject.getString("Pos")); 
            jg.setGrupo(jsonObject.getString("grupo"));
        
            jg.setBatea(jsonObject.getString("Mano_batea"));
            jg.setLanza(jsonObject.getString("Mano_lanza"));
        
            jg.setAlto(jsonObject.getString("Alto"));
            jg.setPeso(jsonObject.getString("Peso"));
        
            jg.setEdad(jsonObject.getString("Edad"));
        
            jg.setCiudad(jsonObject.getString("Ciudad"));
            jg.setPais(jsonObject.getString("Pais"));
        
            jg.setNumero(jsonObject.getString("Numero"));
        } catch (JSONException ex) {
        	jg = null;
        }

        return jg;
    }
	
	public static List<JugadorBean> fromJSONList(String jsonString) {
        List<JugadorBean> results = new ArrayList<JugadorBean>();

        int id = 0;
        String line;
        
        int length = jsonString.length();
        
        try {
            // Length is checked inside the try, so an empty string skips parsing and returns the
            // empty list; a null argument is not accepted.
            if (length > 0) {
                JSONArray jsonArray = new JSONArray(jsonString);

                JugadorBean jg;
                int len = jsonArray.length();

                for (id = 0; id < len; id++) {
                	line = jsonArray.getString(id);
                	jg = fromJSON(line);

                	// One failing element discards every bean already added and returns the
                	// emptied list.
                	if (jg == null) {
                		results.removeAll(results);
                		return results;
                	}

                	results.add(jg);
                }
            }
        } catch (JSONException e) {
            // Array-level JSON errors also give an empty list, indistinguishable from empty input.
            results.clear();
        }

        return results;
    }
}
