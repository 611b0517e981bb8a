package com.obvotix.lvbp.juego;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bean que contiene los datos de Juegos
 *
 */
public class JuegoBean {
	/**
	 * Public and not final, so any code can reassign them. getInfo compares status with equals,
	 * which is case-sensitive, while JuegoDetalleActivity uses equalsIgnoreCase.
	 */
	public static String STATUS_JUEGO_NO_INICIADO 		= "NO INICIADO";
	public static String STATUS_JUEGO_EN_PROCESO 		= "EN PROCESO";
	public static String STATUS_JUEGO_FINALIZADO 		= "FINALIZADO";
	public static String STATUS_JUEGO_RETRASADO_LLUVIA 	= "RETRASADO POR LLUVIA";
	public static String STATUS_JUEGO_SUSPENDIDO 		= "SUSPENDIDO";

	private String		idGame;
	private String 		fecha;
	private String 		horaInicio;
	private String 		horaFinal;

	private String 		stadium;
	private String 		ciudad;

	private String 		comentarioInicial;
	private String 		comentarioFinal;

	private int			idVisitante;
	private String 		nbVisitante;
	private int			caVisitante;
	private int			ganVisitante;
	private int			perVisitante;

	private int			idHomeClub;
	private String 		nbHomeClub;
	private int			caHomeClub;
	private int			ganHomeClub;
	private int			perHomeClub;

	private String		status; // el "Status" del juego

	private String 		info;
	private String 		message; // Para retornar algun mensaje de error

	private String		primera;
	private String		segunda;
	private String		tercera;

	private String		inning; // para identificar el inning actual

	public JuegoBean() {
	}

	/**
	 * @param idGame
	 * @param fecha
	 * @param horaInicio
	 * @param horaFinal
	 * @param stadium
	 * @param ciudad
	 * @param comentarioInicial
	 * @param comentarioFinal
	 * @param idVisitante
	 * @param nbVisitante
	 * @param caVisitante
	 * @param ganVisitante
	 * @param perVisitante
	 * @param idHomeClub
	 * @param nbHomeClub
	 * @param caHomeClub
	 * @param ganHomeClub
	 * @param perHomeClub
	 * @param status
	 * @param info
	 * @param primera
	 * @param segunda
	 * @param tercera
	 * @param inning
	 */
	public JuegoBean(String idGame, String fecha, String horaInicio,
			String horaFinal, String stadium, String ciudad,
			String comentarioInicial, String comentarioFinal, int idVisitante,
			String nbVisitante, int caVisitante, int ganVisitante,
			int perVisitante, int idHomeClub, String nbHomeClub,
			int caHomeClub, int ganHomeClub, int perHomeClub, String status,
			String info, String primera, String segunda, String tercera, String inning) {

		this.idGame = idGame;
		this.fecha = fecha;
		this.horaInicio = horaInicio;
		this.horaFinal = horaFinal;
		this.stadium = stadium;
		this.ciudad = ciudad;
		this.comentarioInicial = comentarioInicial;
		this.comentarioFinal = comentarioFinal;
		this.idVisitante = idVisitante;
		this.nbVisitante = nbVisitante;
		this.caVisitante = caVisitante;
		this.ganVisitante = ganVisitante;
		this.perVisitante = perVisitante;
		this.idHomeClub = idHomeClub;
		this.nbHomeClub = nbHomeClub;
		this.caHomeClub = caHomeClub;
		this.ganHomeClub = ganHomeClub;
		this.perHomeClub = perHomeClub;
		this.status = status;
		this.info = info;
		this.primera = primera;
		this.segunda = segunda;
		this.tercera = tercera;
		this.inning = inning;
	}

	/**
	 * @return the idGame
	 */
	public String getIdGame() {
		return idGame;
	}

	/**
	 * @param idGame the idGame to set
	 */
	public void setIdGame(String idGame) {
		this.idGame = idGame;
	}

	/**
	 * @return the fecha
	 */
	public String getFecha() {
		return fecha;
	}

	/**
	 * @param fecha the fecha to set
	 */
	public void setFecha(String fecha) {
		this.fecha = fecha;
	}

	/**
	 * @return the horaInicio
	 */
	public String getHoraInicio() {	return horaInicio; }

