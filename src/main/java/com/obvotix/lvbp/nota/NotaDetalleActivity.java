/*
 * Shows a news item's title, source and text from the launching intent, with the user's season
 * period read from the local database, and can rotate a banner below them. When the stored banner
 * info names a server and its status is not "00", a Timer thread downloads the banner again and
 * again, parses it, and posts the bitmap to the UI thread through mHandler. Tapping a banner that
 * came with a link records the click on the same server in an AsyncTask and then opens the link in
 * a browser. The timer is cancelled in onDestroy, so downloads stop when the screen closes.
 */
package com.obvotix.lvbp.nota;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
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

public class NotaDetalleActivity extends Activity {

	/**
	 * Indexes into the array from getBannerInfo: the server base URL, the initial delay and repeat
	 * period in minutes, and the status flag.
	 */
	public static final int	BANNER_SERVER	= 0;
	public static final int	BANNER_INIT_DELAY	= 1;
	public static final int	BANNER_PERIODO	= 2;
	public static final int	BANNER_STATUS	= 3;
	
	private Context mContext;
	
	// banner
	private Timer timer;
	/**
	 * Set on the timer thread before a download. It is cleared right away when there is nothing to
	 * show, or by the UI-thread runnable once the image is set. A timer tick that fires before the
	 * previous bitmap reaches the view is therefore skipped. It is volatile because both threads
	 * read and write it.
	 */
	private volatile boolean busyFlag;
	private ImageView ivBanner;
	private String url;
	/**
	 * Link of the banner now shown; while empty, tapping the banner does nothing.
	 */
	private String mUrlTapa = "";	// url de tapa actual
	/**
	 * Name parsed from a text/richtext banner and sent along with the click record.
	 */
	private String nombreBanner;
	private String[] bannerInfo;
	public  Handler	mHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		//------------------banner----------------------
		url="";
		mUrlTapa = "";
		//----------------------------------------------
		
		mContext = getApplicationContext();
		
		String titulo = this.getIntent().getStringExtra("titulo");
		String texto = this.getIntent().getStringExtra("texto");
		String fuente = this.getIntent().getStringExtra("fuente");
		
		if (fuente == null) {
			fuente = "";
		}
		
		// The label is added only when a source was given, so a missing source leaves the field
		// blank.
		if (fuente.length()>0) {
			fuente = "Fuente : " + fuente;
		}
		
		this.setContentView(R.layout.nota_detalle);
    	
        Context applicationContext = getApplicationContext();
    	DBHelper mDBHelper = new DBHelper(applicationContext);
    	CoreDAO mCoreDAO = new CoreDAO(mDBHelper);
        TemporadaPeriodoBean mTemporadaPeriodo = mCoreDAO.getUserTemporadaPeriodo();
        
        TextView txtTemporada = (TextView)this.findViewById(R.id.txtTemporada);
        txtTemporada.setText(mTemporadaPeriodo.toString());
    	

		TextView txtTitulo = (TextView)this.findViewById(R.id.txtTitulo);
		TextView txtFuente = (TextView)this.findViewById(R.id.txtFuente);
		TextView txtDetalle = (TextView)this.findViewById(R.id.txtDetalle);
		
		txtTitulo.setText(titulo);
		txtFuente.setText(fuente);
		txtDetalle.setText(texto);
		
