/*
 * Holds one row of player statistics shared by batters and pitchers: a position value, the player
 * name and seven preformatted text columns. fromJSON uses the player type id passed in to pick
 * which seven JSON keys fill the columns, and left-pads each value with spaces to a fixed width.
 * fromJSONList applies the same type to every element of a JSON array and keeps the list only when
 * all rows parse.
 */
package com.obvotix.lvbp.core.model;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Estadisticas comunes entre Bateador y Pitcher
 */
public class EstadisticaBean {
	
	private String mPos;
	private String mNombreJugador;
	/**
	 * Seven entries when built by fromJSON; the constructor and setter store whatever array is
	 * passed, without copying.
	 */
	private String[] mDimensionArray;
	
	/**
	 * Constructores
	 */
	public EstadisticaBean() {
	}
	
	/**
	 * @param nbJugador
	 * @param dimensionArray
	 */
	public EstadisticaBean(String nbJugador, String[] dimensionArray){
		// Uses setNbJugador, the setter for mNombreJugador; mPos stays null here.
		this.setNbJugador(nbJugador);
		this.setDimensionArray(dimensionArray);
	}

	/**
	 * @return the pos
	 */
	public String getPos() {
		return mPos;
	}

	/**
	 * @param pos the pos to set
	 */
	public void setPos(String pos) {
		this.mPos = pos;
	}

	/**
	 * @return the mNombreJugador
	 */
	public String getNombreJugador() {
		return mNombreJugador;
	}

	/**
	 * @param mNombreJugador the mNombreJugador to set
	 */
	public void setNbJugador(String mNombreJugador) {
		this.mNombreJugador = mNombreJugador;
	}

	/**
	 * @return the mDimensionArray
	 */
	public String[] getDimensionArray() {
		return mDimensionArray;
	}

	/**
	 * @param mDimensionArray the mDimensionArray to set
	 */
	public void setDimensionArray(String[] mDimensionArray) {
		this.mDimensionArray = mDimensionArray;
	}

	public static EstadisticaBean fromJSON(String jsonString, int idTipoJugador) {
        EstadisticaBean es = new EstadisticaBean();

        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            
            // The position comes from the key "#"; all nine keys read here are required, and any
            // missing one turns the result into null.
            es.setPos(jsonObject.getString("#"));
            es.setNbJugador(jsonObject.getString("nbJugador"));
            
            // Column i holds the i-th key of the chosen group, padded by StringUtils.leftPad,
            // which adds leading spaces up to the width and leaves longer text unchanged: a batter
            // vb of "7" becomes "  7", and an ave of ".312" becomes " .312".
            String[] dimensionArray = new String[7];
            
            // Only the batter type selects the batter keys; every other value reads the pitcher keys.
            if (TipoJugadorBean.TIPO_BATEADOR == idTipoJugador)
            {
            	// Bateadores
	            dimensionArray[0] = StringUtils.leftPad(jsonObject.getString("vb"), 3);
	            dimensionArray[1] = StringUtils.leftPad(jsonObject.getString("ca"), 2);
	            dimensionArray[2] = StringUtils.leftPad(jsonObject.getString("h"), 2);
	            dimensionArray[3] = StringUtils.leftPad(jsonObject.getString("ci"), 2);
	            dimensionArray[4] = StringUtils.leftPad(jsonObject.getString("hr"), 2);
	            dimensionArray[5] = StringUtils.leftPad(jsonObject.getString("br"), 2);
	            dimensionArray[6] = StringUtils.leftPad(jsonObject.getString("ave"), 5);
            } else {
            	// Lanzadores
            	dimensionArray[0] = StringUtils.leftPad(jsonObject.getString("g"), 2);
                dimensionArray[1] = StringUtils.leftPad(jsonObject.getString("p"), 2);
                // Innings get width 4, so "9" becomes "   9" while "12.1" already fills it.
                dimensionArray[2] = StringUtils.leftPad(jsonObject.getString("inn"), 4);
                dimensionArray[3] = StringUtils.leftPad(jsonObject.getString("cl"), 2);
                dimensionArray[4] = StringUtils.leftPad(jsonObject.getString("bb"), 2);
                dimensionArray[5] = StringUtils.leftPad(jsonObject.getString("so"), 2);
                // era, like inn, is padded to 4 rather than the 2 used for counts.
                dimensionArray[6] = StringUtils.leftPad(jsonObject.getString("era"), 4);
            }
            es.setDimensionArray(dimensionArray);
        } catch (JSONException ex) {
        	es = null;
        }

        return es;
    }
	
	public static List<EstadisticaBean> fromJSONList(String jsonString, int idTipoJugador) {
        List<EstadisticaBean> results = new ArrayList<EstadisticaBean>();

        // Empty input returns an empty list without parsing; a null argument is not accepted
        // because length() is called on it.
        if (jsonString.length() > 0) {
            try {
                JSONArray jsonArray = new JSONArray(jsonString);

                EstadisticaBean es;
                String line;
                int id = 0;

                int len = jsonArray.length();

                for (id = 0; id < len; id++) {
                    line = jsonArray.getString(id);
                    // idTipoJugador is passed unchanged, so every row in one call is read with the
                    // same key set; a batter array parsed with a pitcher type fails on its first
                    // row and gives an empty list.
                    es = fromJSON(line, idTipoJugador);

                    if (es == null) {
                        results.clear();
                        return results;
                    }

                    results.add(es);
                }
            } catch (JSONException e) {
                results.clear();
            }
        }

        return results;
    }	
}