	/**
	 * Formato para mostrar la hora en un formato mas comprensible para el usuario
	 */
	public static String formatHora(String horaString) {
		// Turns a 24-hour "H:mm" text into a 12-hour label: "19:30" gives "7:30 p.m.", "12:05"
		// gives "12:05 m", and "07:30" gives "7:30 a.m.". Hour 0 is midnight, so "00:15"
		// gives "12:15 a.m.". Everything after the first colon is kept as is. An empty string
		// returns "". Null, a text without a colon, or a non-numeric hour throws.
		String result = "";

		if (horaString.length() > 0) {
			int pos = horaString.indexOf(":");
			int hora = Integer.parseInt(horaString.substring(0, pos), 10);

			String sufijo = "a.m.";

			if (hora == 12) {
				sufijo = "m";
			}

			if (hora > 12) {
				sufijo = "p.m.";
				hora -= 12;
			}

			if (hora == 0) {
				hora = 12;
			}

			StringBuffer sb = new StringBuffer();
			sb.append(hora);
			sb.append(":");
			sb.append(horaString.substring(pos+1));
			sb.append(" ").append(sufijo);

			result = sb.toString();
		}

		return result;
	}

	/**
	 * @param horaInicio the horaInicio to set
	 */
	public void setHoraInicio(String horaInicio) { this.horaInicio = horaInicio.trim(); }

	/**
	 * @return the horaFinal
	 */
	public String getHoraFinal() {
		return horaFinal;
	}

	/**
	 * @param horaFinal the horaFinal to set
	 */
	public void setHoraFinal(String horaFinal) {
		// Null becomes "" here, while setHoraInicio and setCiudad trim without a null check and
		// throw on null.
		this.horaFinal = horaFinal == null ? "" : horaFinal.trim();
	}

	/**
	 * @return the stadium
	 */
	public String getStadium() {
		return stadium;
	}

	/**
	 * @param stadium the stadium to set
	 */
	public void setStadium(String stadium) {
		this.stadium = stadium;
	}

	/**
	 * @return the ciudad
	 */
	public String getCiudad() {
		return ciudad;
	}

	/**
	 * @param ciudad the ciudad to set
	 */
	public void setCiudad(String ciudad) {
		// Throws on null; fromJSON passes only values read with getString.
		this.ciudad = ciudad.trim();
	}

	/**
	 * @return the comentarioInicial
	 */
	public String getComentarioInicial() {
		return comentarioInicial;
	}

	/**
	 * @param comentarioInicial the comentarioInicial to set
	 */
	public void setComentarioInicial(String comentarioInicial) {
		// Both a real null and the text "null" in any case become "", so the comment never shows
		// the word "null".
		this.comentarioInicial =
			comentarioInicial == null || comentarioInicial.equalsIgnoreCase("null") ? ""
				: comentarioInicial;
	}

	/**
	 * @return the comentarioFinal
	 */
	public String getComentarioFinal() {
		return comentarioFinal;
	}

	/**
	 * @param comentarioFinal the comentarioFinal to set
	 */
	public void setComentarioFinal(String comentarioFinal) {
		this.comentarioFinal =
			comentarioFinal == null || comentarioFinal.equalsIgnoreCase("null") ? ""
				: comentarioFinal;
	}

	/**
	 * @return the idVisitante
	 */
	public int getIdVisitante() {
		return idVisitante;
	}

	/**
	 * @param idVisitante the idVisitante to set
	 */
	public void setIdVisitante(int idVisitante) {
		this.idVisitante = idVisitante;
	}

	/**
	 * @return the nbVisitante
	 */
	public String getNbVisitante() {
		return nbVisitante;
	}

	/**
	 * @param nbVisitante the nbVisitante to set
	 */
	public void setNbVisitante(String nbVisitante) {
		this.nbVisitante = nbVisitante;
	}

	/**
	 * @return the caVisitante
	 */
	public int getCaVisitante() {
		return caVisitante;
	}

	/**
	 * @param caVisitante the caVisitante to set
	 */
	public void setCaVisitante(int caVisitante) {
		this.caVisitante = caVisitante;
	}

	/**
	 * @return the ganVisitante
	 */
	public int getGanVisitante() {
		return ganVisitante;
	}

	/**
	 * @param ganVisitante the ganVisitante to set
	 */
	public void setGanVisitante(int ganVisitante) {
		this.ganVisitante = ganVisitante;
	}

	/**
	 * @return the perVisitante
	 */
	public int getPerVisitante() {
		return perVisitante;
	}

	/**
	 * @param perVisitante the perVisitante to set
	 */
	public void setPerVisitante(int perVisitante) {
		this.perVisitante = perVisitante;
	}

	/**
	 * @return the idHomeClub
	 */
	public int getIdHomeClub() {
		return idHomeClub;
	}

