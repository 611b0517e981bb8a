/*
 * Shows one finished game's player statistics for whichever of its two teams is picked in a
 * spinner. Picking a team checks connectivity and starts DownLoadTask, which fetches the game's
 * statistics on a background thread and hands the raw text back through onTaskComplete or
 * onTaskError. onTaskComplete keeps only the selected team's players in modelJugadoresByEquipo,
 * then showJugadores builds one expandable group per player type, using getJugadorList. The
 * selected team is stored in mEquipoBean before the download starts, because the filter in
 * onTaskComplete reads it once the response arrives.
 */
package com.obvotix.lvbp.juego.finalizado;

import android.app.AlertDialog;
import android.app.ExpandableListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.Spinner;

import com.obvotix.lvbp.R;
import com.obvotix.lvbp.core.AsyncTaskCompleteListener;
import com.obvotix.lvbp.core.Constants;
import com.obvotix.lvbp.core.model.EquipoBean;
import com.obvotix.lvbp.core.model.TemporadaPeriodoBean;
import com.obvotix.lvbp.core.model.TipoJugadorBean;
import com.obvotix.lvbp.juego.JuegoBean;
import com.obvotix.lvbp.utils.AndroidUtils;
import com.obvotix.lvbp.utils.LBPVUtils;
import com.obvotix.lvbp.utils.db.CoreDAO;
import com.obvotix.lvbp.utils.db.DBHelper;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Actividad para mostrar las estadisticas de los Jugadores Participantes en un Juego
 */
