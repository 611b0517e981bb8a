/*
 * Holds one inning's snapshot of a game as plain strings: game and inning ids, visiting and home
 * club names with their ca, to_ca, to_h and to_e values, outs, primera, segunda, tercera and
 * inning_periodo. Beans are built through the constructor or the setters, or parsed by fromJSON,
 * which fromJSONList calls once for each array element. No value is checked or converted; each
 * field keeps the text it was given. Parsing is all-or-nothing: a bad object yields null, and a
 * bad element yields an empty list.
 */
package com.obvotix.lvbp.juego;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IningBean {

	private String mIdGame;
	private String mNro_ining;
	private String mNbVisitante;
	private String mCa_vis;
	private String mNbHomeClub;
	private String mCa_hc;
	private String mTo_ca_vis;
	private String mTo_h_vis;
	private String mTo_e_vis;
	private String mTo_ca_hc;
	private String mTo_h_hc;
	private String mTo_e_hc;
	private String mOuts;
	private String mPrimera;
	private String mSegunda;
	private String mTercera;
	private String mInning_periodo;
	
	/**
	 * Leaves every field null; fromJSON starts from this and fills each field through its setter.
	 */
	public IningBean() {

	}

	/**
	 * All seventeen parameters are String, so swapping two still compiles; the order follows the
	 * field list and the JSON keys read in fromJSON.
	 */
	public IningBean(String idgame, String nro_ining, String nbVis, String ca_vis, String nbHC, String ca_hc,
						String to_ca_vis, String to_h_vis, String to_e_vis,
						String to_ca_hc, String to_h_hc, String to_e_hc,
						String outs, String primera, String segunda, String tercera,
						String inning_periodo) {
		
		this.mIdGame = idgame;
		this.mNro_ining = nro_ining;
		this.mNbVisitante = nbVis;
		this.mCa_vis = ca_vis;
		this.mNbHomeClub = nbHC;
		this.mCa_hc = ca_hc;
		this.mTo_ca_vis = to_ca_vis;
		this.mTo_h_vis = to_h_vis;
		this.mTo_e_vis = to_e_vis;
		this.mTo_ca_hc = to_ca_hc;
		this.mTo_h_hc = to_h_hc;
		this.mTo_e_hc = to_e_hc;
		this.mOuts = outs;
		this.mPrimera = primera;
		this.mSegunda = segunda;
		this.mTercera = tercera;
		this.mInning_periodo = inning_periodo;
	}

	public String getIdGame() {
		return mIdGame;
	}

	public void setIdGame(String mIdGame) {
		this.mIdGame = mIdGame;
	}

	public String getNro_ining() {
		return mNro_ining;
	}

	public void setNro_ining(String mNro_ining) {
		this.mNro_ining = mNro_ining;
	}

	public String getNbVisitante() {
		return mNbVisitante;
	}

	public void setNbVisitante(String mNbVisitante) {
		this.mNbVisitante = mNbVisitante;
	}

	public String getCa_vis() {
		return mCa_vis;
	}

	public void setCa_vis(String mCa_vis) {
		this.mCa_vis = mCa_vis;
	}

	public String getNbHomeClub() {
		return mNbHomeClub;
	}

	public void setNbHomeClub(String mNbHomeClub) {
		this.mNbHomeClub = mNbHomeClub;
	}

	public String getCa_hc() {
		return mCa_hc;
	}

	public void setCa_hc(String mCa_hc) {
		this.mCa_hc = mCa_hc;
	}

	public String getTo_ca_vis() {
		return mTo_ca_vis;
	}

	public void setTo_ca_vis(String mTo_ca_vis) {
		this.mTo_ca_vis = mTo_ca_vis;
	}

	public String getTo_h_vis() {
		return mTo_h_vis;
	}

	public void setTo_h_vis(String mTo_h_vis) {
		this.mTo_h_vis = mTo_h_vis;
	}

	public String getTo_e_vis() {
		return mTo_e_vis;
	}

	public void setTo_e_vis(String mTo_e_vis) {
		this.mTo_e_vis = mTo_e_vis;
	}

	public String getTo_ca_hc() {
		return mTo_ca_hc;
	}

	public void setTo_ca_hc(String mTo_ca_hc) {
		this.mTo_ca_hc = mTo_ca_hc;
	}

	public String getTo_h_hc() {
		return mTo_h_hc;
	}

	public void setTo_h_hc(String mTo_h_hc) {
		this.mTo_h_hc = mTo_h_hc;
	}

	public String getTo_e_hc() {
		return mTo_e_hc;
	}

	public void setTo_e_hc(String mTo_e_hc) {
		this.mTo_e_hc = mTo_e_hc;
	}

	public String getOuts() {
		return mOuts;
	}

	public void setOuts(String mOuts) {
		this.mOuts = mOuts;
	}

	public String getPrimera() {
		return mPrimera;
	}

	public void setPrimera(String mPrimera) {
		this.mPrimera = mPrimera;
	}

	public String getSegunda() {
		return mSegunda;
	}

	public void setSegunda(String mSegunda) {
		this.mSegunda = mSegunda;
	}

	public String getTercera() {
		return mTercera;
	}

	public void setTercera(String mTercera) {
		this.mTercera = mTercera;
	}

	public String getInning_periodo() {
		return mInning_periodo;
	}

	public void setInning_periodo(String mInning_periodo) {
		this.mInning_periodo = mInning_periodo;
	}



	@Override
	public String toString() {
		// Joins all seventeen fields with no separator, so the result is a flat dump that cannot
		// be split back into fields. The builder starts from idGame, which must not be null, since
		// StringBuilder(String) throws NullPointerException on null; later null fields are
		// appended as the text null.
		StringBuilder sb = new StringBuilder(this.getIdGame());
		sb.append(this.getNro_ining());
		sb.append(this.getNbVisitante());
		sb.append(this.getCa_vis());
		sb.append(this.getNbHomeClub());
		sb.append(this.getCa_hc());
		sb.append(this.getTo_ca_vis());
		sb.append(this.getTo_h_vis());
		sb.append(this.getTo_e_vis());
		sb.append(this.getTo_ca_hc());
		sb.append(this.getTo_h_hc());
		sb.append(this.getTo_e_hc());
		sb.append(this.getOuts());
		sb.append(this.getPrimera());
		sb.append(this.getSegunda());
		sb.append(this.getTercera());
		sb.append(this.getInning_periodo());
		return sb.toString();
	}

	public static IningBean fromJSON(String jsonString) {
		IningBean ret = new IningBean();
		try {
			// Every key is required: getString throws JSONException for a missing key, and the
			// catch then drops the partly filled bean.
			JSONObject jsonObject = new JSONObject(jsonString);
			
			ret.setIdGame(jsonObject.getString("idGame"));
			// The JSON key is nro_inning, with two n's, unlike the field and setter names.
			ret.setNro_ining(jsonObject.getString("nro_inning"));
			ret.setNbVisitante(jsonObject.getString("nbVisitante"));
			ret.setCa_vis(jsonObject.getString("ca_vis"));
			ret.setNbHomeClub(jsonObject.getString("nbHomeClub"));
			ret.setCa_hc(jsonObject.getString("ca_hc"));
			ret.setTo_ca_vis(jsonObject.getString("to_ca_vis"));
			ret.setTo_h_vis(jsonObject.getString("to_h_vis"));
			ret.setTo_e_vis(jsonObject.getString("to_e_vis"));
			ret.setTo_ca_hc(jsonObject.getString("to_ca_hc"));
			ret.setTo_h_hc(jsonObject.getString("to_h_hc"));
			ret.setTo_e_hc(jsonObject.getString("to_e_hc"));
			ret.setOuts(jsonObject.getString("outs"));
			ret.setPrimera(jsonObject.getString("primera"));
			ret.setSegunda(jsonObject.getString("segunda"));
			ret.setTercera(jsonObject.getString("tercera"));
			ret.setInning_periodo(jsonObject.getString("inning_periodo"));
		} catch (JSONException e) {
			// Returning null rather than a partial bean lets fromJSONList detect the failure.
			ret = null;
		}
		return ret;
	}

	public static List<IningBean> fromJSONList(String jsonString) {
		List<IningBean> listadoRet = new ArrayList<IningBean>();
		// An empty string returns an empty list without parsing. jsonString must not be null,
		// because length() is called on it.
		if (jsonString.length() > 0) {
			IningBean b = null;
			try {
				JSONArray arr = new JSONArray(jsonString);
				int max = arr.length();
				for(int x=0; x<max; x++) {
					// Each element is read with getString, which gives the element's JSON text,
					// and that text is parsed again by fromJSON.
					b=fromJSON(arr.getString(x));
					// One element that cannot be parsed discards those already collected. For
					// example, a three-item array whose second item lacks outs returns an empty
					// list, not one bean.
					if(b==null) {
						listadoRet.clear();
						return listadoRet;
					} else {
						listadoRet.add(b);
					}
				}
			} catch (JSONException e) {
				// Malformed array text also yields an empty list, so a caller cannot tell a
				// failure from an empty array.
				listadoRet.clear();
			}
		}
		return listadoRet;
	}
}
