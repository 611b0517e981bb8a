/*
 * Shows news items for a date chosen within a season and period, and rotates a clickable banner
 * image. onCreate reads the stored season and period and refreshes the season list from the
 * service when that list is empty or was last updated on another day; findFecha then fetches the
 * dates and FechaTask fills the date spinner. A spinner selection sets mFe, and the search button
 * passes its date to downloadNotas, whose DownLoadTask reply reaches onTaskComplete and fills the
 * list. When banner info allows it, a Timer thread downloads banners and hands each bitmap to the
 * UI thread through mHandler, sharing mUrlTapa, nombreBanner and busyFlag with saveClick.
 */
package com.obvotix.lvbp.nota;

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
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class NotaActivity extends Activity implements AsyncTaskCompleteListener<String>, TemporadaPeriodoListener<String>{
	private NotaAdapter mAdapter;
	/**
	 * Indexes into bannerInfo: the banner server URL, the initial delay and the period (both in
	 * minutes, as onCreate multiplies them by 60 * 1000), and the status value.
	 */
	public static final int BANNER_SERVER = 0;
	public static final int BANNER_INIT_DELAY = 1;
	public static final int BANNER_PERIODO = 2;
	public static final int BANNER_STATUS = 3;
	private Context mContext;
	private DBHelper mdbHelper;
	private CoreDAO mDAO;
	/**
	 * Filled by onTaskComplete; row clicks index into it, so it must be the list that refreshList
	 * gave the adapter.
	 */
	private ArrayList<NotaBean> mNotaModel;
	private ListView lwNota;
	private ImageView ivBanner;
    private String[] bannerInfo;
    /**
     * Link opened by a banner click; when it is empty a click does nothing. The timer thread
     * writes it and the UI thread reads it.
     */
    private String mUrlTapa = "";
    /**
     * URL-encoded banner name cut from a rich-text banner reply and sent back by saveClick.
     */
    private String nombreBanner;
    private String url = "";
    /**
     * Created on the UI thread in onCreate, so the Runnables posted to it run there.
     */
    public Handler mHandler;
    private Timer timer;
    private TextView txtTemporada;
	/**
	 * Backs the season dialog; the index of a choice in that dialog is looked up here.
	 */
	private ArrayList<TemporadaPeriodoBean> temporadaModel;
	private ArrayAdapter<TemporadaPeriodoBean> mTemporadaAdapter;
	private TemporadaPeriodoBean mUserTemporadaPeriodo;
	private String fechaString;
	private FechaBean mFe;
	private Spinner spFecha;
	/**
	 * Set by FechaTask; spinner positions index into it.
	 */
	private ArrayList<FechaBean> mFechaList;
    @SuppressWarnings("unused")
	@Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.nota);
		mContext = getApplicationContext();
		mdbHelper = new DBHelper(mContext);
        mDAO = new CoreDAO(mdbHelper);
        //Temporada y Periodo
		mUserTemporadaPeriodo = mDAO.getUserTemporadaPeriodo();
		String fecha = mDAO.getFechaUltimaActualizacionTemporadaPeriodo();
		String hoy =  Utils.getTodayAsString();
        temporadaModel = (ArrayList<TemporadaPeriodoBean>) mDAO.getListTemporadaPeriodo();
        // The list is fetched when none is stored, or when a last-update date exists and is not
        // today. An empty date with a stored list skips the download; for example, a date one day
        // old with a stored list triggers it.
        if (temporadaModel.isEmpty() || (fecha.length() > 0 && (!fecha.equalsIgnoreCase(hoy)))) {
    		
    		if (!AndroidUtils.isInternetAvailable(mContext)) {
    			// The alert's button finishes the activity, so with no connection the screen
    			// closes once the alert is acknowledged.
    			this.showAlertDialog(mContext.getResources().getString(R.string.msgNoHayConexion));
    		} else {
    			StringBuilder sb = new StringBuilder(1024);
    			sb.append("http://www.service.example/LBServices/servicio/ServiceHelper.php?").append("cmd=").append(Constants.CMD_GET_LIST_TEMPORADA_PERIODO);
    			// This activity is passed as the TemporadaPeriodoListener; its callback here is
    			// onTemporadaPeriodoUpdate.
    			DownloadListTemporadaPeriodoTask task = new DownloadListTemporadaPeriodoTask(mContext,this);
    			task.execute(new String[]{sb.toString()});
    		}
        }
		//Temporada y Periodo
		txtTemporada = (TextView)this.findViewById(R.id.txtTemporada);
		// Needs a non-null stored season and period, whose toString is the label.
		AndroidUtils.setUnderline(txtTemporada,mUserTemporadaPeriodo.toString());
		
		mTemporadaAdapter = new ArrayAdapter<TemporadaPeriodoBean>(mContext,
		        android.R.layout.simple_spinner_dropdown_item,temporadaModel);
		
		mTemporadaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		System.out.println("txtTemporadaOnClick");
		txtTemporada.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(NotaActivity.this);
		        builder.setTitle(R.string.temp);
		        builder.setAdapter(mTemporadaAdapter,
		                new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int which) {
		                    	// which is a position in mTemporadaAdapter. It matches
		                    	// temporadaModel because onTemporadaPeriodoUpdate keeps the
		                    	// adapter and this list in step.
		                    	TemporadaPeriodoBean temporadaPerido = temporadaModel.get(which);
		                    	// Choosing the current season does nothing. Any other choice is
		                    	// stored through mDAO, and findFecha reloads the dates, which
		                    	// resets the spinner.
		                    	if(!temporadaPerido.equals(mUserTemporadaPeriodo)){
		                    		mUserTemporadaPeriodo = temporadaPerido;
		                            AndroidUtils.setUnderline(txtTemporada,mUserTemporadaPeriodo.toString());
		                            mDAO.updateUserTemporadaPeriodo(mUserTemporadaPeriodo);
		                            refreshScreen();
		                    		findFecha();
		                    	}
		                    }
		                }

		        );
		        builder.create();
		        builder.show();
			}
		});
		
		// Runs before spFecha is looked up below. This works because FechaTask touches spFecha
		// only in onPostExecute, which runs on the UI thread after onCreate has returned.
		findFecha();
		
		spFecha = (Spinner) findViewById(R.id.spFecha);
        spFecha.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// A new date empties the list view until the search button is pressed.
				mFe =mFechaList.get(position);
				lwNota.setAdapter(null);
			}
			
			public void onNothingSelected(AdapterView<?> arg0) {				
			}
		});		
    	ImageButton ibLupa = (ImageButton)this.findViewById(R.id.ibLupa);
	    ibLupa.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// mFe is set only by a spinner selection, which follows FechaTask filling the
				// spinner; with no date there is nothing to search.
				if (mFe == null) {
					return;
				}
				// The string form of getFeFecha becomes the fecha query parameter.
				fechaString = mFe.getFeFecha().toString();
				downloadNotas(fechaString);
			}
		});
		lwNota = (ListView) findViewById(R.id.lwNota);
		lwNota.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			private Intent detalleIntent;
			public void onItemClick(AdapterView<?> parentView, View childView, int position, long id) {		
				NotaBean bean = mNotaModel.get(position);
				// The detail screen receives only the title, text and source, as string extras.
				detalleIntent = new Intent(NotaActivity.this,NotaDetalleActivity.class);
				detalleIntent.putExtra("titulo", bean.getTitulo());
				detalleIntent.putExtra("texto", bean.getTexto());
				detalleIntent.putExtra("fuente", bean.getFuente());
				startActivity(detalleIntent);
			}
		});
		ivBanner = (ImageView)this.findViewById(R.id.ivBanner);
        ivBanner.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// mUrlTapa is filled only from a rich-text banner, so a PNG-only banner cannot be
				// clicked.
				if(mUrlTapa.length()>0){
					saveClick();
					Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(mUrlTapa)); 
					startActivity(intent);
				}
			}
		});
        
        
        // Indexed with the BANNER_* constants, so it must hold at least four entries.
        bannerInfo = new CoreDAO(new DBHelper(this.getApplicationContext())).getBannerInfo();
        boolean conBanners = true;
        // With no server there are no banners; the status value "00" also turns them off.
        if (bannerInfo[BANNER_SERVER].length() == 0) {
        	conBanners = false;
        }else{
        	if ("00".equals(bannerInfo[BANNER_STATUS])){	// bit de enc/apaga la seccion de publicidad desde el server;
        		conBanners = false;
        	}
        }
        if (conBanners) {
        	StringBuilder sb = new StringBuilder(1024);
        	sb.append(bannerInfo[BANNER_SERVER]).append("?");
        	sb.append("cmd=").append("00");
        	sb.append("&idApp=").append("LBPV");
        	sb.append("&bt=").append("B");
        	sb.append("&").append("idCanal=").append(6);
        	url = sb.toString();
        	System.out.println(url);
            // delay y periodo
            int initialDelay = Integer.parseInt(bannerInfo[NotaActivity.BANNER_INIT_DELAY]);
            initialDelay = initialDelay * 60 * 1000; 
            int period = Integer.parseInt(bannerInfo[NotaActivity.BANNER_PERIODO]);
            period = period * 60 * 1000;
            //Nuevo Banner
            timer = new Timer();
            mHandler = new Handler();
            // timer is set only in this branch, which is why onDestroy checks it for null.
            timer.schedule(new downloadBannerTask(url),initialDelay,period);
        }
    }
    
   
	public void refreshScreen() {

	}


	/**
	 * Asks the service for the note dates of the current season and period; FechaTask puts the
	 * reply into spFecha. Runs from onCreate and after each change of season.
	 */
	private void findFecha() {
		StringBuilder sb = new StringBuilder(1024);
		sb.append("http://www.service.example/LBServices/servicio/ServiceHelper.php?").append("cmd=").append(Constants.CMD_GET_LIST_FECHA_BY_TEMPORADA_PERIODO);
		sb.append("&tipo=").append(Constants.CMD_FECHA_NOTA);
		sb.append("&temporada=").append(mUserTemporadaPeriodo.getTemporada());
		sb.append("&periodo=").append(mUserTemporadaPeriodo.getPeriodo());
		FechaTask task = new FechaTask();
		task.execute(new String[]{sb.toString()});
	}
       
	/**
	 * Builds a new adapter over mNotaModel each time, so row positions equal indexes into
	 * mNotaModel.
	 */
	private void refreshList() {		
		mAdapter = new NotaAdapter(mContext,mNotaModel);
		lwNota.setAdapter(mAdapter);
	}
	
	/**
	 * A date that is blank after trimming sends nothing, and the trimmed date is appended without
	 * encoding. With this activity as its callback, DownLoadTask routes the reply to
	 * onTaskComplete or onTaskError.
	 */
	private void downloadNotas(String fecha) {
		if (!AndroidUtils.isInternetAvailable(mContext)){
			this.showAlertDialog(mContext.getResources().getString(R.string.msgNoHayConexion));
		} else {
			String s = fecha.trim();
			if(s.length() != 0){				
				StringBuilder sb = new StringBuilder(1024);
				sb.append("http://www.service.example/LBServices/servicio/ServiceHelper.php?").append("cmd=").append(Constants.CMD_GET_LIST_NOTA);
				sb.append("&fecha=").append(s);
				System.out.println(sb);
				DownLoadTask task = new DownLoadTask(this);
				task.execute(new String[]{sb.toString()});
			}	
		}
	}
	
    /**
     * Every alert ends the screen: its only button puts returnedData=Error on the starting intent,
     * sets RESULT_OK and finishes.
     */
    private void showAlertDialog(String message) {
		AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.setMessage(message);
		dlg.setButton(DialogInterface.BUTTON_POSITIVE,"Aceptar",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {				
				Intent intent = getIntent();
				intent.putExtra("returnedData","Error");
				setResult(Activity.RESULT_OK,intent);
				finish();				
			}
		});
		dlg.show();
    }
    
	public void onTaskComplete(String result) {
		try {
			// The reply is split on "~". The first token carries the app status read by LBPVUtils;
			// the second carries the JSON array of notes.
			String[] tokenArray = result.split("~");
			String[] statusApp = LBPVUtils.getStatusApp(tokenArray[0]);
			if (!LBPVUtils.isStatusAppOK(mContext, statusApp[0])) {
				showAlertDialog(statusApp[1]);
			} else {
				tokenArray[1] = Utils.trimChars(tokenArray[1]);
				mNotaModel = (ArrayList<NotaBean>) NotaBean.fromJSONList(tokenArray[1]);
				// fromJSONList also returns an empty list for malformed JSON, so a bad reply lands
				// here as well, and the list view is left as it is.
				if(mNotaModel.isEmpty()){
					Toast.makeText(this, "No hay datos. Seleccione otra fecha ", Toast.LENGTH_LONG).show();
				}
				else{
					refreshList();
				}
			}
		} catch (Exception ex) {
			// Any exception, such as a reply with no second token, shows its message and therefore
			// closes the screen.
			this.showAlertDialog(ex.getMessage());
		}
	}

	/**
	 * DownLoadTask calls this for any result starting with "Error".
	 */
	public void onTaskError(String message) {
		this.showAlertDialog(message);
	}

	/**
	 * The click is registered on the banner server before the browser opens. Every value is
	 * URL-encoded; nombreBanner already was, at download time.
	 */
	private void saveClick() {
		if (!AndroidUtils.isInternetAvailable(mContext)) {
			this.showAlertDialog(mContext.getResources().getString(R.string.msgNoHayConexion));
		} else {
			try {				
				StringBuilder sb = new StringBuilder(1024);	
				// This AndroidUtils instance supplies the e-mail address and device fields.
				AndroidUtils au = new AndroidUtils(mContext);
				// Arma url
				sb.append(bannerInfo[BANNER_SERVER]).append("?");
				sb.append("cmd=").append(Constants.CMD_REGISTER_CLICK);
				sb.append("&idApp=").append("LBPV");
				sb.append("&").append("idCanal=").append(6);
				sb.append("&").append("urlBanner=").append(URLEncoder.encode(mUrlTapa));
				sb.append("&").append("nbBanner=").append(nombreBanner);
				sb.append("&").append("txEmail=").append(URLEncoder.encode(au.getEmail()));
				sb.append("&").append("deviceOS=").append(URLEncoder.encode(au.getDeviceOS()));
				sb.append("&").append("deviceName=").append(URLEncoder.encode(au.getDeviceName()));
				sb.append("&").append("deviceNumber=").append(URLEncoder.encode(au.getDevicePhoneNumber()));
				sb.append("&").append("deviceBrand=").append(URLEncoder.encode(au.getDeviceBrand()));
				sb.append("&").append("txPinImei=").append(URLEncoder.encode(au.getDevicePIN()));
				// The request's answer is only printed by DownLoadSaveTask; opening the browser
				// does not wait for it.
				NotaActivity.DownLoadSaveTask task = new NotaActivity.DownLoadSaveTask();
				task.execute(new String[]{sb.toString()});
			} catch (Exception ex) {
				this.showAlertDialog(ex.getMessage());
			}
		}
	}
	
	/**
	 * Fetches each given URL, decompresses the body with Utils.decompress and prints the text. A
	 * failure becomes an "Error:" string that is also only printed.
	 */
	protected class DownLoadSaveTask extends AsyncTask<String, Integer, String> {

		protected void onPreExecute() {
		}

		/**
		 * Callers pass a String[], which selects AsyncTask's execute(String...), not this
		 * one-argument overload.
		 */
		public void execute(String result) {
		}

		protected String doInBackground(String... params) {
			String result = "";
			// With several URLs, only the last result is kept.
			for (String url : params) {
				try {
					DefaultHttpClient client = new DefaultHttpClient();
					HttpGet request = new HttpGet(url);
					HttpResponse response = client.execute(request);
					InputStream is = response.getEntity().getContent();
					byte[] responseArray = org.apache.commons.io.IOUtils
							.toByteArray(is);
					byte[] resultado = Utils.decompress(responseArray);
					result = new String(resultado);
				} catch (Exception ex) {
					result = "Error:" + ex.getMessage();
				}
			}
			return result;
		}

		protected void onPostExecute(String result) {
			System.out.println(result);
		}
	}

	/**
	 * Shows a progress dialog, downloads the body as text, and sends the text to the callback
	 * according to its "Error" prefix.
	 */
	private class DownLoadTask extends AsyncTask<String, Void, String> {
		/**
		 * Replaced by the dialog that onPreExecute shows.
		 */
		ProgressDialog mDialog = new ProgressDialog(NotaActivity.this);
		private AsyncTaskCompleteListener<String> mCallBack;

		public DownLoadTask(AsyncTaskCompleteListener<String> cb) {
			mCallBack = cb;
		}

		protected void onPreExecute() {
			String title = (NotaActivity.this.getResources().getString(R.string.tituloDialogoDownload));
			String message = (NotaActivity.this.getResources().getString(
					R.string.msgDialogoDownload));
			mDialog = ProgressDialog.show(NotaActivity.this, title, message, true);
		}

		protected String doInBackground(String... urls) {
			String result = "";
			for (String url : urls) {
				try {
					DefaultHttpClient client = new DefaultHttpClient();
					HttpGet request = new HttpGet(url);
					HttpResponse response = client.execute(request);
					InputStream is = response.getEntity().getContent();
					byte[] responseArray = IOUtils.toByteArray(is);
					// Decoded with the platform's default charset.
					result = new String(responseArray);
				} catch (Exception ex) {
					result = "Error:" + ex.getMessage();
				}
			}
			return result;
		}

		protected void onPostExecute(String result) {
			mDialog.dismiss();
			// A server reply that itself begins with "Error" also goes to onTaskError.
			if (result.startsWith("Error")) {
				mCallBack.onTaskError(result);
			} else {
				mCallBack.onTaskComplete(result);
			}
		}
	}
	
	public void onTemporadaPeriodoUpdate(String result) {
		// A reply starting with "Error", or any exception while storing it, leaves the current
		// season list in place.
		if (!result.startsWith("Error")) {
			try {
				// The list that updateTemporadaPeriodo returns becomes the one the dialog offers.
				this.temporadaModel = (ArrayList<TemporadaPeriodoBean>) mDAO.updateTemporadaPeriodo(result);
				// The dialog's adapter shows the new list too, so a choice indexes what it shows.
				mTemporadaAdapter.clear();
				mTemporadaAdapter.addAll(temporadaModel);
			} catch (Exception ex) {
			}
		} 
	}
	
	/*************** Timer Task *******************************/
    private volatile boolean busyFlag;
    private class downloadBannerTask extends TimerTask {
    	private String url;
        public downloadBannerTask(String url) {
        	this.url = url;
        }
        /**
         * Runs on the Timer thread at every period. While a previous banner is still pending, that
         * tick is skipped.
         */
        public void run() {
            try {
                if (!busyFlag) {
                	// Clearing the link first leaves the banner unclickable while the new one
                	// loads.
                	mUrlTapa = "";
                    busyFlag = true;
    				DefaultHttpClient client = new DefaultHttpClient();
    				HttpGet request = new HttpGet(url);
			        HttpResponse response = client.execute(request);
			        String contentType = response.getEntity().getContentType().getValue();
			        byte[] responseBuffer = IOUtils.toByteArray(response.getEntity().getContent());
			        Bitmap bmp = null;
			        // A PNG body is the image alone and carries no link.
			        if (contentType.indexOf("image/png") != -1) {
			        	mUrlTapa = "";
			        	bmp = BitmapFactory.decodeByteArray(responseBuffer, 0, responseBuffer.length);
			        }
			        // A rich-text body is decompressed and read as: name, byte 126, link, byte
			        // 126, image bytes. For example, 2 name bytes, 3 link bytes and 100 image
			        // bytes make 107 bytes; the separators sit at 2 and 6, the link is p = 6 - 2 -
			        // 1 = 3 bytes from index 3, and len = 107 - 6 - 1 = 100.
			        if (contentType.indexOf("text/richtext") != -1) {
			            int separador = 126;
			            byte[] buffer = Utils.decompress(responseBuffer);
			            int pos = 0;
			            for (;(pos < buffer.length && buffer[pos] != separador); pos++);
			            // With no first separator nothing is taken, and bmp stays null.
			            if (pos != buffer.length) {
			            	byte[] targetArray = new byte[pos]; 
			                System.arraycopy(buffer, 0, targetArray, 0, targetArray.length);
			                nombreBanner = new String(targetArray);	//guarda el nombre del banner
			                nombreBanner = URLEncoder.encode(nombreBanner);
			                int posicion = pos;
			                pos = pos + 1;
			                // If there is no second separator, pos ends at buffer.length and len
			                // becomes -1. Allocating that array throws, and the outer catch clears
			                // busyFlag.
			                for (;(pos < buffer.length && buffer[pos] != separador); pos++);
			                int p = pos - posicion - 1;
			                targetArray = new byte[p];
			                System.arraycopy(buffer, posicion + 1, targetArray, 0, targetArray.length);
			                mUrlTapa = new String(targetArray);	//guarda la url de la tapa
			                targetArray = null;           		   //libera la memoria
			                int len = (buffer.length - pos - 1);  // saca los datos de la imagen			                	
		                targetArray = new byte[len];
		                System.arraycopy(buffer, pos + 1, targetArray, 0, targetArray.length);
		                bmp = BitmapFactory.decodeByteArray(targetArray, 0, targetArray.length);
			            }
			        }
			        responseBuffer = null;
			        // A null bitmap, from another content type or from undecodable bytes, clears
			        // busyFlag at once. Otherwise the flag is cleared in the posted Runnable's
			        // finally block, after the image has been set.
			        if (bmp != null) {
			        	final Bitmap bmp2 = bmp;
			            mHandler.post(new Runnable() {
			                public void run() {
			                	try {
			                		ivBanner.setImageBitmap(bmp2);
			                		ivBanner.invalidate();
			                	} 
			                	catch(Exception ex){
			                		return;
			                	} 
			                	finally {
			                		busyFlag = false;
			                	}
			                }
			            });
			        	
					}
			        else{
						busyFlag = false;
			        }
                }
            } catch (Exception ex) {
                // Any failure clears the flag, so the next tick tries again.
                busyFlag = false;
                ex.printStackTrace();
            }
        }
    }
    
    /*************** Fecha *******************************/    
    protected class FechaTask extends AsyncTask<String, Integer, String> {
		/**
		 * Replaced by the dialog that onPreExecute shows.
		 */
		private ProgressDialog mDialog = new ProgressDialog(NotaActivity.this);
		protected void onPreExecute() {
			String title = (NotaActivity.this.getResources().getString(R.string.tituloDialogoDownload));
			String message = (NotaActivity.this.getResources().getString(
					R.string.msgDialogoDownload));
			mDialog = ProgressDialog.show(NotaActivity.this, title, message, true);
		}

		protected String doInBackground(String... params) {
			String result = "";
			for (String url : params) {
				try {
					DefaultHttpClient client = new DefaultHttpClient();
					HttpGet request = new HttpGet(url);
					HttpResponse response = client.execute(request);
					InputStream is = response.getEntity().getContent();
					byte[] responseArray = org.apache.commons.io.IOUtils.toByteArray(is);
					result = new String(responseArray);
				} catch (Exception ex) {
					result = "Error:" + ex.getMessage();
				}
			}
			return result;
		}

		/**
		 * A reply with no second "~" token leaves the spinner as it was.
		 */
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mDialog.dismiss();
			String[] tokenArray = result.split("~");
			if (tokenArray.length > 1) {
				
				mFechaList = (ArrayList<FechaBean>) FechaBean.fromJSONList(tokenArray[1]);
				
				ArrayAdapter<FechaBean> adapter = new ArrayAdapter<FechaBean>(mContext,
		               android.R.layout.simple_spinner_item,mFechaList);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spFecha.setAdapter(adapter);
				// Selects the last date; the spinner reports it to onItemSelected, which sets mFe.
				spFecha.setSelection(mFechaList.size()-1);
			}
		}
		
		/**
		 * Callers pass a String[], so AsyncTask's execute(String...) runs, not this overload.
		 */
		public void execute(String result) {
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
