/*
 * Shows one game's details as tabs chosen by the game's status, and rotates a banner fetched from
 * a server. onCreate reads the game JSON from the "detalle" extra and shows the user's season from
 * the local database. It adds the tabs for that status, each given the same JSON, and starts a
 * Timer task for the banner when banner settings allow it. The task runs on the timer thread,
 * fills mUrlTapa and nombreBanner, and posts the image to the UI thread through mHandler. A banner
 * click first reports the click to the server in an AsyncTask, then opens mUrlTapa. onDestroy
 * cancels the timer.
 */
package com.obvotix.lvbp.juego;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.obvotix.lvbp.R;
import com.obvotix.lvbp.core.Constants;
import com.obvotix.lvbp.core.model.TemporadaPeriodoBean;
import com.obvotix.lvbp.juego.finalizado.EstadisticaActivity;
import com.obvotix.lvbp.juego.finalizado.ResultadoActivity;
import com.obvotix.lvbp.juego.finalizado.ResumenActivity;
import com.obvotix.lvbp.juego.noiniciado.JuegoNoIniciadoActivity;
import com.obvotix.lvbp.juego.noiniciado.ResenaActivity;
import com.obvotix.lvbp.utils.AndroidUtils;
import com.obvotix.lvbp.utils.Utils;
import com.obvotix.lvbp.utils.db.CoreDAO;
import com.obvotix.lvbp.utils.db.DBHelper;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class JuegoDetalleActivity extends TabActivity {
	/**
	 * True from the start of a banner download until the image is set on the UI thread, or until
	 * the download yields no image or fails. It is volatile because both the timer thread and the
	 * main thread write it.
	 */
	private volatile boolean busyFlag;

	private Context mContext;

	private Timer timer;
	/**
	 * Settings from CoreDAO, read through the BANNER_* indexes: server URL, initial delay in
	 * minutes, period in minutes, and status.
	 */
	private String[] bannerInfo;
	public Handler mHandler;

	private String mJuegoString;
	private JuegoBean mJuegoBean;

	/**
	 * Link of the banner being shown; while it is empty a banner click does nothing. The timer
	 * thread writes it and the click listener reads it.
	 */
	private String mUrlTapa = "";
	/**
	 * Kept already URL-encoded, so saveClick appends it without encoding it again.
	 */
	private String nombreBanner;
	private String url = "";

	private TabHost myTabHost;
	private TextView txtTemporada;
	private ImageView ivBanner;

	public static final int BANNER_SERVER = 0;
	public static final int BANNER_INIT_DELAY = 1;
	public static final int BANNER_PERIODO = 2;
	public static final int BANNER_STATUS = 3;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.juego_detalle);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// This raw JSON is handed unchanged to every tab; the parsed bean is used only to
			// choose the tabs.
			mJuegoString = extras.getString("detalle");
			mJuegoBean = JuegoBean.fromJSON(mJuegoString);
		}

		// Consulto la temporada-periodo que tiene el usuario
		mContext = getApplicationContext();

		CoreDAO mCoreDAO = new CoreDAO(new DBHelper(getApplicationContext()));
		TemporadaPeriodoBean mUserTemporadaPeriodo = mCoreDAO
				.getUserTemporadaPeriodo();

		txtTemporada = (TextView) findViewById(R.id.txtTemporada);
		txtTemporada.setText(mUserTemporadaPeriodo.toString());

		myTabHost = getTabHost();

		myTabHost.getTabWidget().setDividerDrawable(R.drawable.div);

		// Tabs que aplican a los juegos finalizados
		if (JuegoBean.STATUS_JUEGO_FINALIZADO
				.equalsIgnoreCase(mJuegoBean.getStatus())) {
			// Statuses are compared ignoring case. A status that matches none of the three checks,
			// such as the rain-delay or suspended values, gets no tabs.
			setupTab(new TextView(this), "Resultados",
					ResultadoActivity.class);
			setupTab(new TextView(this), "Box Score",
					EstadisticaActivity.class);
			setupTab(new TextView(this), "Comentario Final",
					ResumenActivity.class);
		}

		if (JuegoBean.STATUS_JUEGO_NO_INICIADO.equalsIgnoreCase(mJuegoBean
				.getStatus())) {
			// Tabs a los que aplican a los Juegos no iniciados
			setupTab(new TextView(this), "Juego",
					JuegoNoIniciadoActivity.class);
			setupTab(new TextView(this), "Comentario Preliminar",
					ResenaActivity.class);
		}

		if (JuegoBean.STATUS_JUEGO_EN_PROCESO.equalsIgnoreCase(mJuegoBean
				.getStatus())) {
			setupTab(new TextView(this), "Juego", ResultadoActivity.class);

		}

		ivBanner = (ImageView) findViewById(R.id.ivBanner);
		ivBanner.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mUrlTapa.length() > 0) {
					saveClick();
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse(mUrlTapa));
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setComponent(null);
					startActivity(intent);
				}
			}
		});

		// Descargar e informacion del server por default
		bannerInfo = new CoreDAO(new DBHelper(getApplicationContext()))
				.getBannerInfo();

		// Banners are off when the server URL is empty or the banner status is "00".
		boolean conBanners = true;

		if (bannerInfo[BANNER_SERVER].length() == 0)
			conBanners = false;

		else if ("00".equals(bannerInfo[BANNER_STATUS]))
			conBanners = false;

		if (conBanners) {
			// Conecto con el server, para "mostrar" el banner
			StringBuilder qs = new StringBuilder(1024);

			qs.append(bannerInfo[BANNER_SERVER]);
			qs.append("?cmd=00&idApp=LBPV&bt=B&");
			qs.append("idCanal=").append(1);

			url = qs.toString();

			System.out.println(url);

			// Both settings are whole minutes as text; for example "2" and "5" give a first
			// download after 120000 ms and then one every 300000 ms. A non-numeric value throws
			// here, and Timer.schedule throws if the period is not positive.
			int minutos = Integer.parseInt(bannerInfo[BANNER_INIT_DELAY]);
			int initialDelay = minutos * 60 * 1000;

			minutos = Integer.parseInt(bannerInfo[BANNER_PERIODO]);

			int period = minutos * 60 * 1000;

			timer = new Timer();
			// Created on the main thread, so Runnables posted from the timer thread run on the UI
			// thread, where ivBanner may be touched.
			mHandler = new Handler();
			timer.schedule(new downloadBannerTask(url), initialDelay, period);

		}
	}

	/**
	 * Agrega un tab que muestra la actividad indicada con el detalle del juego
	 */
	private void setupTab(final View view, final String tag, Class<?> clase) {
		// The tag serves as both the tab id and its label. The content is an Intent for the given
		// activity carrying the game JSON under "detalle".
		View tabview = createTabView(myTabHost.getContext(), tag);
		TabHost.TabSpec setContent = myTabHost.newTabSpec(tag).setIndicator(tabview)
				.setContent(
						new Intent(this, clase).putExtra("detalle",
								mJuegoString));

		myTabHost.addTab(setContent);
		myTabHost.computeScroll();
	}

	private static View createTabView(final Context context, final String text) {
		View view = LayoutInflater.from(context).inflate(R.layout.tab, null);
		TextView tv = (TextView) view.findViewById(R.id.tabsText);
		tv.setText(text);
		return view;
	}

	private void showAlertDialog(String message) {
		AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.setMessage(message);
		// Pressing the button returns RESULT_OK with "returnedData" set to "Error" and closes this
		// screen, so any alert ends the detail view.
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

	/**
	 * Registra en el server el click sobre el banner
	 */
	private void saveClick() {
		// Offline, an alert is shown and nothing is sent; otherwise a GET URL with the click
		// command and device data goes to DownLoadSaveTask. Any exception while building it is
		// shown in the alert.
		boolean connected = AndroidUtils.isInternetAvailable(mContext);

		if (!connected) {
			showAlertDialog(mContext.getResources().getString(
					R.string.msgNoHayConexion));
		} else {
			try {
				StringBuilder sb = new StringBuilder(1024);
				AndroidUtils au = new AndroidUtils(mContext);
				// Armo el URL a donde voy a hacer los request
				sb.append(bannerInfo[BANNER_SERVER]);
				sb.append("?cmd=").append(Constants.CMD_REGISTER_CLICK);
				sb.append("&idApp=").append("LBPV");
				sb.append("&idCanal=").append(1);
				// nombreBanner is URL-encoded at download time, the other values here.
				sb.append("&urlBanner=").append(URLEncoder.encode(mUrlTapa));
				sb.append("&nbBanner=").append(nombreBanner);
				sb.append("&txEmail=").append(URLEncoder.encode(au.getEmail()));
				sb.append("&deviceOS=").append(URLEncoder.encode(au.getDeviceOS()));
				sb.append("&deviceName=").append(URLEncoder.encode(au.getDeviceName()));
				sb.append("&deviceNumber=").append(
						URLEncoder.encode(au.getDevicePhoneNumber()));
				sb.append("&deviceBrand=").append(URLEncoder.encode(au.getDeviceBrand()));
				sb.append("&txPinImei=").append(URLEncoder.encode(au.getDevicePIN()));


				DownLoadSaveTask task = new DownLoadSaveTask();
				// Passing an array selects AsyncTask's own varargs execute, not the one-String
				// execute declared in the task class.
				task.execute(new String[] { sb.toString() });

			} catch (Exception ex) {
				showAlertDialog(ex.getMessage());
			}
		}
	}

	protected class DownLoadSaveTask extends AsyncTask<String, Integer, String> {
		protected void onPreExecute() {
		}

		/**
		 * Fetches each URL, decompresses the body with Utils.decompress and turns it into text.
		 * Only the last URL's text or "Error:" message is returned.
		 */
		protected String doInBackground(String... params) {
			String result = "";

			for (String url : params) {
				try {
					DefaultHttpClient httpclient = new DefaultHttpClient();
					HttpGet request = new HttpGet(url);
					HttpResponse response = httpclient.execute(request);
					InputStream is = response.getEntity().getContent();
					byte[] responseArray = IOUtils.toByteArray(is);

					byte[] resultado = Utils.decompress(responseArray);

					result = new String(resultado);
				} catch (Exception ex) {
					result = "Error:" + ex.getMessage();
				}
			}

			return result;
		}

		protected void onPostExecute(String result) {
			// The server's reply is only printed.
			System.out.println(result);
		}

		public void execute(String result) {
		}

	}

	/**
	 * Clase que descarga, periodicamente el banner desde un servidor externo
	 * 
	 */
	private class downloadBannerTask extends TimerTask {
		private String url;

		public downloadBannerTask(String url) {
			this.url = url;
		}

		public void run() {
			try {
				if (busyFlag == false) {
					// Cleared first so a click made during the download does nothing.
					mUrlTapa = "";
					busyFlag = true;

					DefaultHttpClient httpclient = new DefaultHttpClient();
					HttpGet request = new HttpGet(this.url);
					HttpResponse response = httpclient.execute(request);

					String contentType = response.getEntity().getContentType()
							.getValue();

					byte[] responseBuffer = IOUtils.toByteArray(response
							.getEntity().getContent());
					Bitmap bmp = null;

					// A PNG reply is the image alone, with no link.
					if (contentType.indexOf("image/png") != -1) {
						mUrlTapa = "";
						bmp = BitmapFactory.decodeByteArray(responseBuffer, 0,
								responseBuffer.length);
					}

					if (contentType.indexOf("text/richtext") != -1) {
						byte separador = (byte) '~';

						// Descomprimo el responseBuffer
						byte[] buffer = Utils.decompress(responseBuffer);

						int pos = 0;

						while (pos < buffer.length && buffer[pos] != separador) {
							pos++;
						}

						// Without any '~' the reply gives no bitmap, and busyFlag is cleared
						// below.
						if (pos != buffer.length) {
							// Aqui me encontre el separador, lo anterior debe
							// ser el nombre del banner
							byte[] targetArray = new byte[pos];
							System.arraycopy(buffer, 0, targetArray, 0,
									targetArray.length);
							nombreBanner = new String(targetArray);

							// Hago el "Encoding" del nombre del Banner, debido
							// a que puede contener caracteres especiales
							// que puede afectar el Query String
							nombreBanner = URLEncoder.encode(nombreBanner);

							int posicion = pos;

							pos++;

							while (pos < buffer.length
									&& buffer[pos] != separador) {
								pos++;
							}

							// The link spans from just past the first '~' up to the second; in the
							// example, 11 - 2 - 1 = 8 bytes starting at index 3. With no second
							// '~', pos equals buffer.length and the image array size below becomes
							// -1, which throws into the catch.
							targetArray = new byte[pos - posicion - 1];
							System.arraycopy(buffer, posicion + 1, targetArray,
									0, targetArray.length);

							mUrlTapa = new String(targetArray);
							targetArray = null;
							targetArray = new byte[buffer.length - pos - 1];
							System.arraycopy(buffer, pos + 1, targetArray, 0,
									targetArray.length);
							bmp = BitmapFactory.decodeByteArray(targetArray, 0,
									targetArray.length);
						}
					}

					responseBuffer = null;

					if (bmp != null) {
						final Bitmap bmp2 = bmp;

						// busyFlag is cleared only after the image is set, so timer runs that come
						// earlier skip their download.
						mHandler.post(new Runnable() {
							public void run() {
								try {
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
				// Any failure (network, missing Content-Type header, bad data) releases the flag
				// so the next period tries again.
				busyFlag = false;
				ex.printStackTrace();
			}
		}
	}

	/** The banner timer's thread ends with the screen. */
	@Override
	protected void onDestroy() {
		// The timer exists only when banners were enabled in onCreate.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
}
