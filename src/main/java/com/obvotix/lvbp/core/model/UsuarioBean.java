/*
 * Holds one user's record as plain strings: email, season, period, an update flag, two entry
 * dates, an active flag and a notification text. A bean is filled either through the full
 * constructor or by fromJSON, which reads eight keys. No value is validated or converted. The only
 * interpretation of any field is isActivo, which reads the active flag.
 */
package com.obvotix.lvbp.core.model;

import org.json.JSONException;
import org.json.JSONObject;

public class UsuarioBean {

    private String mEmail;
    private String mTemporada;
    private String mPeriodo;
    private String mIn_update;
    private String mF_ing;
    private String mIn_activo;
    private String mF_ing_trivia;
    private String mNotificacion;
    
    
    /**
     * Leaves every field null, so isActivo returns false until setActivo is called.
     */
    public UsuarioBean() {
        
    }
    
    /**
     * Stores each argument as given, in the same order as the fields.
     */
    public UsuarioBean(String email, String temporada, String periodo,
        String in_update, String f_ing, String in_activo,
        String f_ing_trivia, String notificacion) {
        this.mEmail = email;
        this.mTemporada = temporada;
        this.mPeriodo = periodo;
        this.mIn_update = in_update;
        this.mF_ing = f_ing;
        this.mIn_activo = in_activo;
        this.mF_ing_trivia = f_ing_trivia;
        this.mNotificacion = notificacion;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        this.mEmail = email;
    }

    public String getTemporada() {
        return mTemporada;
    }

    public void setTemporada(String temporada) {
        this.mTemporada = temporada;
    }

    public String getPeriodo() {
        return mPeriodo;
    }

    public void setPeriodo(String periodo) {
        this.mPeriodo = periodo;
    }

    public String getInUpdate() {
        return mIn_update;
    }

    public void setInUpdate(String mIn_update) {
        this.mIn_update = mIn_update;
    }

    public String getFecIng() {
        return mF_ing;
    }

    public void setFecIng(String mF_ing) {
        this.mF_ing = mF_ing;
    }

    /**
     * True only for "S" or "s". Calling the method on the literal makes a null flag give false
     * rather than throw, so "N", "" and null all give false.
     */
    public boolean isActivo() {
        return "S".equalsIgnoreCase(mIn_activo);
    }

    public String getInActivo() {
        return mIn_activo;
    }

    /**
     * Stores the raw flag, which getInActivo returns unchanged and isActivo interprets.
     */
    public void setActivo(String active) {
        this.mIn_activo = active;
    }

    public String getFecIngTrivia() {
        return mF_ing_trivia;
    }

    public void setFecIngTrivia(String mF_ing_trivia) {
        this.mF_ing_trivia = mF_ing_trivia;
    }

    public void setNotificacion (String mNotificacion) {
        this.mNotificacion = mNotificacion;
    }

    public String getNotificacion() {
        return mNotificacion;
    }
    
    /**
     * The keys are read in order and the first missing one throws. The item is then set to null,
     * so a partly filled bean never reaches the caller. Note that the JSON key "tx_notificacion"
     * feeds the notification field.
     */
    public static UsuarioBean fromJSON(String jsonString) {
        
        UsuarioBean item = new UsuarioBean();
        try {
            JSONObject jUsuario = new JSONObject(jsonString);
            
            item.setEmail(jUsuario.getString("email"));
            item.setTemporada(jUsuario.getString("temporada"));
            item.setPeriodo(jUsuario.getString("periodo"));
            item.setInUpdate(jUsuario.getString("in_update"));
            item.setFecIng(jUsuario.getString("f_ing"));
            item.setActivo(jUsuario.getString("in_activo"));
            item.setFecIngTrivia(jUsuario.getString("f_ing_trivia"));
            item.setNotificacion(jUsuario.getString("tx_notificacion"));
            
        } catch (JSONException e) {
            item = null;
        }

        return item;
    }
    
}
