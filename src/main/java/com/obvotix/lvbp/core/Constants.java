/*
 * Holds the shared constants for the app: two-character command codes sent as the server's cmd
 * parameter, status codes for the app, user, trivia and operations, messages shown to users, the
 * field separator of server replies, and retry and timing limits. Most fields are public static
 * but not final, so any code can reassign them at run time and every reader then sees the new
 * value. Only the final ones are compile-time constants. The private constructor keeps the class
 * from being instantiated.
 */
package com.obvotix.lvbp.core;

public class Constants 
{
	
	//private constructor to enforce static
	private Constants() 
	{
	}

	/**
	 * The command codes are not declared in numeric order: "04" follows "06" and "07", and "02" is
	 * declared further down as CMD_REGISTER_CLICK.
	 */
	public static String CMD_INIT_APP  						= "00";
	public static String CMD_GET_USER_CONFIG  				= "01";
	public static String CMD_UPDATE_USER_CONFIG 			= "03";
	public static String CMD_UPDATE_USER_TEMPORADA 			= "06";
	public static String CMD_UPDATE_USER_DIMENSION 			= "07";
	public static String CMD_REGISTRAR_TRIVIA_USER 			= "04";
	public static String CMD_GET_PREGUNTA_TRIVIA   			= "05";
	public static String CMD_REGISTAR_RESPUESTA_TRIVIA 	    = "08";
	
	public static String CMD_GET_LIST_EQUIPO    			= "10";
	public static String CMD_GET_LOGO_EQUIPO    			= "12";
	public static String CMD_GET_LIST_TIPO_JUGADOR 			= "14";
	public static String CMD_GET_LIST_DIM       			= "16";
	public static String CMD_GET_LIST_DIM_BY_TIPO_JUGADOR 	= "18";
	public static String CMD_GET_LIST_POSICION     			= "20";
	public static String CMD_GET_LIST_ESTADISTICA 			= "30";
	
	public static String CMD_GET_LIST_JUGADOR_BY_EQUIPO 	= "40";
	public static String CMD_GET_JUGADOR_BY_ID    			= "41";
	public static String CMD_GET_FOTO_JUGADOR     			= "42";
	public static String CMD_GET_LIST_ESTADISTICA_BY_JUGADOR= "43";
	public static String CMD_GET_LIST_JUGADOR_DETALLE       = "44";
	
	public static String CMD_GET_LIST_JUEGO        			= "50";
	public static String CMD_GET_LIST_JUEGO_BY_EQUIPO 		= "51";
	public static String CMD_GET_JUEGO 						= "52";
	public static String CMD_GET_RESULTADO_BY_JUEGO 		= "54";
	public static String CMD_GET_ESTADISTICA_BY_JUEGO  		= "56";
	public static String CMD_GET_RESUMEN_BY_JUEGO 			= "58";
	public static String CMD_GET_BOXSCORE_JUEGO 			= "59";
	
	public static String CMD_GET_LIST_LIDERATO            	= "60";
	public static String CMD_GET_LIST_ONLINE_RESULTADO      = "61";
	public static String CMD_GET_LIST_RESENA_JUEGO          = "62";
	
	public static String CMD_GET_LIST_NOTA        			= "70";
	public static String CMD_GET_NOTA_BY_ID       			= "72";
	
	public static String CMD_GET_LIST_TEMPORADA_PERIODO 	= "80";
	public static String CMD_GET_LIST_AYUDA         		= "90";
	/**
	 * Unlike its neighbours, this code is final, so the compiler inlines its value into the
	 * classes that use it.
	 */
	public static final String CMD_GET_LIST_FECHA_BY_TEMPORADA_PERIODO = "96";
	
	public static String CMD_GET_BANNER         			= "92";	
	public static String CMD_GET_BANNER_PIZARRA   			= "94";
	
	public static String CMD_GET_NOTIFICACION  				= "99";

	public static final String CMD_FECHA_NOTA               = "N";
	public static final String CMD_FECHA_JUEGO              = "F";
	

	/**
	 * The base address ends with '?', so callers append query parameters directly.
	 */
	public static final String SERVER_ADDR = "http://www.service-host.example/LBServices/servicio/ServiceHelper.php?";		
	
	public static String PARAM_APP_STATUS         = "status";
	public static String PARAM_APP_TEMPORADA      = "temporada";
	public static String PARAM_APP_PERIODO        = "periodo";

	public static String STATUS_USUARIO_DESCARGAR_CONFIGURACION = "S";
	public static String STATUS_USUARIO_INGRESADO               = "N"; 

	/**
	 * The literal "00" is also used by CMD_INIT_APP and STATUS_OPER_OK, so a comparison against
	 * "00" alone does not tell which meaning applies.
	 */
	public static String STATUS_APP_CERRADA           = "00";
	public static String STATUS_APP_ACTIVA            = "01";
	public static String STATUS_APP_EN_MANTENIMIENTO  = "02";
	public static String STATUS_APP_ACTUALIZACION     = "03";
	public static String STATUS_APP_BANNED_BRAND      = "98";
	
	public static String STATUS_TRIVIA_CERRADA        = "C";
	public static String STATUS_TRIVIA_ABIERTA        = "A";
	public static String STATUS_TRIVIA_FINALIZADA     = "F";

	public static String STATUS_OPER_OK               = "00";
	
	/**
	 * DownloadListTemporadaPeriodoTask passes this to String.split, which takes a regular
	 * expression; '~' has no special meaning there, so it matches literally.
	 */
	public static final String SEPARATOR              = "~";
	public static String MSG_DB_NO_DATA               = "No hay datos";
	public static String MSG_DB_NO_JUEGOS             = "No hay Juegos para este dia en el Calendario";
	public static String MSG_ERR_SIN_CONEXION         = "Disculpe, pero hubo problemas de conexion.";
	/**
	 * Name of the query parameter that carries the command code, matching the "?cmd=" that
	 * AyudaDetalleActivity builds.
	 */
	public static String PARAMETER_ACCION             = "cmd";
	
	public static String DATOS_NO_ENCONTRADOS         = "Datos no encontrados";
	
	public static final String FEC_ULT_ACT_LIST_TEMPORADA_PERIODO = "01";
	
	public static final String APP_VERSION                        = "20100927"; 

	/**
	 * AyudaDetalleActivity sends this as cmd=02 when a banner with a link is tapped.
	 */
	public static String CMD_REGISTER_CLICK = "02";
	
	public static final String PREFS_LBPV = "LBPVPrefs";

	/**
	 * Integer.MAX_VALUE is the largest int, so a counter compared against MAX_TRIES does not reach
	 * it in practice, while MAX_TRIES_BANNER is a small fixed 6.
	 */
	public static final int MAX_TRIES = Integer.MAX_VALUE;
	public static final int MAX_TRIES_BANNER = 6;

	public static final int TIMING_WAIT = 1000;
	
	
	public static final String MLS_PUBS_ID                        = "YOUR_PUBLISHER_ID";
	
}
