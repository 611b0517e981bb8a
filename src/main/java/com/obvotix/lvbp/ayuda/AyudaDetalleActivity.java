/*
 * Shows a help entry whose title and text arrive as intent extras, under the user's season-period
 * label read from the local database, and rotates a clickable banner beneath it. Banner settings
 * come from CoreDAO.getBannerInfo(). Unless the server entry is empty or the status is "00", a
 * Timer runs downloadBannerTask after the configured delay and then once per configured period.
 * Each run fetches a banner on the timer thread, stores its link and name in fields, and posts the
 * bitmap to the UI thread through mHandler. Tapping the banner reports the click through
 * saveClick() and opens the stored link in a browser.
 */
package com.obvotix.lvbp.ayuda;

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

public class AyudaDetalleActivity extends Activity 
{
	/**
	 * Application context set in onCreate; saveClick() uses it for the connectivity check, string
	 * resources and AndroidUtils.
	 */
	private Context mContext;
	/**
	 * Banner request URL built in onCreate; it stays empty when banners are disabled.
	 */
	private String url = "";
	/**
	 * Created on the main thread together with the timer, so Runnables posted from the timer
	 * thread run where the ImageView may be changed; stays null when banners are disabled.
	 */
	public Handler mHandler;
	/**
	 * Link of the banner on show. It is reset to empty at the start of each download and for plain
	 * PNG banners, and the click listener ignores taps while it is empty. It is written on the
	 * timer thread and read on the UI thread.
	 */
	private String mUrlTapa = "";
	/**
	 * Banner name from the compressed response; it is already URL-encoded when stored, so
	 * saveClick() appends it as is.
	 */
	private String nombreBanner;
	/**
	 * Set while a download or its pending UI update is in progress; the timer task returns at once
	 * while it is set, and every path clears it again. It is volatile because both the timer
	 * thread and the UI thread write it.
	 */
	private volatile boolean busyFlag;	
	
	/**
	 * Indexes into the array from getBannerInfo(): server URL, initial delay in minutes, period in
	 * minutes, and status.
	 */
	public static final int BANNER_SERVER = 0;
	public static final int BANNER_INIT_DELAY = 1;
	public static final int BANNER_PERIODO = 2;
	public static final int BANNER_STATUS = 3;
	private ImageView ivBanner;
	private String[] bannerInfo;
	private Timer timer;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		String titulo = getIntent().getStringExtra("titulo");
	    String texto = getIntent().getStringExtra("texto");
	    
		setContentView(R.layout.ayuda_detalle);
		mContext = getApplicationContext();
		
		TextView txtTemporada = (TextView) findViewById(R.id.txtTemporada);
		CoreDAO dao = new CoreDAO(new DBHelper(getApplicationContext()));	
		TemporadaPeriodoBean tp = dao.getUserTemporadaPeriodo(); 
		AndroidUtils.setUnderline(txtTemporada, tp.toString());
		
		TextView txtTitulo = (TextView) findViewById(R.id.txtTitulo);
		TextView txtDetalle = (TextView) findViewById(R.id.txtDetalle);
		
		txtTitulo.setText(titulo);
		txtDetalle.setText(texto);
		
