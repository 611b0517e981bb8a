/*
 * Models a team with an integer id, nombre, nombreCorto and a logo byte array, and reads teams
 * from JSON. Equality and hashing rest on the id alone, so two beans with the same id but
 * different names count as equal in sets and maps. fromJSON fills only id and nombre; fromJSONList
 * applies it to each array element and returns an empty list if any element fails.
 */
package com.obvotix.lvbp.core.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EquipoBean {
	
	private int mId;
	private String mNombre;
	private String mNombreCorto;
	/**
	 * Stored and returned as the same array reference, with no copy on set or get.
	 */
	byte[] mLogo;
	
	public EquipoBean(){
		
	}
	
	public EquipoBean(int id, String nombre){
		this.mId = id;
		this.mNombre = nombre;
	}
	
	public EquipoBean(int id, String nombre, String nombreCorto){
		this.mId = id;
		this.mNombre = nombre;
		this.mNombreCorto = nombreCorto;
	}
	
	public EquipoBean(int id, String nombre, String nombreCorto, byte[] logo){
		this.mId = id;
		this.mNombre = nombre;
		this.mNombreCorto = nombreCorto;
		this.mLogo = logo;
	}

	public int getId() {
		return mId;
	}

	public void setId(int mId) {
		this.mId = mId;
	}
	
	public String getNombre() {
		return mNombre;
	}

	public void setNombre(String mNombre) {
		this.mNombre = mNombre;
	}

	public String getNombreCorto() {
		return mNombreCorto;
	}

	public void setNombreCorto(String mNombreCorto) {
		this.mNombreCorto = mNombreCorto;
	}

	public byte[] getLogo() {
		return mLogo;
	}

	public void setLogo(byte[] mLogo) {
		this.mLogo = mLogo;
	}

	public String toString(){
		// nombre must be set first, since StringBuilder's constructor throws NullPointerException
		// for a null string.
		StringBuilder returnString = new StringBuilder(this.getNombre());
		return returnString.toString();
	}
	
	public int hashCode() {
        int PRIME = 59;
        int result = 5;

        // Depends only on mId, matching equals; for id 3 the hash is 5 * 59 + 3 = 298.
        result = result * PRIME + this.mId;
        return result;
    }
	
	public boolean equals(Object o) {
        //allow Subclass to use instance of check
        boolean isEqual = (o instanceof EquipoBean);

        // Any subclass instance passes the instanceof test, so the result then rests on the ids
        // alone.
        if (isEqual) {
        	EquipoBean obj = (EquipoBean) o;

            //compare id
            isEqual = (obj.getId() == getId());
        }

        return isEqual;
    }
	
	public static EquipoBean fromJSON(String jsonString) {
        EquipoBean eq = new EquipoBean();

        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            // nombreCorto and logo are not read from JSON and stay null; a missing id or nombre
            // makes the whole result null.
            eq.setId(jsonObject.getInt("id"));
            eq.setNombre(jsonObject.getString("nombre"));
        } catch (JSONException ex) {
        	eq = null;
        }

        return eq;
    }
	
	public static List<EquipoBean> fromJSONList(String jsonString) {
        List<EquipoBean> results = new ArrayList<EquipoBean>();

        if (jsonString.length() > 0) {
            try {
                JSONArray jsonArray = new JSONArray(jsonString);

                EquipoBean eq;
                String line;
                int id = 0;

                int len = jsonArray.length();

                for (id = 0; id < len; id++) {
                    line = jsonArray.getString(id);
                    eq = fromJSON(line);

                    // Any unparseable element clears what was collected, so the result holds every
                    // team or none.
                    if (eq == null) {
                        results.clear();
                        return results;
                    }

                    results.add(eq);
                }
            } catch (JSONException e) {
                results.clear();
            }
        }

        return results;
    }
}
