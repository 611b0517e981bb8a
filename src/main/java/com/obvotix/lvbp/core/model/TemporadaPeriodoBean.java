/*
 * Pairs a season string with a period string, compares pairs without regard to case, and converts
 * them to and from JSON under the keys "temporada" and "periodo". equals and hashCode both ignore
 * case, so two beans that differ only in case behave as one key in a hash set or map. toJSON and
 * fromJSON mirror each other. fromJSONList parses an array by passing each element through
 * fromJSON.
 */
package com.obvotix.lvbp.core.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemporadaPeriodoBean {
    
    private String mTemporada;
    private String mPeriodo;
    
    /**
     * Delegates with empty strings so the getters do not start out null, which equals, hashCode
     * and toString all need.
     */
    public TemporadaPeriodoBean() {
        this("", "");
    }
    
    /**
     * Both arguments should be non-null, because equals and hashCode call methods on the two
     * fields.
     */
    public TemporadaPeriodoBean(String temporada, String periodo) {
        setTemporada(temporada);
        setPeriodo(periodo);
    }
    
    public String getTemporada() {
        return mTemporada;
    }
    public void setTemporada(String temporada) {
        mTemporada = temporada;
    }
    public String getPeriodo() {
        return mPeriodo;
    }
    public void setPeriodo(String periodo) {
        mPeriodo = periodo;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TemporadaPeriodoBean)) {
            return false;
        }
        TemporadaPeriodoBean bean = (TemporadaPeriodoBean) obj;
        return (bean.getTemporada().equalsIgnoreCase(getTemporada()) && bean.getPeriodo().equalsIgnoreCase(getPeriodo()));
    }

    /** Equal beans, season and period alike but for case, give the same hash. */
    @Override
    public int hashCode() {
        return (getTemporada().toLowerCase() + " - " + getPeriodo().toLowerCase()).hashCode();
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(1024);
        sb.append(getTemporada());
        sb.append(" - ");
        sb.append(getPeriodo());
        return sb.toString();
    }
    
    /**
     * Returns the empty string if building the object throws.
     */
    public String toJSON() {
        String jsonString = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("temporada", getTemporada());
            obj.put("periodo", getPeriodo());
            jsonString = obj.toString();
        }
        catch (JSONException e) {
            // Do nothing
        }
        return jsonString;
    }
    
    public static TemporadaPeriodoBean fromJSON(String jsonString) {
        TemporadaPeriodoBean bean = new TemporadaPeriodoBean();
        try {
            JSONObject obj = new JSONObject(jsonString);
            bean.setTemporada(obj.getString("temporada"));
            bean.setPeriodo(obj.getString("periodo"));
        }
        catch (JSONException e) {
            bean = null;
        }
        return bean;
    }
    
    /**
     * Empty input returns an empty list without parsing, while null input would throw on length().
     * Any element that fails to parse clears the list, so callers get either every bean or none.
     */
    public static List<TemporadaPeriodoBean> fromJSONList(String jsonList) {
        List<TemporadaPeriodoBean> results = new ArrayList<TemporadaPeriodoBean>();
        
        if (jsonList.length() > 0) {
            try {
                JSONArray jsonArray = new JSONArray(jsonList);
                int len = jsonArray.length();
                for (int i=0; i<len; i++) {
                    TemporadaPeriodoBean bean = fromJSON(jsonArray.getString(i));
                    if (null == bean) {
                        results.clear();
                        break;
                    }
                    results.add(bean);
                }
            }
            catch (JSONException jsonException) {
                results.clear();
            }
        }
        return results;
    }
}