		ivBanner = (ImageView) findViewById(R.id.ivBanner);		
		ivBanner.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty link means there is no banner link yet, the banner was a plain PNG, or
				// a download is in progress, so the tap does nothing.
				if (mUrlTapa.length() > 0)
				{
					// The click is reported before the browser opens; saveClick() sends its
					// request on an AsyncTask, so the tap does not wait on the network.
					saveClick();
					
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrlTapa));
					startActivity(intent);
				}
			}
		});
		
		dao = new CoreDAO(new DBHelper(getApplicationContext()));
		bannerInfo = dao.getBannerInfo();
		boolean conBanners = true;
		
		// The server check comes first, so an empty server entry disables banners whatever the
		// status says.
		if (bannerInfo[BANNER_SERVER].length() == 0) conBanners = false;
		else 
		if ("00".equals(bannerInfo[BANNER_STATUS])) conBanners = false;
		
		if (conBanners)
		{		
			StringBuilder sb = new StringBuilder(1024);
			
			sb.append(bannerInfo[BANNER_SERVER]);
			// The query is appended after a literal "?", so the stored server string must not
			// already carry a query.
			sb.append("?cmd=00&idApp=LBPV&bt=B&");
			sb.append("idCanal=").append(8);
			url = sb.toString();
			System.out.println(url);

			// Delays arrive in minutes and Timer needs milliseconds, e.g. 2 minutes gives
			// 2*60*1000 = 120000 ms; a non-numeric entry makes parseInt throw
			// NumberFormatException out of onCreate.
			int minutos = Integer.parseInt(bannerInfo[BANNER_INIT_DELAY]);
			int initialDelay = minutos*60*1000;
			int period = Integer.parseInt(bannerInfo[BANNER_PERIODO])*60*1000;
			
			timer = new Timer();
			mHandler = new Handler();		
			// With a period, Timer.schedule repeats the task at fixed delay on one background
			// thread; a period of 0 makes it throw IllegalArgumentException.
			timer.schedule(new downloadBannerTask(url), initialDelay, period);
		
		}
		
	}// onCreate

	/**
	 * Shows the message in a dialog whose Accept button returns RESULT_OK with returnedData
	 * "Error" to the calling activity and closes this screen.
	 */
	private void showAlertDialog(String message)
	{
		 AlertDialog dlg = new AlertDialog.Builder(this).create();
		 dlg.setMessage(message);
		 dlg.setButton(AlertDialog.BUTTON_POSITIVE, "Aceptar", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{				
				// Definir el codigo de respuesta y el valor para ser procesado 
				// en la actividad que lo invoco
				
				Intent intent = getIntent();
				intent.putExtra("returnedData", "Error");
				setResult (RESULT_OK, intent);
				
				finish();						
			}
		});
		 
		 dlg.show();
		
		ivBanner = (ImageView) findViewById(R.id.ivBanner);		
		ivBanner.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mUrlTapa.length() > 0)
				{
					saveClick();
					
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrlTapa));
					startActivity(intent);
				}
			}
		});
		
		
		CoreDAO dao = new CoreDAO(new DBHelper(getApplicationContext()));
		bannerInfo = dao.getBannerInfo();
		boolean conBanners = true;
		
		if (bannerInfo[BANNER_SERVER].length() == 0) conBanners = false;
		else 
		if ("00".equals(bannerInfo[BANNER_STATUS])) conBanners = false;
		
		if (conBanners)
		{		
			StringBuilder sb = new StringBuilder(1024);
			
			sb.append(bannerInfo[BANNER_SERVER]);
			sb.append("?cmd=00&idApp=LBPV&bt=B&");
			sb.append("idCanal=").append(8);
			url = sb.toString();
			System.out.println(url);

			int minutos = Integer.parseInt(bannerInfo[BANNER_INIT_DELAY]);
			int initialDelay = minutos*60*1000;
			int period = Integer.parseInt(bannerInfo[BANNER_PERIODO])*60*1000;
			
			// Cancelling the earlier Timer leaves only one banner schedule running after the
			// settings are read again.
			if (timer != null) {
				timer.cancel();
			}
			timer = new Timer();
			mHandler = new Handler();		
			timer.schedule(new downloadBannerTask(url), initialDelay, period);
		
		}

	}
	

	/**
	 * Without a connection, only the dialog is shown and nothing is sent. Otherwise it builds a
	 * register-click request carrying the banner link, name and device details and sends it on
	 * DownLoadSaveTask. Any exception while building it is shown in the same dialog, which closes
	 * the screen when accepted.
	 */
	private void saveClick()
	{
		if (!AndroidUtils.isInternetAvailable(mContext)) {
			showAlertDialog(mContext.getResources().getString(R.string.msgNoHayConexion));			
		}
		else 
		{	
			try
			{
				StringBuilder sb = new StringBuilder(1024);
				AndroidUtils au = new AndroidUtils(mContext);
				
				sb.append(bannerInfo[BANNER_SERVER]);
				sb.append("?cmd=").append(Constants.CMD_REGISTER_CLICK);
				sb.append("&idApp=").append("LBPV");
				sb.append("&idCanal=").append(8);
				// Values that may contain reserved characters are URL-encoded here; nombreBanner
				// was encoded when it was parsed.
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

			}
			catch(Exception ex)
			{
				showAlertDialog(ex.getMessage());
			}			
		}		
		
	}

	/**
	 * Sends each URL with GET, decompresses the body with Utils.decompress and keeps the text of
	 * the last URL, or "Error:" plus the message when a request fails; the result is only printed.
	 */
	protected class DownLoadSaveTask extends AsyncTask<String, Integer, String> 
	{
		 @Override
		 protected void onPreExecute() 
		 {
		 }
		  
		 public void execute(String result)
		 {                    
		 }

		  @Override
		  protected String doInBackground(String... params) 
		  {
			  String result = "";
		   
			   for (String url : params) 
			   {
				    try 
				    {
				    	DefaultHttpClient client = new DefaultHttpClient();
				    	HttpGet request = new HttpGet(url);

				    	HttpResponse response = client.execute(request);

				    	InputStream is = response.getEntity().getContent();

				        byte[] responseArray = IOUtils.toByteArray(is);

				        byte[] resultado = Utils.decompress(responseArray);
					    result = new String(resultado);   
					    
				     } 
				    catch (Exception ex) 
				    {
				    	result = "Error:" + ex.getMessage();
				     }

			   }
			   
			   return result;
		  }
		   
		  @Override
		  protected void onPostExecute(String result) 
		  {
			  System.out.println(result);
		  }
	 }
	
	
	  /**
	   * Runs on the Timer's thread and downloads one banner from url. It accepts two forms by
	   * content type: image/png is a plain bitmap without a link, and text/richtext is a
	   * compressed name~link~image record. Any other type yields no bitmap and only clears
	   * busyFlag.
	   */
	  private class downloadBannerTask extends TimerTask 
	  {
		   
		  private String url;
		  public downloadBannerTask(String url)
		  {
			  this.url = url;
		  }
	  	  
		 public void run() {
			 
			 if (AyudaDetalleActivity.this.busyFlag) 
		  	  {		 
		  	  	return;		
		  	  }
		  	  
			    try 
			    {
			    	  // Clearing the link first makes taps on the old banner do nothing while a
			    	  // new one loads.
			    	  mUrlTapa = "";
			    	  busyFlag = true;
			    	  
				    //Do all the downloading
				    
				    DefaultHttpClient client = new DefaultHttpClient();
			    	HttpGet request = new HttpGet(url);
				    
			    	HttpResponse response = client.execute(request);
				    // A response without a Content-Type header makes getContentType() return null,
				    // and the resulting exception ends in the outer catch.
				    String contentType = response.getEntity().getContentType().getValue();
				    
				    byte[] responseBuffer = IOUtils.toByteArray(response.getEntity().getContent());
				    
				    Bitmap bmp = null;
				    
				    if (contentType.indexOf("image/png") != -1)
				    {
				    	mUrlTapa = "";
				    	bmp = BitmapFactory.decodeByteArray(responseBuffer, 0, responseBuffer.length);
				    }

				    // Formato comprimido: nombre~urlTapa~imagen
				    if (contentType.indexOf("text/richtext") != -1)
				    {
				    	int i = 0;
				    	int separador = (int)'~';
				    	
				    	byte[] buffer = Utils.decompress(responseBuffer);
				    	
				    	while ((i < buffer.length) && (buffer[i] != separador)) ++i; // encontrar el separador
				    	if (i != buffer.length)
				    	{
				    		byte[] targetArray = new byte[i];
				    		System.arraycopy(buffer, 0, targetArray, 0, targetArray.length);
				    		
				    		nombreBanner = new String(targetArray);
				    		nombreBanner = URLEncoder.encode(nombreBanner);
				    		
					    	int posicion = i;
					    	
					    	++i;
					    	while ((i < buffer.length) && (buffer[i] != separador)) ++i; // encontrar el segundo separador

					    	// For "ab~xy~IMG" (9 bytes), the name is bytes 0-1 "ab", posicion = 2
					    	// and the second '~' is at 5, so the link length is 5-2-1 = 2 ("xy")
					    	// and the image is 9-5-1 = 3 bytes from offset 6.
					    	int p = i-posicion-1;
					    	targetArray = new byte[p];
				    		System.arraycopy(buffer, posicion+1, targetArray, 0, targetArray.length);
				    		
				    		mUrlTapa = new String(targetArray);
				    		targetArray = null;
				    		
				    		// Without a second '~', i equals buffer.length, so this length is -1
				    		// and the allocation throws; the outer catch then clears busyFlag.
				    		// Everything after the second separator, including any further '~',
				    		// belongs to the image.
				    		p = buffer.length-i-1;
				    		targetArray = new byte[p];
				    		System.arraycopy(buffer, i+1, targetArray, 0, targetArray.length);
				    		 
				    		bmp = BitmapFactory.decodeByteArray(targetArray, 0, targetArray.length);
				    	}
				    }
				    responseBuffer = null;
				    
				    // The flag stays set until the posted Runnable has applied the bitmap, so the
				    // next timer run cannot start a download before then.
				    if (bmp != null)
				    {
				    	final Bitmap bmp2 = bmp;
				    	mHandler.post(new Runnable()
				        {
					            public void run()
					            {
						                try
						                {
						                    // Runs on the main thread via mHandler; a failure to
						                    // set the image is ignored, but the finally block
						                    // still clears busyFlag.
						                    ivBanner.setImageBitmap(bmp2);
						                    ivBanner.invalidate();
						                }
						                catch(Exception x){/**update failed for some reasons **/}
						                finally
						                {
						                	busyFlag=false;
						                }
					              }
					          });
				    }
				    else
				    {
				    	busyFlag=false;
				    }				    
			     } 
			    catch(Exception x){
			    	
			    	// Network, header and parsing failures end here; clearing the flag lets the
			    	// next scheduled run try again.
			    	busyFlag=false;
			    	x.printStackTrace();
			    }
		       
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
