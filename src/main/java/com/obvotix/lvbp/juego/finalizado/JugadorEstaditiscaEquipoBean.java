/*
 * Holds one player's statistics row for one team in a game, built from a JSON object by fromJSON
 * or as a header row by the constructor. fromJSONList turns a JSON array into a list of these, all
 * or nothing. The stat fields are generic slots: for a batter they hold VB, C, H, CI and AVE, and
 * for a pitcher JG, JP, IP, CL and EFE, as the headers in EstadisticaActivity show.
 */
package com.obvotix.lvbp.juego.finalizado;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Almacena informacion acerca de las Estadisticas de un Jugador 
 * dentro de un Juego
 */
public class JugadorEstaditiscaEquipoBean {
	// equipo_id
	private String mEquipo_id;
	/**
	 * Numeric copy of mEquipo_id used for team filtering. It stays 0 when the id is null, as it is
	 * for header rows.
	 */
	private int mIdEquipo;
	// tipo
	private String mTipo;
	// #
	private int mId;
	// Jugador
	private String mJugador;
	// vb
	private String mVb_mJg;
	// c
	private String mC_mJp;
	// h
	private String mH_mIp;
	// ci
	private String mCi_mCl;
	// bb
	private String mBB;
	// k
	private String mK;
	// AVE
	private String mAve_mEfe;
	// orden
	private String mOrden;
	// Tipo de Jugador
	public static final String TIPO_BATEADOR = "1";
	/**
	 * Player types as text, to be compared with the tipo field.
	 */
	public static final String TIPO_PITCHER = "2";

	public JugadorEstaditiscaEquipoBean() {

	}

	public JugadorEstaditiscaEquipoBean(String equipo_id, String tipo, int id, String jugador, String vb_jg, String c_jp, String h_ip,
			String ci_cl, String bb, String k, String ave_efe, String orden) {
		this.mEquipo_id = equipo_id;
		// The null check lets header rows be built without an id. Non-numeric id text throws
		// NumberFormatException out of this constructor.
		if (this.mEquipo_id!=null) {
			this.mIdEquipo = Integer.parseInt(equipo_id);
		}
		this.mTipo = tipo;
		this.mId = id;
		this.mJugador = jugador;
		this.mVb_mJg = vb_jg;
		this.mC_mJp = c_jp;
		this.mH_mIp = h_ip;
		this.mCi_mCl = ci_cl;
		this.mBB = bb;
		this.mK = k;
		this.mAve_mEfe = ave_efe;
		this.mOrden = orden;
	}

	public String getEquipo_id() {
		return mEquipo_id;
	}
	
	public int getIdEquipo() {
		return mIdEquipo;
	}

	public void setEquipo_id(String equipo_id) {
		this.mEquipo_id = equipo_id;
		// Parses unconditionally, so null or non-numeric text throws NumberFormatException; fromJSON
		// then returns null.
		this.mIdEquipo = Integer.parseInt(equipo_id);
	}

	public String getTipo() {
		return mTipo;
	}

	public void setTipo(String tipo) {
		this.mTipo = tipo;
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public String getJugador() {
		return mJugador;
	}

	public void setJugador(String jugador) {
		this.mJugador = jugador;
	}

	public String getVb_mJg() {
		return mVb_mJg;
	}

	public void setVb_mJg(String vb_jg) {
		this.mVb_mJg = vb_jg;
	}

	public String getC_mJp() {
		return mC_mJp;
	}

	public void setC_mJp(String c_jp) {
		this.mC_mJp = c_jp;
	}

	public String getH_mIp() {
		return mH_mIp;
	}

	public void setH_mIp(String h_ip) {
		this.mH_mIp = h_ip;
	}

	public String getCi_mCl() {
		return mCi_mCl;
	}

	public void setCi_mCl(String ci_cl) {
		this.mCi_mCl = ci_cl;
	}

	public String getBB() {
		return mBB;
	}

	public void setBB(String bb) {
		this.mBB = bb;
	}

	public String getK() {
		return mK;
	}

	public void setK(String k) {
		this.mK = k;
	}

	public String getAve_mEfe() {
		return mAve_mEfe;
	}

	public void setAve_mEfe(String ave_efe) {
		this.mAve_mEfe = ave_efe;
	}

	public String getOrden() {
		return mOrden;
	}

	public void setOrden(String orden) {
		this.mOrden = orden;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(
				"JugadorEstadisticaEquipoBean [equipo_id=");
		sb.append(this.getEquipo_id()).append(", tipo=").append(this.getTipo());
		sb.append(", #=").append(this.getId()).append(", Jugador=")
				.append(this.getJugador());
		sb.append(", vb=").append(this.getVb_mJg()).append(", c=")
				.append(this.getC_mJp());
		sb.append(", h=").append(this.getH_mIp()).append(", ci=")
				.append(this.getCi_mCl());
		sb.append(", bb=").append(this.getBB()).append(", k=")
				.append(this.getK());
		sb.append(", ave=").append(this.getAve_mEfe()).append(", orden=")
				.append(this.getOrden());
		return sb.toString();
	}

	/**
	 * Every key is required and case-sensitive. A missing key, a value of the wrong type or an
	 * equipo_id that is not a number returns null instead of a bean.
	 */
	public static JugadorEstaditiscaEquipoBean fromJSON(String jsonString) {
		System.out.println("String: "+jsonString);
		JugadorEstaditiscaEquipoBean bean = new JugadorEstaditiscaEquipoBean();
		try {
			JSONObject obj = new JSONObject(jsonString);
			bean.setEquipo_id(obj.getString("equipo_id"));
			bean.setTipo(obj.getString("tipo"));
			// The "#" key must hold an integer, unlike the other keys, which are read as strings.
			bean.setId(obj.getInt("#"));
			bean.setJugador(obj.getString("Jugador"));
			bean.setVb_mJg(obj.getString("vb"));
			bean.setC_mJp(obj.getString("c"));
			bean.setH_mIp(obj.getString("h"));
			bean.setCi_mCl(obj.getString("ci"));
			bean.setBB(obj.getString("bb"));
			bean.setK(obj.getString("k"));
			bean.setAve_mEfe(obj.getString("AVE"));
			bean.setOrden(obj.getString("orden"));

		} catch (JSONException | NumberFormatException e) {
			bean = null;
		}
		return bean;
	}

	public static List<JugadorEstaditiscaEquipoBean> fromJSONList(
			String jsonString) {
		
		List<JugadorEstaditiscaEquipoBean> result = new ArrayList<JugadorEstaditiscaEquipoBean>();
		// An empty string gives an empty list without parsing. A null argument is not handled and
		// throws on the length call.
		if (jsonString.length() > 0) {
			try {
				JSONArray jsonArray = new JSONArray(jsonString);
				int len = jsonArray.length();
				for (int i = 0; i < len; i++) {
					// Each element is read as text and parsed again by fromJSON, so one element
					// can fail on its own.
					JugadorEstaditiscaEquipoBean bean = fromJSON(jsonArray
							.getString(i));
					if (bean != null) {
						result.add(bean);
					} else {
						// One element that cannot be read empties the whole list, e.g. if the
						// second of three objects lacks "k", the result is empty rather than
						// holding one bean.
						result.clear();
						break;
					}
				}
			} catch (JSONException e) {
				// Text that is not a valid JSON array, or an element that cannot be read, also
				// gives an empty list rather than an exception.
				result.clear();
			}
		}
		return result;
	}
}
