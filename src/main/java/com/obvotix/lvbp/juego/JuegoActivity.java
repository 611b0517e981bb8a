/*
 * Shows baseball games for the user's chosen season and period, searched either by date or by
 * team, with a rotating banner above the list. On creation the activity loads cached seasons and
 * teams through CoreDAO and refreshes them from the league service when needed, then downloads the
 * season's dates and preselects the one nearest today. Network replies are '~'-separated strings:
 * a status part, then JSON. DownLoadTask hands each reply to onTaskComplete, which reads
 * mJuegoFlag to tell a games reply from a teams reply. A Timer thread polls the banner server and
 * posts decoded images to the UI through mHandler, guarded by busyFlag.
 */
package com.obvotix.lvbp.juego;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obvotix.lvbp.R;
import com.obvotix.lvbp.core.AsyncTaskCompleteListener;
import com.obvotix.lvbp.core.Constants;
import com.obvotix.lvbp.core.DownloadListTemporadaPeriodoTask;
import com.obvotix.lvbp.core.TemporadaPeriodoListener;
import com.obvotix.lvbp.core.model.EquipoBean;
import com.obvotix.lvbp.core.model.FechaBean;
import com.obvotix.lvbp.core.model.TemporadaPeriodoBean;
import com.obvotix.lvbp.utils.AndroidUtils;
import com.obvotix.lvbp.utils.LBPVUtils;
import com.obvotix.lvbp.utils.Utils;
import com.obvotix.lvbp.utils.db.CoreDAO;
import com.obvotix.lvbp.utils.db.DBHelper;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Serves as the callback for its own DownLoadTask replies (onTaskComplete and onTaskError, both
 * called from onPostExecute on the UI thread) and for the season list refresh
 * (onTemporadaPeriodoUpdate).
 */