		ivBanner = (ImageView)findViewById(R.id.ivBanner);
		ivBanner.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// mUrlTapa is reset at the start of each download and filled only by richtext
				// banners, so taps on a PNG banner or during a download are ignored.
				if (mUrlTapa.length()>0) {
					
					
					// The click is recorded first; saveClick sends it asynchronously, so the
					// browser intent is not held up by the request.
					saveClick();
					
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrlTapa));
					startActivity(browserIntent);		    			
				}					
			}
		});

		DBHelper dbHelper = new DBHelper(getApplicationContext());
		CoreDAO coreDAO = new CoreDAO(dbHelper);
		bannerInfo = coreDAO.getBannerInfo();
		
		boolean initBanner = true;
		// Banners stay off when no server is stored or the status is "00"; timer and mHandler then
		// stay null.
		if (bannerInfo[BANNER_SERVER].length() == 0) {
			initBanner = false;
		} else {
			if ("00".equals(bannerInfo[BANNER_STATUS])) {
				// banners desactivados
				initBanner = false;
			}
		}
		
		if (initBanner) {
			// The result is, for example, "server?cmd=00&idApp=LBPV&bt=B&idCanal=6".
			StringBuilder strBuilder = new StringBuilder(1024);
			strBuilder.append(bannerInfo[BANNER_SERVER]);
			strBuilder.append("?");
			strBuilder.append("cmd=00&idApp=");
			strBuilder.append("LBPV");
			strBuilder.append("&bt=B&");
			
			// idcanal : android
			strBuilder.append("idCanal=");
			strBuilder.append(6);

			url = strBuilder.toString();
			
			// DEBUG : php mostrar info
			System.out.println(url);
			
        	// The stored values are minutes: "2" gives 2 * 60 * 1000 = 120000 ms before the first
        	// download and between later ones.
        	int delay = Integer.parseInt(bannerInfo[BANNER_INIT_DELAY]) * 60 * 1000;
        	int period = Integer.parseInt(bannerInfo[BANNER_PERIODO]) * 60 * 1000;
 
        	this.timer = new Timer();
        	// Created on the UI thread in onCreate, so runnables posted from the timer thread run
        	// where views may be changed.
        	this.mHandler = new Handler();
        	this.timer.schedule(new downloadBannerTask(url), delay, period);
        	
		}

	}

	// desc : mensaje informativo a usuario (alert)
	private void showAlertDialog(String message) {
		
	    // The only button puts "Error" in returnedData, sets the result and finishes, so every
	    // alert shown here closes the screen.
	    AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.setMessage(message);
        dlg.setButton(AlertDialog.BUTTON_POSITIVE, "Aceptar", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
		    	Intent returnIntent = getIntent();
		    	returnIntent.putExtra("returnedData","Error");
		    	setResult(RESULT_OK,returnIntent);
		    	finish();
	        }
	    });
        dlg.show();
	}

	// ---------------------------------------------------------------------
	// desc  : data request 
	// ---------------------------------------------------------------------
	private void saveClick() {
		
		// With no connection, nothing is sent and the alert closes the activity.
		if (!AndroidUtils.isInternetAvailable(mContext)) {
			
			showAlertDialog(mContext.getResources().getString(R.string.msgNoHayConexion));
		} else {

			try {
				// crear url
				StringBuilder strBuilder = new StringBuilder(1024);

				AndroidUtils au = new AndroidUtils(mContext);
				
				strBuilder.append(bannerInfo[BANNER_SERVER]);
				strBuilder.append("?");

				// The click record carries the banner's link and name plus the user's email and
				// device details, each URL-encoded.
				strBuilder.append("cmd=");
				strBuilder.append(Constants.CMD_REGISTER_CLICK);

				// idapp
				strBuilder.append("&idApp=");
				strBuilder.append("LBPV");
				
				// idcanal : android
				strBuilder.append("&idCanal=");
				strBuilder.append(6);

				// url tapa
				strBuilder.append("&urlBanner=");
				strBuilder.append(URLEncoder.encode(mUrlTapa));		

				// nb tapa
				strBuilder.append("&nbBanner=");
				strBuilder.append(URLEncoder.encode(nombreBanner));

				strBuilder.append("&txEmail=");
				strBuilder.append(URLEncoder.encode(au.getEmail()));

				strBuilder.append("&deviceOS=");
				strBuilder.append(URLEncoder.encode(au.getDeviceOS()));
				
				strBuilder.append("&deviceName=");
				strBuilder.append(URLEncoder.encode(au.getDeviceName()));
				
				strBuilder.append("&deviceNumber=");
				strBuilder.append(URLEncoder.encode(au.getDevicePhoneNumber()));
				
				strBuilder.append("&deviceBrand=");
				strBuilder.append(URLEncoder.encode(au.getDeviceBrand()));
				
				strBuilder.append("&txPinImei=");
				strBuilder.append(URLEncoder.encode(au.getDevicePIN()));

				
				// ejecutar request
	        	DownLoadSaveTask downLoad = new DownLoadSaveTask();
				downLoad.execute(new String[]{strBuilder.toString()});			
				
			} catch (Exception ex) {
				// Any failure while building the query shows its message in the same closing
				// alert.
				showAlertDialog(ex.getMessage());				
			}
								
		}
	}
	
	// ---------------------------------------------------------------------
	// desc  : save click en background TASK
	// ---------------------------------------------------------------------
	protected class DownLoadSaveTask extends AsyncTask<String, Integer, String>{

		public void execute(String result) {}

		protected void onPreExecute() {}
		
		@Override
		protected String doInBackground(String... params) {

			String result = "";

			// Only the last URL's result survives; saveClick passes exactly one.
			for(String url : params) {
				try {
					DefaultHttpClient client = new DefaultHttpClient();
					HttpGet request = new HttpGet(url);
					HttpResponse response = client.execute(request);

					InputStream is = response.getEntity().getContent();
					byte[] responseArray = IOUtils.toByteArray(is);

					// decompress : data comprimida desde el servidor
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
			// The result is only printed; the outcome of the click record never reaches the UI.
			System.out.println(result);
		}
		
	}

	// -------------------------------------------------------------------
	// descarga el banner desde el servidor 
	// -------------------------------------------------------------------
	private class downloadBannerTask extends TimerTask {

		private String url;
		
		public downloadBannerTask(String url) {
			this.url = url;
		}
		
		@Override
		public void run() {
			
			try{
				 
				// Skips this tick while the previous bitmap has not yet been applied on the UI
				// thread.
				if(!busyFlag){
					
					mUrlTapa="";
				
					// pedido en curso
					busyFlag = true;
					
				    DefaultHttpClient client = new DefaultHttpClient();
					HttpGet request = new HttpGet(url);
					HttpResponse response = client.execute(request);
					
					// The content type picks the format: "image/png" is a bare image with no link,
					// and "text/richtext" is compressed data laid out as name, '~', link, '~',
					// image bytes.
					String contentype = response.getEntity().getContentType().getValue();
					byte[] responseBuffer = IOUtils.toByteArray(response.getEntity().getContent());
					
					Bitmap bmp = null;
					// imagen simple
					if (contentype.indexOf("image/png") != -1) {
						mUrlTapa = "";
						bmp = BitmapFactory.decodeByteArray(responseBuffer, 0, responseBuffer.length);						
					}
					
					if (contentype.indexOf("text/richtext") != -1) {
						int separador = 126; //ASCII (~)
						int posicion = 0;

						// uncompress : data comprimida que viene desde el servidor
						byte[] buffer = Utils.decompress(responseBuffer);						
						
						byte[] targetArray;
						
						// nombre banner															
						for (posicion=0; posicion < buffer.length && buffer[posicion] != separador; ++posicion);
						
						// Without any separator nothing is parsed, bmp stays null, and busyFlag is
						// cleared further down.
						if (posicion != buffer.length) {
							targetArray = new byte[posicion];	
							System.arraycopy(buffer, 0, targetArray, 0, targetArray.length);
							nombreBanner = new String(targetArray);
							
							int posicionAux = posicion;
							++posicion;
							for (; posicion < buffer.length && buffer[posicion] != separador; ++posicion);
							
							// url imagen
							targetArray = new byte[posicion-posicionAux-1];	
							System.arraycopy(buffer, posicionAux+1, targetArray, 0, targetArray.length);
							mUrlTapa = new String(targetArray);
							
							// imagen banner
							targetArray = null;
							targetArray = new byte[buffer.length-posicion-1];	
							System.arraycopy(buffer, posicion+1, targetArray, 0, targetArray.length);
							
							bmp = BitmapFactory.decodeByteArray(targetArray, 0, targetArray.length);
						}
					}

					responseBuffer = null;
					
					if (bmp != null) {
						final Bitmap bmp2 = bmp;
						
		        		// The view is changed only on the UI thread. busyFlag is cleared in
		        		// finally, so even if setImageBitmap throws, the next tick downloads
		        		// again.
		        		mHandler.post(new Runnable() {
		        		    @Override
		        		    public void run() {
		        		    	
		        		    	try {
		        		    		ivBanner.setImageBitmap(bmp2);
		        		    		ivBanner.invalidate();
		        		    		
			        		    	} catch (Exception e) {}
			        		    finally { 
			        		    	busyFlag = false;
			        		    }
			        		}
		        		});			            		
						
					} else {
						busyFlag = false;
					}
				}
				
			}catch(Exception ex){
				// A network or parse failure clears the flag so the next period tries again.
				busyFlag = false;
				ex.printStackTrace();
			}
			
		}		
		
	}	
	
	/** The banner timer's thread ends with the screen. */
	@Override
	protected void onDestroy() {
		// timer is null when banners were off in onCreate.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
}
