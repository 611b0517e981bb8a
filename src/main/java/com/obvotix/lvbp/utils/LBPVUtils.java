/*
 * Connects local data and server JSON to the UI: it fills spinners from CoreDAO lists read through
 * a new DBHelper, and turns server status replies into a code and message. getStatusApp and
 * getResponse parse a JSON array into a two-element String array of code and message, both "" on
 * JSONException. isStatusAppOK decides from a status code whether the app may continue, using the
 * same Constants values.
 */
package com.obvotix.lvbp.utils;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.obvotix.lvbp.R;
import com.obvotix.lvbp.core.Constants;
import com.obvotix.lvbp.core.model.DimensionTipoJugadorBean;
import com.obvotix.lvbp.core.model.TipoJugadorBean;
import com.obvotix.lvbp.utils.db.CoreDAO;
import com.obvotix.lvbp.utils.db.DBHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LBPVUtils {
	
	/**
	 * Private constructor; the class is used only through its static methods.
	 */
	private LBPVUtils(){
		
	}

	/**
	 * Lists the categories of the given player type, labelled by each bean's toString; any
	 * exception is swallowed and the spinner keeps its previous adapter.
	 */
	public static void fillSpinnerCategoria(int tipoJugador, Spinner spCategoria, Context context){
		try {        
	        DBHelper dbHelper = new DBHelper(context);
			CoreDAO coreDAO = new CoreDAO(dbHelper );           
			List<DimensionTipoJugadorBean> categorias = coreDAO.getListDimensionTipoJugador(tipoJugador);
			
	        ArrayAdapter<DimensionTipoJugadorBean> adapter = new ArrayAdapter<DimensionTipoJugadorBean>(context, android.R.layout.simple_spinner_item,categorias);			
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			
			spCategoria.setAdapter(adapter);
	        
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Same pattern as fillSpinnerCategoria for the full list of player types; errors leave the
	 * spinner unchanged.
	 */
	public static void fillSpinnerTipoJugador(Spinner spTipoJugador, Context context){
		try {			
			DBHelper dbHelper = new DBHelper(context);
			CoreDAO coreDAO = new CoreDAO(dbHelper );           
			List<TipoJugadorBean> tipos = coreDAO.getListTipoJugador();
			
	        ArrayAdapter<TipoJugadorBean> adapter = new ArrayAdapter<TipoJugadorBean>(context, android.R.layout.simple_spinner_item,tipos);			
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        		
			spTipoJugador.setAdapter(adapter);
	        
		} catch (Exception e) {
			
		}	
	}
	
	/**
	 * Returns false when statusCode matches one of the four status constants, ignoring case, and
	 * the matching resource string is non-empty; unknown or null codes leave message "" and give
	 * true.
	 */
	public static boolean isStatusAppOK(Context context, String statusCode){
		String message = "";
		boolean result=true;
		
		System.out.println("statusCode="+statusCode);
		
		// The checks are independent ifs, so if two constants were equal the later message would
		// win.
		if(Constants.STATUS_APP_ACTUALIZACION.equalsIgnoreCase(statusCode)){
			message = context.getResources().getString(R.string.msgStatusAppActualizacion);
		}

		if(Constants.STATUS_APP_CERRADA.equalsIgnoreCase(statusCode)){
			message = context.getResources().getString(R.string.msgStatusAppCerrada); 
		}
		if(Constants.STATUS_APP_BANNED_BRAND.equalsIgnoreCase(statusCode)){
			message = context.getResources().getString(R.string.msgStatusAppBrand); 
		}
		if(Constants.STATUS_APP_EN_MANTENIMIENTO.equalsIgnoreCase(statusCode)){
			message = context.getResources().getString(R.string.msgStatusAppEnMatenimiento); 
		}		
				
		System.out.println("message="+message);
		if(message.length()>0){
			result = false;
		}
		return result;
	}
	
	/**
	 * Accepts two formats: a one-element array holding code and message, or an array of id/valor
	 * entries where the entry with id "status" supplies the code.
	 */
	public static String[] getStatusApp(String jsonString){
		String[] result= new String[2];
		result[0]="";
		result[1]="";
		
		String code = "";
		String message = "";
		try {
			JSONArray jArray = new JSONArray(jsonString);
			JSONObject jsonObject;
			int len = jArray.length();
			
			// e.g. [{"code":"X","message":"M"}] gives ["X","M"]; a missing key throws
			// JSONException and resets both to "".
			if(len==1){
				jsonObject = jArray.getJSONObject(0);
				code=jsonObject.getString("code");
				message=jsonObject.getString("message");
				result[0]=code;
				result[1]=message;
			}else{
				// An empty array reaches this loop, runs it zero times and returns ["",""]; every
				// entry scanned needs an "id", or getString throws and the whole result is
				// cleared.
				for(int a=0;a<len;a++){
					jsonObject = jArray.getJSONObject(a);
					if(jsonObject.getString("id").equalsIgnoreCase("status")){
						result[0]=jsonObject.getString("valor");
						result[1]="";
						
						// Codes are compared case-sensitively here, unlike isStatusAppOK; an
						// unmatched code keeps message "".
						if(Constants.STATUS_APP_CERRADA.equals(result[0])){
							result[1] = "La aplicacion esta cerrada. La puede eliminar de su movil.";
						}
						if(Constants.STATUS_APP_EN_MANTENIMIENTO.equals(result[0])){
							result[1] = "Estamos en mantenimiento. Por favor intente mas tarde.";
						}
						
						if(Constants.STATUS_APP_ACTUALIZACION.equals(result[0])){
							result[1] = "Hay una actualizacion disponible. Por favor, descargela.";
						}

						if(Constants.STATUS_APP_BANNED_BRAND.equals(result[0])){
							result[1] = "Fabricante no autorizado.";
						}
						
						// Only the first entry with id "status" is used.
						break;
					}
				}
			}
		} catch (JSONException e) {
			result[0]="";
			result[1]="";
		}

		return result;
	}	
	
	
	/**
	 * Reads only the first element's code and message; an empty array or a missing key throws
	 * JSONException and gives ["",""].
	 */
	public static String[] getResponse(String jsonString){
		String[] result= new String[2];
		result[0]="";
		result[1]="";
		
		String code = "";
		String message = "";
		try {
			JSONArray jArray = new JSONArray(jsonString);
			JSONObject jsonObject;
			int len = 0;
			jsonObject = jArray.getJSONObject(len);
			code=jsonObject.getString("code");
			message=jsonObject.getString("message");
			result[0]=code;
			result[1]=message;
			
		} catch (JSONException e) {
			result[0]="";
			result[1]="";
		}

		return result;
	}	
}