public class JuegoActivity extends Activity implements
		AsyncTaskCompleteListener<String>, TemporadaPeriodoListener<String> {
	/**
	 * Downloads the game dates for the current season and period and fills spFecha with them;
	 * findFecha starts it.
	 */
	protected class FechaTask extends AsyncTask<String, Integer, String> {
		private ProgressDialog mDialog = new ProgressDialog(JuegoActivity.this);

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// A reply with no '~' leaves the spinner as it was, and the progress dialog is
			// dismissed either way.
			String[] tokenArray = result.split("~");
			System.out.println(result);
			mDialog.dismiss();
			if (tokenArray.length > 1) {
				mFechaList = (ArrayList<FechaBean>) FechaBean
						.fromJSONList(tokenArray[1]);
				ArrayAdapter<FechaBean> adapter = new ArrayAdapter<FechaBean>(
						mContext, android.R.layout.simple_spinner_item,
						mFechaList);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spFecha.setAdapter(adapter);
				// Preselects today's date or the nearest earlier one in the list; see setFecha.
				setFecha(new Date());
			}

		}

		@Override
		protected void onPreExecute() {
			String title = JuegoActivity.this.getResources().getString(
					R.string.tituloDialogoDownload);
			String message = JuegoActivity.this.getResources().getString(
					R.string.msgDialogoDownload);
			mDialog = ProgressDialog.show(JuegoActivity.this, title, message,
					true);
		}

		public void execute(String result) {

		}

		@Override
		protected String doInBackground(String... params) {
			// Each URL overwrites result, so only the last URL's body or error text is returned.
			// Failures come back as a string starting with "Error:" rather than as an exception.
			String result = "";
			for (String url : params) {
				try {
					// create instance for http client
					DefaultHttpClient client = new DefaultHttpClient();
					// initialize the http get request with the url
					HttpGet request = new HttpGet(url);
					// send the request and store the response
					HttpResponse response = client.execute(request);
					// store the response into stream
					InputStream is = response.getEntity().getContent();

					// store the stream into byte array
					byte[] responseArray = IOUtils.toByteArray(is);

					// convert the response byte array into string
					result = new String(responseArray);
				} catch (Exception ex) {
					// in case of and errors show the exception message
					result = "Error:" + ex.getMessage();
				}
			}
			return result;
		}

	}

	/**
	 * Timer job that fetches one banner per run on the Timer's background thread. It never touches
	 * views itself; it posts the bitmap to mHandler instead.
	 */
	private class downloadBannerTask extends TimerTask {
		private String url;

		public downloadBannerTask(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			try {
				// busyFlag stays true from here until the bitmap has been set on the UI thread, so
				// a run that starts while the previous banner is still pending does nothing.
				if (busyFlag == false) {
					// Clearing the link first means a tap during the download opens nothing.
					mUrlTapa = ""; // Limpiamos la var mUrlTapa
					busyFlag = true;
					// create instance for http client
					DefaultHttpClient client = new DefaultHttpClient();
					HttpGet request = new HttpGet(url);
					HttpResponse response = client.execute(request);
					String contentType = response.getEntity().getContentType()
							.getValue();
					byte[] responseBuffer = IOUtils.toByteArray(response
							.getEntity().getContent());
					Bitmap bmp = null;

					// en caso que sea un banner de imagen
					if (contentType.indexOf("image/png") != -1) {
						mUrlTapa = "";
						bmp = BitmapFactory.decodeByteArray(responseBuffer, 0,
								responseBuffer.length);
					}

					// en caso que sea un banner de texto
					if (contentType.indexOf("text/richtext") != -1) {
						// Text banners arrive compressed and, once decompressed, hold
						// name~link~imageBytes. For example, with '~' at positions 2 and 8 in a
						// 20-byte buffer, the name is bytes 0-1, the link is 8-2-1 = 5 bytes
						// starting at position 3, and the image is the last 20-8-1 = 11 bytes.
						int separador = '~'; // 7E
						byte[] buffer = Utils.decompress(responseBuffer);
						int pos = 0;
						for (pos = 0; pos < buffer.length
								&& buffer[pos] != separador; pos++)
							;
						// A buffer with no '~' is skipped and yields no bitmap. With only one '~',
						// pos ends at buffer.length and the image length works out to -1, so the
						// array allocation throws and the outer catch releases busyFlag.
						if (pos != buffer.length) {
							byte[] targetArray = new byte[pos];
							System.arraycopy(buffer, 0, targetArray, 0,
									targetArray.length);
							nombreBanner = new String(targetArray);
							// Encoded here because saveClick appends nombreBanner to its query
							// string without encoding it again.
							nombreBanner = URLEncoder.encode(nombreBanner);
							int posicion = pos;
							for (pos = pos + 1; pos < buffer.length
									&& buffer[pos] != separador; pos++)
								;
							int urlLength = pos - posicion - 1;
							targetArray = new byte[urlLength];
							System.arraycopy(buffer, posicion + 1, targetArray,
									0, targetArray.length);
							mUrlTapa = new String(targetArray);
							targetArray = null;
							int len = buffer.length - pos - 1;
							targetArray = new byte[len];
							System.arraycopy(buffer, pos + 1, targetArray, 0,
									targetArray.length);
							bmp = BitmapFactory.decodeByteArray(targetArray, 0,
									targetArray.length);
						}
					}
					responseBuffer = null;
					// busyFlag is released on every path: after the UI update, at once when
					// nothing was decoded, or in the catch below.
					if (bmp != null) {

						// The Runnable needs a final copy of the bitmap, and the view update must
						// run on the UI thread that created mHandler.
						final Bitmap bmp2 = bmp;
						mHandler.post(new Runnable() {
							public void run() {
								try {
									// Here we make changes to the UI
									ivBanner.setImageBitmap(bmp2);
									ivBanner.invalidate();

								} catch (Exception e) {

								} finally {
									busyFlag = false;
								}
							}
						});
					} else {
						busyFlag = false;
					}
				}
			} catch (Exception ex) {
				busyFlag = false;
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Request used by saveClick to record a banner tap; its reply is only printed.
	 */
	protected class DownLoadSaveTask extends AsyncTask<String, Integer, String> {
		protected void onPostExecute(String result) {
			System.out.println(result);
		}

		@Override
		protected void onPreExecute() {

		}

		public void execute(String result) {

		}

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			for (String url : params) {
				try {
					// create instance for http client
					DefaultHttpClient client = new DefaultHttpClient();
					// initialize the http get request with the url
					HttpGet request = new HttpGet(url);
					// send the request and store the response
					HttpResponse response = client.execute(request);
					// store the response into stream
					InputStream is = response.getEntity().getContent();

					// store the stream into byte array
					byte[] responseArray = IOUtils.toByteArray(is);
					// Unlike the other tasks, this reply is compressed, so it is decompressed
					// before being turned into text.
					byte[] resultado = Utils.decompress(responseArray);

					// convert the response byte array into string
					result = new String(resultado);
				} catch (Exception ex) {
					// in case of and errors show the exception message
					result = "Error:" + ex.getMessage();
				}
			}
			return result;
		}
	}

	/**
	 * Generic download for team and game lists. The caller sets mJuegoFlag before starting it so
	 * that onTaskComplete can tell which kind of reply arrived.
	 */
	private class DownLoadTask extends AsyncTask<String, Void, String> {
		private ProgressDialog mDialog = new ProgressDialog(JuegoActivity.this);

		private AsyncTaskCompleteListener<String> mCallBack = null;

		public DownLoadTask(AsyncTaskCompleteListener<String> cb) {
			mCallBack = cb;
		}

		@Override
		protected void onPostExecute(String result) {
			mDialog.dismiss();

			// doInBackground turns every failure into "Error:" text, so this prefix alone decides
			// which callback runs.
			if (result.startsWith("Error")) {
				mCallBack.onTaskError(result);
			} else {
				mCallBack.onTaskComplete(result);
			}

		}

		@Override
		protected void onPreExecute() {
			String title = JuegoActivity.this.getResources().getString(
					R.string.tituloDialogoDownload);
			String message = JuegoActivity.this.getResources().getString(
					R.string.msgDialogoDownload);
			mDialog = ProgressDialog.show(JuegoActivity.this, title, message,
					true);
		}

		@Override
		protected String doInBackground(String... urls) {
			String result = "";
			for (String url : urls) {
				try {
					// create instance for http client
					DefaultHttpClient client = new DefaultHttpClient();
					// initialize the http get request with the url
					HttpGet request = new HttpGet(url);
					// send the request and store the response
					HttpResponse response = client.execute(request);
					// store the response into stream
					InputStream is = response.getEntity().getContent();
					// store the stream into byte array
					byte[] responseArray = IOUtils.toByteArray(is);
					// convert the response byte array into string
					result = new String(responseArray);

				} catch (Exception ex) { // in case of and errors show the
										 // exception message
					result = "Error:" + ex.getMessage();
				}
			}
			return result;
		}
	}

	/**
	 * Indexes into the array from getBannerInfo: the server address, the initial delay and period
	 * in minutes, and the status.
	 */
	public static final int BANNER_SERVER = 0;
	public static final int BANNER_INIT_DELAY = 1;
	public static final int BANNER_PERIODO = 2;
	public static final int BANNER_STATUS = 3;

	private String[] bannerInfo;
	/**
	 * True when the pending DownLoadTask asked for games and false when it asked for teams.
	 * findJuegos and findEquiposByTemporada set it just before starting the task.
	 */
	private Boolean mJuegoFlag;
	private EquipoBean equipoBean;
	private FechaBean mFe;
	private Context mContext;
	private DBHelper mdbHelper;
	private CoreDAO mDAO;
	/**
	 * Link opened by a banner tap; an empty value means the current banner has none and a tap does
	 * nothing. The Timer thread writes it and the UI thread reads it.
	 */
	private String mUrlTapa = "";
	private ListView lwJuegos;
	private Spinner spinerEquipos;
	private Spinner spFecha;
	private List<EquipoBean> mEquipoList;
	private TemporadaPeriodoBean mUserTemporadaPeriodo;
	private ArrayList<TemporadaPeriodoBean> temporadaModel;

	private ArrayAdapter<TemporadaPeriodoBean> mTemporadaAdapter;

	private TextView txtTemporada;

	private ArrayList<FechaBean> mFechaList;

	public Handler mHandler;

	private Timer timer;
	/**
	 * Volatile because the Timer thread sets it while the Runnable on the UI thread clears it.
	 */
	private volatile boolean busyFlag;
	private ImageView ivBanner;

	private String nombreBanner;

	private String url = "";

	private ArrayList<JuegoBean> model;

	/**
	 * True for search by date through spFecha and false for search by team through spinerEquipos.
	 * It starts true in onCreate and changes through the options menu.
	 */
	private boolean mBusquedaPorFechaFlag;

	@Override
	public void onTaskComplete(String result) {
		try {
			// Token 0 carries the app status checked by LBPVUtils. A bad status shows its message
			// and, through showAlertDialog, closes the screen.
			String[] tokenArray = result.split("~");
			String[] statusApp = LBPVUtils.getStatusApp(tokenArray[0]);
			if (!LBPVUtils.isStatusAppOK(mContext, statusApp[0])) {
				showAlertDialog(statusApp[1]);
			} else {

				if (mJuegoFlag) {

					String juegosString = Utils.trimChars(tokenArray[1]);
					model = (ArrayList<JuegoBean>) JuegoBean
							.fromJSONList(juegosString);
					if (model.isEmpty()) {
						Toast.makeText(this, "No hay juegos para esta fecha",
								Toast.LENGTH_LONG).show();
					} else {
						lwJuegos.setAdapter(new JuegoAdapter(this, model, mBusquedaPorFechaFlag));
					}

				} else {
					// Teams received from the server are cached through updateEquipos, so
					// refreshScreen then finds them in the database instead of asking again.
					mEquipoList = (ArrayList<EquipoBean>) EquipoBean.fromJSONList(tokenArray[1]);
					mDAO.updateEquipos(tokenArray[1]);
					// A season without teams leaves nothing to pick and asks no more.
					if (mEquipoList.isEmpty()) {
						spinerEquipos.setAdapter(null);
					} else {
						refreshScreen();
					}
				}
			}
		} catch (Exception ex) {
			// Any parse failure, including a reply with no second token, ends in the same closing
			// dialog.
			showAlertDialog(ex.getMessage());
		}
	}

	@Override
	public void onTaskError(String message) {
		showAlertDialog(message);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.juego);
		mContext = this.getApplicationContext();
		mdbHelper = new DBHelper(mContext);
		mDAO = new CoreDAO(mdbHelper);

		mBusquedaPorFechaFlag = true;
		
		/** Guardamos el historico de temporadas y periodos */
		mUserTemporadaPeriodo = mDAO.getUserTemporadaPeriodo();
		String fecha = mDAO.getFechaUltimaActualizacionTemporadaPeriodo();
		String hoy = Utils.getTodayAsString();
		temporadaModel = (ArrayList<TemporadaPeriodoBean>) mDAO
				.getListTemporadaPeriodo();
		// The season list is downloaded again when none is cached, or when the stored update date
		// is non-empty and differs from today. An empty date with a cached list skips the
		// download.
		if (temporadaModel.isEmpty() || (fecha.length() > 0 && !fecha.equalsIgnoreCase(hoy))) {
			if (!AndroidUtils.isInternetAvailable(mContext)) {
				showAlertDialog(mContext.getResources().getString(
						R.string.msgNoHayConexion));
			} else {
				StringBuilder sb = new StringBuilder(1024);
				sb.append("http://www.ligaservicios.example/LBServices/servicio/ServiceHelper.php?").append("cmd=")
						.append(Constants.CMD_GET_LIST_TEMPORADA_PERIODO);
				DownloadListTemporadaPeriodoTask task = new DownloadListTemporadaPeriodoTask(
						mContext, this);
				task.execute(new String[] { sb.toString() });
			}
		}

		// mUserTemporadaPeriodo was loaded from the DAO above, and the underlined text also works
		// as the button that opens the season chooser.
		txtTemporada = (TextView) findViewById(R.id.txtTemporada);
		AndroidUtils.setUnderline(txtTemporada,
				mUserTemporadaPeriodo.toString());
		mTemporadaAdapter = new ArrayAdapter<TemporadaPeriodoBean>(mContext,
				android.R.layout.simple_spinner_dropdown_item, temporadaModel);
		mTemporadaAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		txtTemporada.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						JuegoActivity.this);
				builder.setTitle(R.string.temp);
				builder.setAdapter(mTemporadaAdapter,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								TemporadaPeriodoBean bean = temporadaModel
										.get(which);
								// Picking the season already in use does nothing. Any other choice
								// is saved, and both the teams and the dates are reloaded for it.
								if (!bean.equals(mUserTemporadaPeriodo)) {
									mUserTemporadaPeriodo = bean;
									AndroidUtils.setUnderline(txtTemporada,
											mUserTemporadaPeriodo.toString());
									mDAO.updateUserTemporadaPeriodo(mUserTemporadaPeriodo);
									refreshScreen();
									findFecha();
								}

							}
						});
				builder.create();
				builder.show();
			}
		});

		spFecha = (Spinner) findViewById(R.id.spFecha);
		spinerEquipos = (Spinner) findViewById(R.id.spEquipo);
		spinerEquipos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Changing the team, or the date below, clears the displayed games so the list
				// never shows results for a choice other than the one in the spinners.
				equipoBean = mEquipoList.get(position);	
				lwJuegos.setAdapter(null);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
		
		// Date search is the default, so only the date spinner is visible at first.
		spinerEquipos.setVisibility(View.GONE);

		ImageButton ibLupa = (ImageButton) findViewById(R.id.ibLupa);
		ibLupa.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				findJuegos();

			}
		});

		lwJuegos = (ListView) findViewById(R.id.lwJuegos);
		lwJuegos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Only games in one of these three statuses open the detail screen, which receives
				// the game as JSON under "detalle"; a tap on any other game is ignored.
				JuegoBean bean = model.get(position);
				String status = bean.getStatus();
				if (JuegoBean.STATUS_JUEGO_EN_PROCESO.equals(status)
						|| JuegoBean.STATUS_JUEGO_FINALIZADO.equals(status)
						|| JuegoBean.STATUS_JUEGO_NO_INICIADO.equals(status)) {
					Intent intent = new Intent(JuegoActivity.this,
							JuegoDetalleActivity.class);
					intent.putExtra("detalle", bean.toJSON());
					startActivity(intent);
				}
			}
		});

		// Runs after lwJuegos is bound, because selecting a team from the new adapter clears that
		// list.
		refreshScreen();

		ivBanner = (ImageView) findViewById(R.id.ivBanner);
		ivBanner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Only banners that came with a link respond to a tap, and the tap is recorded
				// before the browser opens.
				if (mUrlTapa.length() > 0) {
					// Registrar el click
					saveClick();

					Intent i = new Intent(Intent.ACTION_VIEW, Uri
							.parse(mUrlTapa));
					startActivity(i);
				}
			}

		});

		// /////////////////////////////////////
		// recibe la url de consulta de banner
		// /////////////////////////////////////

		bannerInfo = new CoreDAO(new DBHelper(this.getApplicationContext()))
				.getBannerInfo();

		boolean conBanners = true;
		// A missing server address or a status of "00" turns banners off, so no Timer or Handler
		// is created and timer stays null.
		if (bannerInfo[BANNER_SERVER].length() == 0) {
			conBanners = false;
		} else if ("00".equals(bannerInfo[BANNER_STATUS])) {
			conBanners = false;
		}

		if (conBanners) {
			StringBuilder sb = new StringBuilder(1024);
			sb.append(bannerInfo[BANNER_SERVER]);
			sb.append("?cmd=").append("00");
			sb.append("&idApp=").append("LBPV");
			sb.append("&bt=").append("B");
			sb.append("&").append("idCanal=").append(1);
			url = sb.toString();
			System.out.println(url);
			// Delay and period are stored in minutes. For example, "2" and "5" give a first fetch
			// after 120000 ms and one every 300000 ms after that. A non-numeric value makes
			// parseInt throw here.
			int initialDelay = Integer.parseInt(bannerInfo[BANNER_INIT_DELAY])
					* 60 * 1000;
			int period = Integer.parseInt(bannerInfo[BANNER_PERIODO]) * 60
					* 1000;
			timer = new Timer();
			mHandler = new Handler();
			timer.schedule(new downloadBannerTask(url), initialDelay, period);

		}

		// The dates arrive asynchronously, after the listener below has been attached, so the
		// preselection made by setFecha also sets mFe.
		findFecha();
		spFecha.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				mFe = mFechaList.get(position);
				lwJuegos.setAdapter(null);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

	}

	/**
	 * Asks the service for the game dates of the chosen season and period; FechaTask fills the
	 * spinner with the reply.
	 */
	private void findFecha() {
		StringBuilder sb = new StringBuilder(1024);
		sb.append("http://www.ligaservicios.example/LBServices/servicio/ServiceHelper.php?").append("cmd=")
				.append(Constants.CMD_GET_LIST_FECHA_BY_TEMPORADA_PERIODO);
		sb.append("&tipo=").append(Constants.CMD_FECHA_JUEGO);
		sb.append("&temporada=").append(mUserTemporadaPeriodo.getTemporada());
		sb.append("&periodo=").append(mUserTemporadaPeriodo.getPeriodo());
		FechaTask task = new FechaTask();
		task.execute(new String[] { sb.toString() });
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Item 0 is visible only in date mode and item 1 only in team mode.
		if (mBusquedaPorFechaFlag) {
			menu.getItem(0).setVisible(true);
			menu.getItem(1).setVisible(false);
		} else {   
			menu.getItem(0).setVisible(false);
			menu.getItem(1).setVisible(true);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_juego, menu);
		return super.onCreateOptionsMenu(menu);
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Both cases return false, and the date case falls through to default after switching the
		// spinners back.
		switch (item.getItemId()) {
		case R.id.item_juego_equipo:
			spFecha.setVisibility(View.GONE);
			spinerEquipos.setVisibility(View.VISIBLE);
			mBusquedaPorFechaFlag = false;
			return false;
		case R.id.item_juego_fecha:
			spFecha.setVisibility(View.VISIBLE);
			spinerEquipos.setVisibility(View.GONE);
			mBusquedaPorFechaFlag = true;
		default:
			return false;
		}
	}
	
	/**
	 * Fetches the team list for the season. It marks the reply as teams before starting, so
	 * onTaskComplete caches it and rebuilds the spinner.
	 */
	private void findEquiposByTemporada() {
		StringBuilder sb = new StringBuilder(1024);
		sb.append("http://www.ligaservicios.example/LBServices/servicio/ServiceHelper.php?").append("cmd=")
				.append(Constants.CMD_GET_LIST_EQUIPO);
		sb.append("&temporada=").append(mUserTemporadaPeriodo.getTemporada());
		sb.append("&periodo=").append(mUserTemporadaPeriodo.getPeriodo());
		mJuegoFlag = false;
		DownLoadTask task = new DownLoadTask(this);
		task.execute(sb.toString());
	}

	/**
	 * Builds the games query from the active mode (the chosen date or the chosen team) plus the
	 * season and period. Nothing is sent while the needed selection is still null.
	 */
	private void findJuegos() {
		StringBuilder sb = new StringBuilder(1024);
		sb.append("http://www.ligaservicios.example/LBServices/servicio/ServiceHelper.php?");
		if (mBusquedaPorFechaFlag) {
			if (mFe == null) {
				return;
			}
			sb.append("cmd=").append(Constants.CMD_GET_LIST_JUEGO);
			sb.append("&fecha=").append(mFe.getFeFecha());
		} else {
			if (equipoBean == null) {
				return;
			}
			sb.append("cmd=").append(Constants.CMD_GET_LIST_JUEGO_BY_EQUIPO);
			sb.append("&idEquipo=").append(equipoBean.getId());
		}
		sb.append("&temporada=").append(mUserTemporadaPeriodo.getTemporada());
		sb.append("&periodo=").append(mUserTemporadaPeriodo.getPeriodo());
		mJuegoFlag = true;
		DownLoadTask task = new DownLoadTask(this);
		task.execute(sb.toString());
	}

	/**
	 * Refrescamos los datos del spinner de Equipos
	 */
	public void refreshScreen() {
		// Teams come from the local cache first. Only an empty cache triggers a download, whose
		// reply stores the teams and calls back here.
		mEquipoList = mDAO.getListEquipoByTemporadaPeriodo(mUserTemporadaPeriodo);
		if(mEquipoList.isEmpty()){
			findEquiposByTemporada();
		} else {
			ArrayAdapter<EquipoBean> adaptadorEquipo;
			adaptadorEquipo = new ArrayAdapter<EquipoBean>(this,
					android.R.layout.simple_spinner_item, mEquipoList);
			adaptadorEquipo
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinerEquipos.setAdapter(adaptadorEquipo);			
		}
		
		
	}

	/**
	 * Every message, whether an error or not, ends the activity when accepted and returns "Error"
	 * under returnedData with RESULT_OK to the caller.
	 */
	private void showAlertDialog(String message) {
		AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.setMessage(message);
		dlg.setButton(AlertDialog.BUTTON_POSITIVE, "Aceptar",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = getIntent();
						intent.putExtra("returnedData", "Error");
						setResult(RESULT_OK, intent);
						finish();
					}
				});
		dlg.show();
	}

	@Override
	public void onTemporadaPeriodoUpdate(String result) {
		// Error replies and failures while storing the list leave the current season list
		// unchanged.
		if (!result.startsWith("Error"))
			try {
				temporadaModel = (ArrayList<TemporadaPeriodoBean>) mDAO
						.updateTemporadaPeriodo(result);
				// The dialog's adapter shows the new list too, so a choice indexes what it shows.
				mTemporadaAdapter.clear();
				mTemporadaAdapter.addAll(temporadaModel);
			} catch (Exception ex) {

			}
	}
	
	/**
	 * Registers a banner tap with the banner server, sending the link, the banner name and device
	 * details from AndroidUtils. Each value is URL-encoded here except nombreBanner, which was
	 * encoded when the banner was read.
	 */
	private void saveClick() {
        if (!AndroidUtils.isInternetAvailable(mContext)) {
            showAlertDialog(mContext.getResources().getString(
                    R.string.msgNoHayConexion));
        } else {
            try {
                StringBuilder sb = new StringBuilder(1024);
                AndroidUtils au = new AndroidUtils(mContext);
                sb.append(bannerInfo[BANNER_SERVER]);
                sb.append("?cmd=").append(Constants.CMD_REGISTER_CLICK);
                sb.append("&idApp=").append("LBPV");
                sb.append("&idCanal=").append(1);
                sb.append("&urlBanner=").append(URLEncoder.encode(mUrlTapa));
                sb.append("&nbBanner=").append(nombreBanner);
                sb.append("&txEmail=").append(URLEncoder.encode(au.getEmail()));
                sb.append("&deviceOS=").append(URLEncoder.encode(au.getDeviceOS()));
                sb.append("&deviceName=").append(URLEncoder.encode(au.getDeviceName()));
                sb.append("&deviceNumber=").append(URLEncoder.encode(au.getDevicePhoneNumber()));
                sb.append("&deviceBrand=").append(URLEncoder.encode(au.getDeviceBrand()));
                sb.append("&txPinImei=").append(URLEncoder.encode(au.getDevicePIN()));
                DownLoadSaveTask task = new DownLoadSaveTask();
                task.execute(new String[] { sb.toString() });
            } catch (Exception ex) {
                showAlertDialog(ex.getMessage());
            }
        }
        
    }

    /**
     * Selects the entry equal to fecha in mFechaList, comparing the text from getFechaAsDDMMYY
     * with FechaBean.toString. A date after the last entry, or a last entry that fails to parse,
     * selects index 0.
     */
    private void setFecha(Date fecha) {
        int len = mFechaList.size();
        if (len == 0) {
            return;
        }
        FechaBean fb = mFechaList.get(len - 1);
        Date lastFecha = Utils.getFecha(fb.toString());
        Date firstFecha = Utils.getFecha(mFechaList.get(0).toString());
        if (lastFecha == null || fecha.after(lastFecha)) {
            spFecha.setSelection(0, true);
            return;
        }
        int pos = -1;
        String fechaString = Utils.getFechaAsDDMMYY(fecha);
        for (int i = 0; i < len; i++) {
            FechaBean fb1 = mFechaList.get(i);
            if (fechaString.equals(fb1.toString())) {
                pos = i;
                break;
            }
        }
        if (pos != -1) {
            spFecha.setSelection(pos, true);
        } else if (firstFecha == null || fecha.before(firstFecha)) {
            // Earlier than every date of the season: its first date.
            spFecha.setSelection(0, true);
        } else {
            // Between the first and last dates with no exact match, it retries one day earlier
            // until a date matches. For example, with dates on the 10th and 14th, the 12th tries
            // the 11th, then the 10th, and selects it. The first date ends the recursion at the
            // latest.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(fecha);
            calendar.add(Calendar.DAY_OF_YEAR, -1);
            setFecha(calendar.getTime());
        }
    }

	/** The banner timer's thread ends with the screen. */
	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
}
