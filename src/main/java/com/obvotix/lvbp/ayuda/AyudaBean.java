/*
 * Holds one help entry (id, title, text) and builds entries from the service's JSON. fromJSONList
 * parses an array, hands each element's string form to fromJSON, and returns either all entries or
 * none.
 */
package com.obvotix.lvbp.ayuda;

import com.obvotix.lvbp.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AyudaBean {

    private int mId;
    private String mTitulo;
    private String mTexto;

    public AyudaBean() {

    }

    public AyudaBean(int id, String titulo, String texto) {
        this.mId = id;
        this.mTitulo = titulo;
        this.mTexto = texto;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public String getTitulo() {
        return mTitulo;
    }

    public void setTitulo(String titulo) {
        this.mTitulo = titulo;
    }

    public String getTexto() {
        return mTexto;
    }

    public void setTexto(String texto) {
        this.mTexto = texto;
    }

    @Override
    public String toString() {
        // Title and text are joined with no separator; for example, "A" and "b" give "Ab", and a
        // null field appears as "null".
        StringBuilder sb = new StringBuilder(1024);
        sb.append(getTitulo());
        sb.append(getTexto());
        return sb.toString();
    }

    public static AyudaBean fromJSON(String jsonObject) {
        AyudaBean ayudaEntity = null;
        try {

            // Fields id, titulo and texto are all required; a missing or mistyped one throws
            // JSONException and yields null.
            jsonObject = Utils.trimChars(jsonObject);
            JSONObject jsonObjResult = new JSONObject(jsonObject);
            ayudaEntity = new AyudaBean();
            ayudaEntity.setId(jsonObjResult.getInt("id"));
            ayudaEntity.setTitulo(jsonObjResult.getString("titulo"));
            ayudaEntity.setTexto(jsonObjResult.getString("texto"));

        } catch (JSONException e) {
            // Invalid JSON: the caller receives null
            ayudaEntity = null;
        }

        return ayudaEntity;
    }

    public static List<AyudaBean> fromJSONList(String jsonList) {
        List<AyudaBean> ayudaList = new ArrayList<AyudaBean>();

        // An empty string returns an empty list without parsing.
        if ( jsonList.length() > 0 ) {
            try {
                JSONArray array = new JSONArray(jsonList);
                int len = array.length();

                for (int i = 0; i < len; i++) {
                    AyudaBean ayudaEntity = fromJSON(array.getString(i));

                    // One bad element empties the whole result, so callers never receive a partial
                    // list.
                    if (ayudaEntity == null) {
                        ayudaList.clear();
                        return ayudaList;
                    }

                    ayudaList.add(ayudaEntity);
                }
            } catch (JSONException ex) {
                // An unparsable array also yields an empty list, never null.
                ayudaList.clear();

            }
        }

        return ayudaList;
    }

}