	/**
	 * @param idHomeClub the idHomeClub to set
	 */
	public void setIdHomeClub(int idHomeClub) {
		this.idHomeClub = idHomeClub;
	}

	/**
	 * @return the nbHomeClub
	 */
	public String getNbHomeClub() {
		return nbHomeClub;
	}

	/**
	 * @param nbHomeClub the nbHomeClub to set
	 */
	public void setNbHomeClub(String nbHomeClub) {
		this.nbHomeClub = nbHomeClub;
	}

	/**
	 * @return the caHomeClub
	 */
	public int getCaHomeClub() {
		return caHomeClub;
	}

	/**
	 * @param caHomeClub the caHomeClub to set
	 */
	public void setCaHomeClub(int caHomeClub) {
		this.caHomeClub = caHomeClub;
	}

	/**
	 * @return the ganHomeClub
	 */
	public int getGanHomeClub() {
		return ganHomeClub;
	}

	/**
	 * @param ganHomeClub the ganHomeClub to set
	 */
	public void setGanHomeClub(int ganHomeClub) {
		this.ganHomeClub = ganHomeClub;
	}

	/**
	 * @return the perHomeClub
	 */
	public int getPerHomeClub() {
		return perHomeClub;
	}

	/**
	 * @param perHomeClub the perHomeClub to set
	 */
	public void setPerHomeClub(int perHomeClub) {
		this.perHomeClub = perHomeClub;
	}

	/**
	 * @return the status
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * @return the info
	 */
	public String getInfo() {
		// For a game not yet started, the stored info is ignored and the formatted start time is
		// returned; "19:30" gives "7:30 p.m.". horaInicio must then be set, since formatHora
		// throws on null. toJSON writes this value under "info", so after a round trip info holds
		// the formatted time.
		String result = info;

		if (STATUS_JUEGO_NO_INICIADO.equals(status)) {
			result = formatHora(horaInicio);
		}

		return result;
	}

	/**
	 * @param info the info to set
	 */
	public void setInfo(String info) {
		this.info = info;
	}

	/**
	 * @return the primera
	 */
	public String getPrimera() {
		return primera;
	}

	/**
	 * @param primera the primera to set
	 */
	public void setPrimera(String primera) {
		this.primera = primera;
	}

	/**
	 * @return the segunda
	 */
	public String getSegunda() {
		return segunda;
	}

	/**
	 * @param segunda the segunda to set
	 */
	public void setSegunda(String segunda) {
		this.segunda = segunda;
	}

	/**
	 * @return the tercera
	 */
	public String getTercera() {
		return tercera;
	}

