/*
 * Holds a player detail record whose five statistic slots carry batting or pitching values
 * depending on position, beside id, jugador, BB, K, biografia, posicion and fuente. fromJSON reads
 * posicion first, then fills the shared slots from either the pitcher keys or the batter keys;
 * fromJSONList does that for each JSON array element. toString and valueOf form a separate
 * tilde-separated text encoding with a fixed field order.
 */
package com.obvotix.lvbp.core.model;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JugadorDetalleBean {
	private int mId;
	private String mJugador;
	/**
	 * Holds VB for batters or JG for pitchers, as chosen in fromJSON; the next three fields and
	 * mAve_mEfe share their slots the same way (C/JP, H/IP, CI/CL, AVE/EFE).
	 */
	private String mVb_mJg;
	private String mC_mJp;
	private String mH_mIp;
	private String mCi_mCl;
	private String mBB;
	private String mK;
	private String mAve_mEfe;
	private String mBiografia;
	private String mPosicion;
	private String mFuente;
	
	public JugadorDetalleBean(){
		
	}
	
	public JugadorDetalleBean(int id, String jugador, String vb_jg, String c_jp, String h_ip, String ci_cl, String bb, String k, String ave_efe, String biografia, String posicion, String fuente){
		this.mId = id;
		this.mJugador = jugador;
		this.mVb_mJg = vb_jg;
		this.mC_mJp = c_jp;
		this.mH_mIp = h_ip;
		this.mCi_mCl = ci_cl;
		this.mBB = bb;
		this.mK = k;
		this.mAve_mEfe = ave_efe;
		this.mBiografia = biografia;
		this.mPosicion = posicion;
		this.mFuente = fuente;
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

	public String getVb_mJg() {
		return mVb_mJg;
	}

	public void setVb_mJg(String mVb_mJg) {
		this.mVb_mJg = mVb_mJg;
	}

	public String getC_mJp() {
		return mC_mJp;
	}

	public void setC_mJp(String mC_mJp) {
		this.mC_mJp = mC_mJp;
	}

	public String getH_mIp() {
		return mH_mIp;
	}

	public void setH_mIp(String mH_mIp) {
		this.mH_mIp = mH_mIp;
	}

	public String getCi_mCl() {
		return mCi_mCl;
	}

	public void setCi_mCl(String mCi_mCl) {
		this.mCi_mCl = mCi_mCl;
	}

	public String getBB() {
		return mBB;
	}

	public void setBB(String mBB) {
		this.mBB = mBB;
	}

	public String getK() {
		return mK;
	}

	public void setK(String mK) {
		this.mK = mK;
	}

	public String getAve_mEfe() {
		return mAve_mEfe;
	}

	public void setAve_mEfe(String mAve_mEfe) {
		this.mAve_mEfe = mAve_mEfe;
	}

	public String getBiografia() {
		return mBiografia;
	}

	public void setBiografia(String mBiografia) {
		this.mBiografia = mBiografia;
	}

	public String getPosicion() {
		return mPosicion;
	}

	public void setPosicion(String mPosicion) {
		this.mPosicion = mPosicion;
	}

	public String getFuente() {
		return mFuente;
	}

	public void setFuente(String mFuente) {
		this.mFuente = mFuente;
	}
	
	/**
	 * Null fields become the text "null" between separators, and valueOf later stores that as the
	 * string "null", not as a null reference.
	 */
	public String toString(){
		// Campos separados por "~", en el orden que lee valueOf
		String returnString = new StringBuilder(2048).append(this.getId()).append("~").append(this.getJugador()).append("~").append(this.getVb_mJg()).append("~").append(this.getC_mJp()).append("~").append(this.getH_mIp()).append("~").append(this.getCi_mCl()).append("~").append(this.getBB()).append("~").append(this.getK()).append("~").append(this.getAve_mEfe()).append("~").append(this.getBiografia()).append("~").append(this.getPosicion()).append("~").append(this.getFuente()).toString();
		
		return returnString;
	}
	
	/**
	 * Assigns tokens by position 0 to 11 with no count check: fewer tokens leave later fields
	 * null, and tokens past the twelfth are ignored.
	 */
	public static JugadorDetalleBean valueOf(String str){
		JugadorDetalleBean jd = new JugadorDetalleBean();
		
		// StringTokenizer skips empty tokens, so an empty field shifts later values down a slot:
		// "7~X~~3" yields id 7, jugador X and vb_mJg 3, leaving mC_mJp null; a "~" inside
		// biografia shifts fields the same way.
		StringTokenizer stk = new StringTokenizer(str, "~");
		String valor;
		int i = 0;
		
		while(stk.hasMoreTokens()){
			valor = stk.nextToken();
			switch (i){
				case 0:
					// The first token must be an integer; otherwise Integer.parseInt throws
					// NumberFormatException, which valueOf does not catch.
					jd.setId(Integer.parseInt(valor));
					break;
				case 1:
					jd.setJugador(valor);
					break;
				case 2:
					jd.setVb_mJg(valor);
					break;
				case 3:
					jd.setC_mJp(valor);
					break;
				case 4:
					jd.setH_mIp(valor);
					break;
				case 5:
					jd.setCi_mCl(valor);
					break;
				case 6:
					jd.setBB(valor);
					break;
				case 7:
					jd.setK(valor);
					break;
				case 8:
					jd.setAve_mEfe(valor);
					break;
				case 9:
					jd.setBiografia(valor);
					break;
				case 10:
					jd.setPosicion(valor);
					break;
				case 11:
					jd.setFuente(valor);
					break;
			}
			i++;
		}
		return jd;
	}
	
	public static JugadorDetalleBean fromJSON(String jsonString) {
		JugadorDetalleBean jg = new JugadorDetalleBean();

        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            // The id comes from the key "#"; posicion must be read before the branch below because
            // it decides which keys are looked up.
            jg.setId(jsonObject.getInt("#"));
            jg.setJugador(jsonObject.getString("jugador"));
            jg.setBB(jsonObject.getString("BB"));
            jg.setK(jsonObject.getString("K"));
            jg.setBiografia(jsonObject.getString("biografia"));
            jg.setPosicion(jsonObject.getString("posicion"));
            jg.setFuente(jsonObject.getString("fuente"));

            // Case is ignored, so "p" and "P" both select JG, JP, IP, CL and EFE; any other
            // position, including an empty one, selects VB, C, H, CI and AVE, and a missing key in
            // the chosen set makes the result null.
            if (JugadorBean.JUGADOR_PITCHER.equalsIgnoreCase(jg.getPosicion())){
                jg.setVb_mJg(jsonObject.getString("JG"));
                jg.setC_mJp(jsonObject.getString("JP"));
                jg.setH_mIp(jsonObject.getString("IP"));
                jg.setCi_mCl(jsonObject.getString("CL"));
                jg.setAve_mEfe(jsonObject.getString("EFE"));
            }else{
                jg.setVb_mJg(jsonObject.getString("VB"));
                jg.setC_mJp(jsonObject.getString("C"));
                jg.setH_mIp(jsonObject.getString("H"));
                jg.setCi_mCl(jsonObject.getString("CI"));
                jg.setAve_mEfe(jsonObject.getString("AVE"));
            }

        } catch (JSONException ex) {
        	jg = null;
        }

        return jg;
    }
	
	public static List<JugadorDetalleBean> fromJSONList(String jsonString) {
        List<JugadorDetalleBean> results = new ArrayList<JugadorDetalleBean>();

        
        // Empty input yields an empty list without parsing; a null argument is not accepted
        // because its length is read.
        if (jsonString.length() > 0) {
            try {
                JSONArray jsonArray = new JSONArray(jsonString);

                JugadorDetalleBean jg;
                String line;
                int id = 0;

                int len = jsonArray.length();

                for (id = 0; id < len; id++) {
                    line = jsonArray.getString(id);
                    jg = fromJSON(line);

                    // Any unparseable element clears the partial list and returns it, so the
                    // caller gets all details or none.
                    if (jg == null) {
                        results.clear();
                        return results;
                    }

                    results.add(jg);
                }
            } catch (JSONException e) {
                results.clear();
            }
        }

        return results;
    }
}
