/*
 * Shows a player's detail screen as two tabs and, when the stored banner settings allow it,
 * rotates a banner above them. onCreate reads the player, team and season extras and passes them
 * unchanged to each tab's activity. It also starts a Timer whose downloadBannerTask fetches a
 * banner on a background thread and hands the bitmap to the UI thread through mHandler. A click on
 * the banner opens the target url kept in mUrlTapa and reports the click through saveClick and
 * DownLoadSaveTask, and onDestroy stops the timer.
 */
package com.obvotix.lvbp.equipo;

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

public class JugadorDetalleActivity extends TabActivity {
	/**
	 * Indexes into the array returned by CoreDAO.getBannerInfo: the server url, the initial delay
	 * in minutes, the period in minutes and the status.
	 */
	public static final int BANNER_SERVER = 0;
	public static final int BANNER_INIT_DELAY = 1;
	public static final int BANNER_PERIODO = 2;
	public static final int BANNER_STATUS = 3;
	
	public Handler mHandler;
	private TabHost myTabHost;
	private String mTemporadaPeriodoString = "";
	private String mJugadorString = "";
	private String mNombreEquipo = "";
	private Context mContext;
	
	private ImageView ivBanner;
	private Timer timer;
	private String url = "";
	/**
	 * Target url of the current banner; while it is empty a click on the banner does nothing.
	 */
	private String mUrlTapa = "";
	private TextView txtTemporada;
	private String[] bannerInfo;
	/**
	 * Set while a download or its UI update is in progress, so a timer tick that arrives meanwhile
	 * is skipped. It is volatile because both the timer thread and the UI thread write it.
	 */
	private volatile boolean busyFlag;
	/**
	 * Banner name from the last compressed payload, already URL-encoded, which saveClick appends
	 * as is.
	 */
	private String nombreBanner;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.jugador_detalle);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mTemporadaPeriodoString = extras.getString("temporada");
			mJugadorString = extras.getString("jugador");
			mNombreEquipo = extras.getString("NombreEquipo");
		}
		
		mContext = getApplicationContext();
		
		// The season JSON comes from the launching intent, and its toString is what the header
		// shows underlined.
		TemporadaPeriodoBean userTemporadaPeriodo = TemporadaPeriodoBean
				.fromJSON(mTemporadaPeriodoString);
		
		txtTemporada = (TextView) findViewById(R.id.txtTemporada);
		AndroidUtils.setUnderline(txtTemporada, userTemporadaPeriodo.toString());

		myTabHost = getTabHost();
		myTabHost.getTabWidget().setDividerDrawable(R.drawable.div);

		// Both tabs get the same extras through setupTab, so those fields must be read from the
		// intent before these calls.
		setupTab(new TextView(this), "Temporada", TemporadaActivity.class);
		setupTab(new TextView(this), "Biografia", BiografiaActivity.class);
		
		ivBanner = (ImageView) findViewById(R.id.ivBanner);
		ivBanner.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
				// Only banners in the compressed format set a url; a plain PNG banner clears it,
				// so clicks on it are ignored.
				if (mUrlTapa.length() > 0) {
					saveClick();
					Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(mUrlTapa));
					startActivity(intent);
				}
			}		
		});
		
		CoreDAO coreDAO = new CoreDAO(new DBHelper(getApplicationContext()));
		bannerInfo = coreDAO.getBannerInfo();
		// Banners stay off when no server url is stored or when the status field is "00"; in that
		// case no timer or handler is created.
		boolean conBanners = true; 
		if (bannerInfo[BANNER_SERVER].length() == 0)
			conBanners = false;
		else
			if ("00".equals(bannerInfo[BANNER_STATUS]))
				conBanners = false;
				
		if (conBanners) {
			StringBuilder sb = new StringBuilder(1024);
			sb.append(bannerInfo[BANNER_SERVER]);
			sb.append("?cmd=").append("00");
			sb.append("&idApp=").append("LBPV");
			sb.append("&bt=").append("B");
			sb.append("&").append("idCanal=").append(2);
		
			url = sb.toString();
			System.out.println(url);
		
			// Stored values are minutes: for example 2 gives 2 * 60 * 1000 = 120000 ms before the
			// first download. A value that is not numeric throws here and ends onCreate.
			int minutos = Integer.parseInt(bannerInfo[BANNER_INIT_DELAY]);
			int initialDelay = minutos * 60 * 1000;
		
			minutos = Integer.parseInt(bannerInfo[BANNER_PERIODO]);
			int period = minutos * 60 * 1000;
		
			timer = new Timer();
			// Created on the main thread, so Runnables posted from the timer thread run on the
			// thread that may touch the ImageView.
			mHandler = new Handler();
			timer.schedule(new downloadBannerTask(url), initialDelay, period);		
		}
	}
	
	/**
	 * Runs on the Timer's own thread at every period. Each run downloads one banner and, if a
	 * bitmap was decoded, posts it to the UI thread.
	 */
	private class downloadBannerTask extends TimerTask {
		private String url;
		
		public downloadBannerTask(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			try {
				if (busyFlag == false) {
					Bitmap bmp;
					
					busyFlag = true;
					// Cleared before the request so a failed download leaves no old click target.
					mUrlTapa = "";

					DefaultHttpClient client = new DefaultHttpClient();
					HttpGet request = new HttpGet(url);
					HttpResponse response = client.execute(request);
	    	
					String contentType = response.getEntity().getContentType().getValue();
					byte[] responseBuffer = IOUtils.toByteArray(response.getEntity().getContent());
					bmp = null;
					
					// A PNG body is decoded directly and carries no name or target url.
					if (contentType.indexOf("image/png") != -1) {
						mUrlTapa = "";
						bmp = BitmapFactory.decodeByteArray(responseBuffer, 0, responseBuffer.length);
					}
					
					// Compressed payload: banner name ~ target url ~ image bytes
					if (contentType.indexOf("text/richtext") != -1) {
						int separador = 0x007e;
						byte[] buffer = Utils.decompress(responseBuffer);
						int pos = 0;
					
						// Scans to the first separator. If there is none, pos ends equal to
						// buffer.length and the payload is ignored.
						while (pos < buffer.length && buffer[pos] != separador) 
							if (pos < buffer.length)
								pos++;
							else
								break;
						
						if (pos != buffer.length) {
							byte[] targetArray = new byte[pos];
							System.arraycopy(buffer, 0, targetArray, 0, targetArray.length);
							nombreBanner = new String(targetArray);
							nombreBanner = URLEncoder.encode(nombreBanner);

							int posicion = pos;
							pos++;
						
							while (pos < buffer.length && buffer[pos] != separador) 
								if (pos < buffer.length)
									pos++;
								else
									break;
						
							// Worked example: for "ab~u~IMG" the first separator is at 2
							// (posicion) and the second at 4. The url is then 4 - 2 - 1 = 1 byte,
							// "u", and the image is the 8 - 4 - 1 = 3 bytes after index 4.
							int p = pos - posicion - 1;
							targetArray = new byte[p];
							System.arraycopy(buffer, posicion+1, targetArray, 0, targetArray.length);
							mUrlTapa = new String(targetArray);
						
							targetArray = null;
							p = buffer.length - pos - 1;
							targetArray = new byte[p];
							System.arraycopy(buffer, pos+1, targetArray, 0, targetArray.length);
							bmp = BitmapFactory.decodeByteArray(targetArray, 0, targetArray.length);
						}
					}
				
					responseBuffer = null;
				
					// busyFlag is released on the UI thread only after the bitmap is set, so no
					// new download starts while the previous image is still pending.
					if (bmp != null) {
						final Bitmap bannerBitmap = bmp;
						mHandler.post(new Runnable() {
							public void run() {
								try {
									ivBanner.setImageBitmap(bannerBitmap);
									ivBanner.invalidate();
								} catch (Exception ex) {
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
				// Any failure, including a malformed payload, releases busyFlag so the next timer
				// tick can try again.
				busyFlag = false;
				ex.printStackTrace();
			}
		}
	}    
	
	/**
	 * Builds a tab whose indicator is inflated from R.layout.tab and whose content is the given
	 * activity, started with this screen's player, team and season extras.
	 */
	private void setupTab(final View view, final String tag, Class<?> clase) {
		View tabview = createTabView(myTabHost.getContext(), tag);
		TabHost.TabSpec setContent = myTabHost.newTabSpec(tag).setIndicator(tabview).setContent(
			new Intent(this, clase)
				.putExtra("jugador", mJugadorString)
				.putExtra("NombreEquipo", mNombreEquipo)
				.putExtra("temporada", mTemporadaPeriodoString));
		myTabHost.addTab(setContent);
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
		dlg.setButton(AlertDialog.BUTTON_POSITIVE, "Aceptar",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Hands the launching intent back with returnedData set to "Error" as the
						// result, then closes this screen.
						Intent intent = getIntent();
						intent.putExtra("returnedData", "Error");
						setResult(RESULT_OK, intent);
						finish();
					}
				});
		dlg.show();
	}

	/**
	 * Reports a banner click to the banner server with the banner url and name and the device
	 * details that AndroidUtils gathers. Without connectivity it shows the no-connection dialog
	 * instead, and accepting that dialog closes the screen.
	 */
	private void saveClick() {
	    if (!AndroidUtils.isInternetAvailable(mContext)) {
            showAlertDialog(mContext.getResources().getString(R.string.msgNoHayConexion));
	    } else {
	    	try {
	    		StringBuilder sb = new StringBuilder(1024);
	    		AndroidUtils au = new AndroidUtils(mContext);
				
	    		sb.append(bannerInfo[BANNER_SERVER]);
	    		sb.append("?cmd=").append(Constants.CMD_REGISTER_CLICK);
	    		sb.append("&idApp=").append("LBPV");
	    		sb.append("&idCanal=").append(2);
	    		sb.append("&urlBanner=").append(URLEncoder.encode(mUrlTapa));
	    		sb.append("&nbBanner=").append(nombreBanner);
	    		sb.append("&txEmail=").append(URLEncoder.encode(au.getEmail()));
	    		sb.append("&deviceOS=").append(URLEncoder.encode(au.getDeviceOS()));
	    		sb.append("&deviceName=").append(URLEncoder.encode(au.getDeviceName()));
	    		sb.append("&deviceNumber=").append(URLEncoder.encode(au.getDevicePhoneNumber()));
	    		sb.append("&deviceBrand=").append(URLEncoder.encode(au.getDeviceBrand()));
	    		sb.append("&txPinImei=").append(URLEncoder.encode(au.getDevicePIN()));

				
	    		DownLoadSaveTask task = new DownLoadSaveTask();
	    		// The request runs in the background, and its decompressed reply is only printed.
	    		task.execute(new String[] { sb.toString() });
	    	} catch (Exception ex) {
	    		showAlertDialog(ex.getMessage());
	    	}
	    }
	}	

	protected class DownLoadSaveTask extends AsyncTask<String, Integer, String> {
		public DownLoadSaveTask() {
		}

		@Override
		protected void onPreExecute() {
		}

		/**
		 * With several urls only the last reply or the last error text is kept.
		 */
		@Override
		protected String doInBackground(String... urls) {
			String result = "";
		
			for (String url : urls)	{
				try {
					DefaultHttpClient client = new DefaultHttpClient();
					HttpGet request = new HttpGet(url);
					HttpResponse response = client.execute(request);
	    	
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

		@Override
		protected void onPostExecute(String result) {
			System.out.println(result);
		}

		public void execute(String result) {
		}
	}   	

	/** The banner timer's thread ends with the screen. */
	@Override
	protected void onDestroy() {
		// timer is null when banners are off, because it is created only in that branch.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
}