public class EstadisticaActivity extends ExpandableListActivity implements AsyncTaskCompleteListener<String> {
	private JuegoBean mJuegoBean;
	private Context mContext;
	private DBHelper mdbHelper;
	private CoreDAO mDAO;
	private TemporadaPeriodoBean mUserTemporadaPeriodo;
	private List<TipoJugadorBean> tipos;
	private ArrayList<EquipoBean> modelEquipo = new ArrayList<EquipoBean>();
	private ArrayList<JugadorEstaditiscaEquipoBean> modelJugadoresByEquipo = new ArrayList<JugadorEstaditiscaEquipoBean>();
	private EquipoBean mEquipoBean;
	/**
	 * Not read by any code in this class; the group titles come from the player types in the
	 * database.
	 */
	private String tipo[] = { "Bateador", "Lanzador" };
	/**
	 * Shared key: showJugadores stores each group title under it and names it in the adapter's
	 * group mapping.
	 */
	private static final String NAME = "NAME";
	private ExpandableListAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.juego_estadistica);

		// The launching intent must carry a "detalle" JSON extra, because the team list below
		// reads mJuegoBean unconditionally.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String jsonString = extras.getString("detalle");
			this.mJuegoBean = JuegoBean.fromJSON(jsonString);
		}

		mContext = getApplicationContext();
		mdbHelper = new DBHelper(mContext);
		mDAO = new CoreDAO(mdbHelper);
		mUserTemporadaPeriodo = mDAO.getUserTemporadaPeriodo();
		tipos = mDAO.getListTipoJugador();

		// Visitor goes first and home club second, so spinner position 0 is the visitor and
		// position 1 the home club.
		modelEquipo.add(new EquipoBean(this.mJuegoBean.getIdVisitante(),
				this.mJuegoBean.getNbVisitante()));
		modelEquipo.add(new EquipoBean(this.mJuegoBean.getIdHomeClub(),
				this.mJuegoBean.getNbHomeClub()));

		ArrayAdapter<EquipoBean> adaptadorEquipo = new ArrayAdapter<EquipoBean>(
				this, android.R.layout.simple_spinner_item, modelEquipo);
		adaptadorEquipo
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner spinerEquipos = (Spinner) findViewById(R.id.SpinnerEquipos);
		spinerEquipos.setAdapter(adaptadorEquipo);

		spinerEquipos
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Each selection downloads the whole game again, and the response is then
						// filtered down to this team.
						mEquipoBean = modelEquipo.get(position);
						findJugadores();
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Returning false leaves child clicks unconsumed, so they have no action of their own.
		return false;
	}

	private void findJugadores() {
		// Si no hay conexion a Internet no se hace la consulta
		if (!AndroidUtils.isInternetAvailable(mContext)) {
			// The dialog's only button finishes the activity, so having no connection closes this
			// screen.
			showAlertDialog(mContext.getResources().getString(
					R.string.msgNoHayConexion));
		} else {
			StringBuilder sb = new StringBuilder(1024);
			sb.append("http://www.service-host.example/LBServices/servicio/ServiceHelper.php?");
			sb.append("cmd=").append(Constants.CMD_GET_LIST_ONLINE_RESULTADO);
			sb.append("&temporada=").append(
					mUserTemporadaPeriodo.getTemporada());
			sb.append("&periodo=").append(mUserTemporadaPeriodo.getPeriodo());
			// The game id is URL-encoded because it is free text placed in a query string, while
			// temporada and periodo are appended as they are.
			sb.append("&idJuego=").append(
					URLEncoder.encode(mJuegoBean.getIdGame()));
			DownLoadTask task = new DownLoadTask(this);
			task.execute(sb.toString());

		}
	}

	private void showJugadores() {
		List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
		List<List<Map<String, String>>> childData = new ArrayList<List<Map<String, String>>>();

		// There is one group per player type from the local database, in the order the DAO returns
		// them.
		for (TipoJugadorBean tipo : tipos) {
			Map<String, String> curGroupMap = new HashMap<String, String>();
			groupData.add(curGroupMap);
			curGroupMap.put(NAME, tipo.getNombre());

			// The list's first element is a header bean, so every group with children shows a
			// column-title row above its players.
			ArrayList<JugadorEstaditiscaEquipoBean> jugadores = this
					.getJugadorList(tipo.getId());
			List<Map<String, String>> children = new ArrayList<Map<String, String>>();
			for (JugadorEstaditiscaEquipoBean jugador : jugadores) {
				Map<String, String> curChildMap = new HashMap<String, String>();
				children.add(curChildMap);
				curChildMap.put("NOMBRE", jugador.getJugador());
				curChildMap.put("VB_JG", jugador.getVb_mJg());
				curChildMap.put("C_JP", jugador.getC_mJp());
				curChildMap.put("H_IP", jugador.getH_mIp());
				curChildMap.put("CI_CL", jugador.getCi_mCl());
				curChildMap.put("BB", jugador.getBB());
				curChildMap.put("K", jugador.getK());
				curChildMap.put("AVE_EFE", jugador.getAve_mEfe());
			}
			childData.add(children);
		}

		// Each child's eight map keys line up one-to-one with the eight view ids below, so a key
		// added or removed must change in both arrays.
		mAdapter = new SimpleExpandableListAdapter(this, // Context
				groupData, // Lista que ira mostrar los grupos disponibles
				R.layout.juego_estadistica_group, // Plantilla para mostrar los
													// grupos
				new String[] { NAME }, // lista de Valores que arrojara la
										// plantilla de groupData
				new int[] { R.id.txtGrupo }, // Ids de campos para mostrar los
												// resultados
				childData, // Lista de los Grupos con sus respectivos valores
				R.layout.juego_estadistica_row, // Plantilla para mostrar los
												// hijos respectivos al grupo
				new String[] { "NOMBRE", "VB_JG", "C_JP", "H_IP", "CI_CL",
						"BB", "K", "AVE_EFE" }, // Lista de Valores que arrojara
												// la platilla de childData
				new int[] { R.id.txtNombre, R.id.txtVB, R.id.txtC, R.id.txtH,
						R.id.txtCI, R.id.txtBB, R.id.txtK, R.id.txtAVG }) { // ids
																			// de
																			// campos
																			// para
																			// mostrar
																			// los
																			// resultados
			@Override
			//Se utiliza para de colocar diferente color en las celdas los renglones
			public View getChildView(int groupPosition, int childPosition,
					boolean isLastChild, View convertView, ViewGroup parent) {
				View v = super.getChildView(groupPosition, childPosition,
						isLastChild, convertView, parent);
				// Odd rows are green and even rows white, e.g. rows 1, 2, 3 give green, white,
				// green.
				v.setBackgroundColor(childPosition % 2 == 1 ? Color.rgb(180,
						228, 180) : Color.WHITE);
				// Row 0 is always the header bean from getJugadorList, so it is overridden with
				// gray.
				if (childPosition == 0) {
					v.setBackgroundColor(Color.LTGRAY);
				}
				return v;
			}
		};
		setListAdapter(mAdapter);
	}

	/**
	 * The batter type gives the batting header plus batters, and the pitcher type the pitching
	 * header plus pitchers. Any other type gives an empty list, so its group has no children, not
	 * even a header.
	 */
	private ArrayList<JugadorEstaditiscaEquipoBean> getJugadorList(int idTipoJugador) {
		ArrayList<JugadorEstaditiscaEquipoBean> model = new ArrayList<JugadorEstaditiscaEquipoBean>();
		model.retainAll(model);

		switch (idTipoJugador) {
		case TipoJugadorBean.TIPO_BATEADOR:
			// Cabeceras
			JugadorEstaditiscaEquipoBean cabecera = new JugadorEstaditiscaEquipoBean(
					null, null, 0, "Nombre", "VB", "C", "H", "CI", "BB", "K",
					"AVE", null);
			model.add(cabecera);
			for (JugadorEstaditiscaEquipoBean jugadorEstaditiscaEquipoBean : modelJugadoresByEquipo) {
				// The numeric type id is compared as text with the bean's tipo string, e.g. id 2
				// matches tipo "2".
				if (String.valueOf(idTipoJugador).equalsIgnoreCase(
						jugadorEstaditiscaEquipoBean.getTipo())) {
					model.add(jugadorEstaditiscaEquipoBean);
				}
			}
			break;
		case TipoJugadorBean.TIPO_LANZADOR:
			// Cabeceras
			cabecera = new JugadorEstaditiscaEquipoBean(null, null, 0,
					"Nombre", "JG", "JP", "IP", "CL", "BB", "K", "EFE", null);
			model.add(cabecera);
			for (JugadorEstaditiscaEquipoBean jugadorEstaditiscaEquipoBean : modelJugadoresByEquipo) {
				if (String.valueOf(idTipoJugador).equalsIgnoreCase(
						jugadorEstaditiscaEquipoBean.getTipo())) {
					model.add(jugadorEstaditiscaEquipoBean);
				}
			}
			break;
		default:
			break;
		}
		return model;
	}

	private void showAlertDialog(String message) {
		AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.setMessage(message);
		dlg.setButton(AlertDialog.BUTTON_POSITIVE, "Aceptar",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Every alert goes through here, so dismissing any error also closes the
						// screen.
						EstadisticaActivity.this.finish();
					}
				});
		dlg.show();
	}

	/*
	 * Permite descargar las estadisticas del servidor en segundo plano por medio
	 * de un AsyncTask
	 */
	private class DownLoadTask extends AsyncTask<String, Void, String> {
		private AsyncTaskCompleteListener<String> mCallBack;
		/**
		 * This dialog is replaced in onPreExecute by the one ProgressDialog.show returns, and that
		 * one is dismissed in onPostExecute.
		 */
		private ProgressDialog mDialog = new ProgressDialog(
				EstadisticaActivity.this);

		public DownLoadTask(AsyncTaskCompleteListener<String> cb) {

			this.mCallBack = cb;
		}

		@Override
		protected void onPreExecute() {
			String title = EstadisticaActivity.this.getResources().getString(
					R.string.tituloDialogoDownload);
			String message = EstadisticaActivity.this.getResources().getString(
					R.string.msgDialogoDownload);
			mDialog = ProgressDialog.show(EstadisticaActivity.this, title,
					message, true);
		}

		@Override
		protected String doInBackground(String... urls) {
			String result = "";
			// result is overwritten on each pass, so with several URLs only the last response or
			// error is returned.
			for (String url : urls) {
				try {
					DefaultHttpClient client = new DefaultHttpClient();
					HttpGet request = new HttpGet(url);
					HttpResponse response = client.execute(request);
					InputStream is = response.getEntity().getContent();
					byte[] responseArray = IOUtils.toByteArray(is);
					// The bytes are decoded with the platform's default charset.
					result = new String(responseArray);

				} catch (Exception ex) {
					// The "Error" prefix is the only signal onPostExecute uses to route to
					// onTaskError.
					result = "Error:" + ex.getMessage();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is dismissed before either callback, so any alert raised there is not
			// hidden behind it.
			mDialog.dismiss();
			// Any result that begins with "Error" goes to onTaskError, whether it came from an
			// exception or from the server's own text.
			if (result.startsWith("Error")) {
				mCallBack.onTaskError(result);
			} else {
				mCallBack.onTaskComplete(result);
			}

		}
	}

	@Override
	public void onTaskComplete(String result) {
		try {
			// The response is split on "~". Token 0 carries the status, which LBPVUtils turns into
			// a code and a message, and token 2 carries the JSON array of players. A response with
			// fewer than three tokens throws, and the catch below shows the exception's message.
			String tokenArray[] = result.split("~");
			String statusApp[] = LBPVUtils.getStatusApp(tokenArray[0]);
			if (LBPVUtils.isStatusAppOK(this.mContext, statusApp[0])) {
				ArrayList<JugadorEstaditiscaEquipoBean> model = (ArrayList<JugadorEstaditiscaEquipoBean>) JugadorEstaditiscaEquipoBean
						.fromJSONList(tokenArray[2]);
				// The list is rebuilt from scratch, so players from an earlier team selection
				// never remain.
				modelJugadoresByEquipo = new ArrayList<JugadorEstaditiscaEquipoBean>();
				for (JugadorEstaditiscaEquipoBean jugadorEstaditiscaEquipoBean : model) {
					System.out.println("equipo seleccionado: " + mEquipoBean.getId());
					System.out.println("equipo de la lista: " + jugadorEstaditiscaEquipoBean.getIdEquipo());
					// Beans carry the team id as an int parsed from their equipo_id text, so the
					// comparison is numeric.
					if (jugadorEstaditiscaEquipoBean.getIdEquipo() == mEquipoBean.getId()) {
						modelJugadoresByEquipo.add(jugadorEstaditiscaEquipoBean);
						System.out.println("Jugadores por equipo selecionado: " + modelJugadoresByEquipo.size());
					}
				}
				showJugadores();

			} else {
				// statusApp[1] carries the status message shown when the status check fails.
				this.showAlertDialog(statusApp[1]);
			}
		} catch (Exception ex) {
			showAlertDialog(ex.getMessage());
		}
	}

	@Override
	public void onTaskError(String message) {
		showAlertDialog(message);
	}
}
