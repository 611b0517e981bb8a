/*
 * Wraps a date held as text in yyyy-MM-dd form and shows it as dd/MM/yyyy through toString, using
 * two SimpleDateFormat instances owned by each bean. The text itself is written and read unchanged
 * under the JSON key "fecha" by toJSON and fromJSON, and fromJSONList builds a list of beans from
 * a JSON array, emptying it when any element fails.
 */
package com.obvotix.lvbp.core.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FechaBean {
	
	private String feFecha;
	private SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
	private SimpleDateFormat sdfData = new SimpleDateFormat("yyyy-MM-dd");
	
	public FechaBean(){
		
	}
	
	public FechaBean(String fe_fecha){
		this.feFecha = fe_fecha;
	}

	/**
	 * @return the feFecha
	 */
	public String getFeFecha() {
		return feFecha;
	}
	
	/**
	 * @param feFecha the feFecha to set
	 */
	public void setFeFecha(String feFecha) {
		this.feFecha = feFecha;
	}

	public String toString(){
		String fechaString = this.getFeFecha();
		
		// feFecha must be non-null; whitespace-only text trims to empty and is returned as the
		// empty string without parsing.
		fechaString = fechaString.trim();
		if (fechaString.length() != 0)
		{
			String fe = "";
			Date fecha;
			try {
				// DateFormat.parse reads from the start and need not consume the whole text, so
				// trailing characters after a valid date are ignored.
				fecha = sdfData.parse(fechaString);
				fe = sdf.format(fecha);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			// After a ParseException fe is still empty, so an unreadable date prints a stack trace
			// and displays as the empty string.
			fechaString = fe;
		}
		
		return fechaString;
	}
	
	public String toJSON() {
        String result = "";

        try {
            JSONObject jsonObject = new JSONObject();

            // Writes the raw yyyy-MM-dd text, so fromJSON reads back the same value; a null
            // feFecha makes put drop the key.
            jsonObject.put("fecha", this.getFeFecha());

            result = jsonObject.toString();
        } catch (JSONException ex) {
        }

        return result;
    }

    public static FechaBean fromJSON(String jsonString) {
    	FechaBean re = new FechaBean();

        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            re.setFeFecha(jsonObject.getString("fecha"));        
        } catch (JSONException ex) {
        	re = null;
        }

        return re;
    }

	public static List<FechaBean> fromJSONList(String jsonString) {
        List<FechaBean> results = new ArrayList<FechaBean>();
        int id = 0;
        String line;
        
        int length = jsonString.length();
        
        try {
            if (length > 0) {
                JSONArray jsonArray = new JSONArray(jsonString);

                FechaBean re;
                int len = jsonArray.length();

                for (id = 0; id < len; id++) {
                	line = jsonArray.getString(id);
                	re = fromJSON(line);

                	if (re == null) {
                		// removeAll with the list itself empties it, the same as clear.
                		results.removeAll(results);
                		return results;
                	}

                	results.add(re);
                }
            }
        } catch (JSONException e) {
        	// Errors parsing the array or reading an element print to standard output and leave an
        	// empty list.
        	System.out.println(e.toString());
            results.clear();
        }

        return results;
    }	
}