	/**
	 * @param tercera the tercera to set
	 */
	public void setTercera(String tercera) {
		this.tercera = tercera;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * @return the inning
	 */
	public String getInning() {
		return inning;
	}

	/**
	 * @param inning the inning to set
	 */
	public void setInning(String inning) {
		this.inning = inning;
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("JuegoBean [caHomeClub=");
		buffer.append(caHomeClub);
		buffer.append(", caVisitante=");
		buffer.append(caVisitante);
		buffer.append(", ganHomeClub=");
		buffer.append(ganHomeClub);
		buffer.append(", ganVisitante=");
		buffer.append(ganVisitante);
		buffer.append(", idGame=");
		buffer.append(idGame);
		buffer.append(", fecha=");
		buffer.append(fecha);
		buffer.append(", horaInicio=");
		buffer.append(horaInicio);
		buffer.append(", horaFinal=");
		buffer.append(horaFinal);
		buffer.append(", stadium=");
		buffer.append(stadium);
		buffer.append(", ciudad=");
		buffer.append(ciudad);
		buffer.append(", idHomeClub=");
		buffer.append(idHomeClub);
		buffer.append(", idVisitante=");
		buffer.append(idVisitante);
		buffer.append(", info=");
		buffer.append(info);
		buffer.append(", message=");
		buffer.append(message);
		buffer.append(", nbHomeClub=");
		buffer.append(nbHomeClub);
		buffer.append(", nbVisitante=");
		buffer.append(nbVisitante);
		buffer.append(", perHomeClub=");
		buffer.append(perHomeClub);
		buffer.append(", perVisitante=");
		buffer.append(perVisitante);
		buffer.append(", status=");
		buffer.append(status);
		buffer.append(", primera=");
		buffer.append(primera);
		buffer.append(", segunda=");
		buffer.append(segunda);
		buffer.append(", tercera=");
		buffer.append(tercera);
		buffer.append("]");
		return buffer.toString();
	}

	/**
	 * Regresa un string JSON con la informacion de juego
	 */
	public String toJSON() {
		// Key names differ from field names ("horaini", "estadium", "resenapre", "ganv",
		// "perh"...) and must match those read in fromJSON. message is not written, so it is lost
		// on a round trip. Returns "" if a put fails.
		String result = "";

		try {
			JSONObject obj = new JSONObject();

			obj.put("idGame"			, getIdGame());
			obj.put("fecha"				, getFecha());
			obj.put("horaini"			, getHoraInicio());
			obj.put("horafin" 			, getHoraFinal());
			obj.put("estadium" 			, getStadium());
			obj.put("ciudad"			, getCiudad());
			obj.put("resenapre" 		, getComentarioInicial());
			obj.put("resenapost"		, getComentarioFinal());
			obj.put("idVisitante"		, getIdVisitante());
			obj.put("nbVisitante"		, getNbVisitante());
			obj.put("caVisitante"		, getCaVisitante());
			obj.put("ganv" 				, getGanVisitante());
			obj.put("perv"				, getPerVisitante());
			obj.put("idHomeClub"		, getIdHomeClub());
			obj.put("nbHomeClub" 		, getNbHomeClub());
			obj.put("caHomeClub"		, getCaHomeClub());
			obj.put("ganh"				, getGanHomeClub());
			obj.put("perh"				, getPerHomeClub());
			obj.put("status"			, getStatus());
			obj.put("info"				, getInfo());
			obj.put("primera"			, getPrimera());
			obj.put("segunda"			, getSegunda());
			obj.put("tercera"			, getTercera());
			obj.put("inning"			, getInning());

			result = obj.toString();
		}
		catch (JSONException e) {
		}

		return result;
	}

	public static JuegoBean fromJSON(String jsonString) {
		JuegoBean bean = new JuegoBean();

		try {
			// Every key written by toJSON is required. A missing key, or a non-integer in an int
			// field, makes the whole result null. Values go through the setters, so hours and city
			// are trimmed and "null" comments become "".
			JSONObject obj = new JSONObject(jsonString);
			bean.setIdGame(obj.getString("idGame"));
			bean.setFecha(obj.getString("fecha"));
			bean.setHoraInicio(obj.getString("horaini"));
			bean.setHoraFinal(obj.getString("horafin"));
			bean.setStadium(obj.getString("estadium"));
			bean.setCiudad(obj.getString("ciudad"));
			bean.setComentarioInicial(obj.getString("resenapre"));
			bean.setComentarioFinal(obj.getString("resenapost"));
			bean.setIdVisitante(obj.getInt("idVisitante"));
			bean.setNbVisitante(obj.getString("nbVisitante"));
			bean.setCaVisitante(obj.getInt("caVisitante"));
			bean.setGanVisitante(obj.getInt("ganv"));
			bean.setPerVisitante(obj.getInt("perv"));
			bean.setIdHomeClub(obj.getInt("idHomeClub"));
			bean.setNbHomeClub(obj.getString("nbHomeClub"));
			bean.setCaHomeClub(obj.getInt("caHomeClub"));
			bean.setGanHomeClub(obj.getInt("ganh"));
			bean.setPerHomeClub(obj.getInt("perh"));
			bean.setStatus(obj.getString("status"));
			bean.setInfo(obj.getString("info"));
			bean.setPrimera(obj.getString("primera"));
			bean.setSegunda(obj.getString("segunda"));
			bean.setTercera(obj.getString("tercera"));
			bean.setInning(obj.getString("inning"));
		}
		catch (JSONException e) {
			bean = null;
		}

		return bean;
	}

	public static List<JuegoBean> fromJSONList(String jsonString) {
		List<JuegoBean> result = new ArrayList<JuegoBean>();
		// Throws on a null argument. An empty string gives an empty list without parsing.
		int length = jsonString.length();

		try {
			JuegoBean bean;
			if (length > 0) {
				JSONArray jsonArray = new JSONArray(jsonString);
				int len = jsonArray.length();

				for (int i = 0 ; i < len ; i++) {
					// Each element is read as text and parsed again by fromJSON.
					bean = fromJSON(jsonArray.getString(i));

					if (bean == null) {
						// All or nothing: one bad element, or a parse error, empties the list.
						// Callers cannot tell a malformed response from a day without games.
						result.clear();
						break;
					}

					result.add(bean);
				}
			}
		}
		catch (JSONException e) {
			result.clear();
		}

		return result;
	}
}
