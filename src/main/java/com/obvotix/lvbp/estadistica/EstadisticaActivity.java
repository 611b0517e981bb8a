/*
 * Shows season player statistics. On create it loads the user's season-and-period and the local
 * season list from CoreDAO, and fetches that list again from the service when it is empty or its
 * stored update date is not today. It then fills the team and player-type spinners. Search sets
 * the seven column headers and starts DownLoadTask, whose reply returns through onTaskComplete;
 * the shared mDownEstadisticaFlag tells that callback whether the reply holds statistics or teams,
 * so it must be set before each task starts. A Timer thread fetches a banner image every few
 * minutes and posts it to the screen through mHandler, and a tap on the banner logs the click
 * before opening its link.
 */
package com.obvotix.lvbp.estadistica;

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
import com.obvotix.lvbp.core.model.EquipoBean;
import com.obvotix.lvbp.core.model.EstadisticaBean;
import com.obvotix.lvbp.core.model.TemporadaPeriodoBean;
import com.obvotix.lvbp.core.model.TipoJugadorBean;
import com.obvotix.lvbp.utils.AndroidUtils;
import com.obvotix.lvbp.utils.LBPVUtils;
import com.obvotix.lvbp.utils.Utils;
import com.obvotix.lvbp.utils.db.CoreDAO;
import com.obvotix.lvbp.utils.db.DBHelper;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class EstadisticaActivity extends Activity implements AsyncTaskCompleteListener<String>,TemporadaPeriodoListener<String>  {


	private	CoreDAO mDAO;

	private Context mContext;
	private DBHelper mdbHelper;	
	
	private Spinner spinerEquipos;
	private Spinner spinerTipoJugador;

	private TemporadaPeriodoBean mUserTemporadaPeriodo;
	private EquipoBean mEquipoBean = null;
	private TipoJugadorBean mTipoJugadorBean;
	
	private TextView txtTemporada;
	private TextView txtTituloTipoJugador;
	private TextView txtDim1;
	private TextView txtDim2;
	private TextView txtDim3;
	private TextView txtDim4;
	private TextView txtDim5;
	private TextView txtDim6;
	private TextView txtDim7;
	
	private List<EquipoBean> mEquipoModel;
	private List<TipoJugadorBean> mTipoJugadorModel = null;
	/**
	 * Also the list behind mTemporadaAdapter, so a position chosen in the season dialog indexes
	 * this list.
	 */
	private ArrayList<TemporadaPeriodoBean> temporadaModel;
	
	private ArrayAdapter<TemporadaPeriodoBean> mTemporadaAdapter;

	private ListView lwEstadisticas;

	/**
	 * True while the last DownLoadTask started fetches statistics, false while it fetches teams;
	 * onTaskComplete reads it to pick how to parse the reply, so with one flag the callback
	 * follows whichever download started last.
	 */
	private boolean mDownEstadisticaFlag;
	
	private ArrayList<EstadisticaBean> model;

	private Timer timer;

	/**
	 * Set on the timer thread when a banner download begins and cleared once the image is shown,
	 * or when nothing is shown or the fetch fails; volatile because the timer and UI threads both
	 * write it, and while it is set, timer ticks do nothing.
	 */
	private volatile boolean busyFlag;

	private ImageView ivBanner;

	/**
	 * mUrlTapa is the link of the current banner, and while it is empty a tap does nothing; it is
	 * cleared at each banner download and filled only by the richtext format, which also sets
	 * nombreBanner, kept URL-encoded for the click log.
	 */
	private String mUrlTapa = "", nombreBanner;
	
	private String url = "";

	/**
	 * Created on the UI thread in onCreate so bitmaps decoded on the timer thread can be posted
	 * back to it.
	 */
	public Handler mHandler;

	private String[] bannerInfo;

	/**
	 * Indexes into bannerInfo, the array from CoreDAO.getBannerInfo; the delay and period entries
	 * hold whole minutes as text.
	 */
	public static final int BANNER_SERVER 		= 0;
	public static final int BANNER_INIT_DELAY	= 1; // en Minutos
	public static final int BANNER_PERIODO		= 2; // en Minutos
	public static final int BANNER_STATUS		= 3;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.estadistica);
		
		mContext = getApplicationContext();
		mdbHelper = new DBHelper(mContext);
		mDAO = new CoreDAO(mdbHelper);
		
		// Control de Usuario Temporada y Periodo
		mDAO.getCurrentTemporadaPeriodo();
		// The user's stored season-and-period; it is shown underlined and sent in every team and
		// statistics request.
		mUserTemporadaPeriodo = mDAO.getUserTemporadaPeriodo();
				
		// ****** Actualizar Temporada Periodo ******
		String fecha = mDAO.getFechaUltimaActualizacionTemporadaPeriodo();
		String hoy = Utils.getTodayAsString();
		temporadaModel = (ArrayList<TemporadaPeriodoBean>) mDAO.getListTemporadaPeriodo();
		// Refresh when the local list is empty, or when a last-update date is stored and differs
		// from today, ignoring case; an empty stored date with a non-empty list skips the refresh.
		if(temporadaModel.isEmpty()||( fecha.length()>0 && !fecha.equalsIgnoreCase(hoy))){
			if(!AndroidUtils.isInternetAvailable(mContext)){
				String title = mContext.getResources().getString(R.string.msgNoHayConexion);
				showAlertDialog(title);
			}else{
				StringBuilder adminUrl = new StringBuilder(1024);
				adminUrl.append("http://www.api-host.example/LBServices/servicio/ServiceHelper.php?");
				adminUrl.append("cmd=").append(Constants.CMD_GET_LIST_TEMPORADA_PERIODO);

				// The task reports through onTemporadaPeriodoUpdate, which refills
				// mTemporadaAdapter so the dialog built on it shows the newer list.
				DownloadListTemporadaPeriodoTask downloadTask = new DownloadListTemporadaPeriodoTask(mContext,this);
				downloadTask.execute(new String[]{adminUrl.toString()});
			}
		}
		//******************
		
		txtTemporada = (TextView)findViewById(R.id.txtTemporada);
		
		AndroidUtils.setUnderline(txtTemporada, mUserTemporadaPeriodo.toString());
				
		// *** Alert Box del Usuario Temporada Periodo ***
		mTemporadaAdapter = new ArrayAdapter<TemporadaPeriodoBean>(mContext, android.R.layout.simple_spinner_dropdown_item ,temporadaModel);
		txtTemporada.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is built on the activity rather than mContext, since a dialog needs a
				// window to attach to.
				AlertDialog.Builder builder = new AlertDialog.Builder(EstadisticaActivity.this);
			    builder.setTitle( R.string.temp );
		        builder.setAdapter(mTemporadaAdapter, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	TemporadaPeriodoBean tmpBean = temporadaModel.get(which);
		            	
		        		// Picking the season already in use does nothing; a new one is stored and
		        		// refreshScreen reloads its teams and clears the statistics list.
		        		if (!tmpBean.equals(mUserTemporadaPeriodo)){
		        			mUserTemporadaPeriodo = tmpBean;		            		
		        			
				        	AndroidUtils.setUnderline(txtTemporada, mUserTemporadaPeriodo.toString());
		        			
					    	mDAO.updateUserTemporadaPeriodo(mUserTemporadaPeriodo);
		        			refreshScreen();
		        		}
		            }
		        });       
		        builder.create();
		        builder.show();
			}
		});
		
		txtTituloTipoJugador = (TextView)findViewById(R.id.txtTituloTipoJugador);
		
		txtDim1 = (TextView)findViewById(R.id.txtDim1);
		txtDim2 = (TextView)findViewById(R.id.txtDim2);
		txtDim3 = (TextView)findViewById(R.id.txtDim3);
		txtDim4 = (TextView)findViewById(R.id.txtDim4);
		txtDim5 = (TextView)findViewById(R.id.txtDim5);
		txtDim6 = (TextView)findViewById(R.id.txtDim6);
		txtDim7 = (TextView)findViewById(R.id.txtDim7);
		
		// Spinner Equipos
		spinerEquipos = (Spinner) findViewById(R.id.SpinnerEquipos);
		spinerEquipos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				EquipoBean tmpBean = mEquipoModel.get(position);
				// A new team or player type clears the shown statistics, so the list never shows
				// results for another filter; picking the same entry again keeps them.
				if (!tmpBean.equals(mEquipoBean)){
					mEquipoBean = tmpBean;		            		
					lwEstadisticas.setAdapter(null);
				}
			}
		    @Override
			public void onNothingSelected(AdapterView<?> parent) {
		    	// do Nothing
		    }
		});

		// Carga Tipo Jugador
		mTipoJugadorModel = mDAO.getListTipoJugador();
		spinerTipoJugador = (Spinner) findViewById(R.id.SpinnerTipoJugador);
		
		// mTipoJugadorBean stays null until the listener below reports a selection, and both
		// search and downloadEstadistica read it.
		ArrayAdapter<TipoJugadorBean> adaptadorTipo = new ArrayAdapter<TipoJugadorBean>(this, android.R.layout.simple_spinner_item, mTipoJugadorModel);
	    adaptadorTipo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    spinerTipoJugador.setAdapter(adaptadorTipo);

	    spinerTipoJugador.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				TipoJugadorBean tmpBean = mTipoJugadorModel.get(position);
				if (!tmpBean.equals(mTipoJugadorBean)){
					mTipoJugadorBean = tmpBean;		            		
					lwEstadisticas.setAdapter(null);
				}
			}
		    @Override
			public void onNothingSelected(AdapterView<?> parent) {
		    	// do Nothing
		    }
		});
	    
		// Boton Busca
		ImageButton ibBusca = (ImageButton)findViewById(R.id.ibBusca);
		ibBusca.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Headers follow the chosen type; an id matching neither constant keeps the
				// previous headers while the download still runs.
				if (TipoJugadorBean.TIPO_BATEADOR == mTipoJugadorBean.getId()){
					txtTituloTipoJugador.setText("Bateador");
					txtDim1.setText("VB");
					txtDim2.setText("C");
					txtDim3.setText("H");
					txtDim4.setText("CI");
					txtDim5.setText("BB");
					txtDim6.setText("K");
					txtDim7.setText("AVE");
				}else if (TipoJugadorBean.TIPO_LANZADOR == mTipoJugadorBean.getId()){
					txtTituloTipoJugador.setText("Lanzador");
					txtDim1.setText("JG");
					txtDim2.setText("JP");
					txtDim3.setText("IP");
					txtDim4.setText("CL");
					txtDim5.setText("BB");
					txtDim6.setText("K");
					txtDim7.setText("EFE");
				}
				
				// Download Estadisticas
				downloadEstadistica();
				
			} 
		});

		// Lista de Estadisticas
		lwEstadisticas = (ListView)findViewById(R.id.lwEstadistica);
		
		// Called only after lwEstadisticas is found, because refreshScreen clears that list's
		// adapter.
		refreshScreen();
		
        ivBanner = (ImageView) findViewById(R.id.ivBanner);
        ivBanner.setOnClickListener( new View.OnClickListener(){
            public void onClick(View v){    	
            	// Logs the click first, then opens the link with whatever app handles ACTION_VIEW
            	// for it.
            	if(mUrlTapa.length()>0){
            		/* recording the click */
	            	saveClick();
	        		// get the Tapa Address
	        		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrlTapa));
	                startActivity(intent);
            	}
            }
       });
        
		boolean conBanners = true;
		
		// Load Banner Info
		DBHelper bannerMls = new DBHelper(getApplicationContext());
		bannerInfo = new CoreDAO(bannerMls).getBannerInfo();
		
		// Banners run only when a server address is stored and the status entry is not the string
		// "00".
		if(bannerInfo[BANNER_SERVER].length() == 0){
			conBanners = false;
		}else if("00".equals(bannerInfo[BANNER_STATUS])) {
			conBanners = false;
		}			

		// initializing Banner
		if (conBanners){
			
		StringBuilder adminUrl = new StringBuilder(1024);
		// Banner-image request; saveClick sends to the same server address with another command to
		// log clicks.
		adminUrl.append(bannerInfo[BANNER_SERVER]).append("?cmd=").append("00");
		adminUrl.append("&idApp=").append("LBPV");
		adminUrl.append("&").append("bt=").append("B");
		adminUrl.append("&").append("idCanal=");
		adminUrl.append(3);           

		url = adminUrl.toString();

        System.out.println(url);

		// delay >>> BANNER_INIT_DELAY minutos
		int delay = Integer.parseInt(bannerInfo[BANNER_INIT_DELAY])*60*1000;
		// period >>> BANNER_PERIODO minutos
		int period = Integer.parseInt(bannerInfo[BANNER_PERIODO])*60*1000;
		// scheduling the timer
		timer = new Timer();
		mHandler = new Handler();
		// Timer runs the task on its own background thread, first after delay and then every
		// period; onDestroy cancels it.
		timer.schedule(new downloadBannerTask(url), delay, period);
		}
		
	}

	/**
	 * Reads the season's teams from the local database; with none stored it asks the service, and
	 * onTaskComplete calls this again once the teams are saved, so the spinner is filled on that
	 * second pass. The statistics list is cleared in both cases.
	 */
	public void refreshScreen(){
		mEquipoModel = mDAO.getListEquipoByTemporadaPeriodo(mUserTemporadaPeriodo);
		
		if(mEquipoModel.isEmpty()){
			downloadEquiposByTemporada();
		}else{
			
			ArrayAdapter<EquipoBean> adaptadorEquipo = new ArrayAdapter<EquipoBean>(this, android.R.layout.simple_spinner_item, mEquipoModel);
			adaptadorEquipo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinerEquipos.setAdapter(adaptadorEquipo); 
		}
		
		// Reset Lista de Estadisticas
		lwEstadisticas.setAdapter(null);
		
	}

	
	
	
	/**
	 * Builds the request from the season, period, team and player type, so all of them must be
	 * chosen first; an exception while building, such as a missing choice, shows a toast and
	 * closes the screen.
	 */
	private void downloadEstadistica() {
		try {
			if(!AndroidUtils.isInternetAvailable(mContext)){
				String title = mContext.getResources().getString(R.string.msgNoHayConexion);
				showAlertDialog(title);
			}else{
				StringBuilder adminUrl = new StringBuilder(1024);
				adminUrl.append("http://www.api-host.example/LBServices/servicio/ServiceHelper.php?");
				adminUrl.append("cmd=").append(Constants.CMD_GET_LIST_ESTADISTICA);			
				adminUrl.append("&temporada=").append(mUserTemporadaPeriodo.getTemporada());
				adminUrl.append("&periodo=").append(mUserTemporadaPeriodo.getPeriodo());
				adminUrl.append("&idEquipo=").append(mEquipoBean.getId());
				adminUrl.append("&idTipoJugador=").append(mTipoJugadorBean.getId());

				// Set before execute so onTaskComplete parses the reply as statistics.
				mDownEstadisticaFlag = true;
				DownLoadTask downloadTask = new DownLoadTask(this);
				downloadTask.execute(adminUrl.toString());
			}

		} catch (Exception ex) {
			Toast.makeText(this,ex.getMessage(), Toast.LENGTH_LONG).show();
			finish();
		}
	}

	
	private void downloadEquiposByTemporada() {
		try {
			if(!AndroidUtils.isInternetAvailable(mContext)){
				String title = mContext.getResources().getString(R.string.msgNoHayConexion);
				showAlertDialog(title);
			}else{
				StringBuilder adminUrl = new StringBuilder(1024);
				adminUrl.append("http://www.api-host.example/LBServices/servicio/ServiceHelper.php?");
				adminUrl.append("cmd=").append(Constants.CMD_GET_LIST_EQUIPO);			
				adminUrl.append("&temporada=").append(mUserTemporadaPeriodo.getTemporada());
				adminUrl.append("&periodo=").append(mUserTemporadaPeriodo.getPeriodo());

				// Set before execute so onTaskComplete parses the reply as teams and stores them.
				mDownEstadisticaFlag = false;
				DownLoadTask downloadTask = new DownLoadTask(this);
				downloadTask.execute(adminUrl.toString());
			}
		} catch (Exception ex) {
			Toast.makeText(this,ex.getMessage(), Toast.LENGTH_LONG).show();
			finish();
		}
	}

	/**
	 * Every alert ends the screen: accepting it sets the launching intent, with returnedData
	 * "Error", as the result and finishes.
	 */
	private void showAlertDialog(String title) {
		AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.setMessage(title);
		dlg.setButton(AlertDialog.BUTTON_POSITIVE	, "Aceptar", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				Intent myIntent = getIntent();
				myIntent.putExtra("returnedData","Error");
	    		setResult(RESULT_OK, myIntent);
				finish();
			}
		});
		dlg.show();
		return;
	} 
	
	/**
	 * A reply starting with "Error" is ignored and the current list kept; parse or database
	 * exceptions are swallowed the same way.
	 */
	public void onTemporadaPeriodoUpdate(String result) {
		if (!result.startsWith("Error")) {
			try {
				temporadaModel = (ArrayList<TemporadaPeriodoBean>) mDAO.updateTemporadaPeriodo(result);
				// The dialog's adapter shows the new list too, so a choice indexes what it shows.
				mTemporadaAdapter.clear();
				mTemporadaAdapter.addAll(temporadaModel);
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * The reply is split on "~": token 0 is the status, turned by LBPVUtils into a code and a
	 * description, and token 1 is the JSON payload. A bad status shows its description in the
	 * closing dialog; otherwise the flag set by the last download decides whether the payload is
	 * statistics for the list or teams for the spinner. A reply with no "~" throws on token 1 and
	 * ends in the same dialog.
	 */
	public void onTaskComplete(String result) {
		try{

			String[] tokenArray = result.split("~");

			//0 status
			//0-Codigo de Respuesta
			//1-Descripcion
			String[] statusApp = LBPVUtils.getStatusApp(tokenArray[0]);
			if(!LBPVUtils.isStatusAppOK(mContext, statusApp[0])){
				showAlertDialog(statusApp[1]);				
			}else if(mDownEstadisticaFlag){
				// Parsed with the selected type's id, the same id sent in the request.
				model = (ArrayList<EstadisticaBean>) EstadisticaBean.fromJSONList(tokenArray[1],mTipoJugadorBean.getId());
				lwEstadisticas.setAdapter(new EstadisticaAdapter(mContext,model));
			}else{
		    	mEquipoModel = (ArrayList<EquipoBean>) EquipoBean.fromJSONList(tokenArray[1]);
		    	// Stored before refreshScreen runs, because refreshScreen reads the teams back
		    	// from the database and would start another team download if it found none.
		    	mDAO.updateEquipos(tokenArray[1]);
		    	// A season without teams leaves nothing to pick and asks no more.
		    	if (mEquipoModel.isEmpty()) {
		    		spinerEquipos.setAdapter(null);
		    	} else {
		    		refreshScreen();
		    	}
			}
			
		}catch (Exception ex){
			showAlertDialog(ex.getMessage());
		}
	}

	public void onTaskError(String result) {
		showAlertDialog(result);
	}

	/**
	 * Fetches its URLs on a background thread behind a modal progress dialog and returns the body
	 * of the last one. A failure becomes text starting with "Error:", and onPostExecute routes any
	 * reply starting with "Error" to onTaskError and everything else to onTaskComplete.
	 */
	private class DownLoadTask extends
			AsyncTask<String, Void, String> {

		private AsyncTaskCompleteListener<String> mCallBack;

		/**
		 * Replaced in onPreExecute by the dialog that ProgressDialog.show creates, and that
		 * instance is the one dismissed.
		 */
		private ProgressDialog mDialog = new ProgressDialog(EstadisticaActivity.this);

		public DownLoadTask(AsyncTaskCompleteListener<String> cb) {
			mCallBack = cb;
		}

		@Override
		protected void onPreExecute() {
			String title = getResources().getString(R.string.tituloDialogoDownload);
			String message = getResources().getString(R.string.msgDialogoDownload);
			mDialog = ProgressDialog.show(EstadisticaActivity.this, title,message, true);
		}

		@Override
		protected String doInBackground(String... urls) {
			String result = "";
			for (String url : urls) {
				try {
					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpGet httpRequest = new HttpGet(url);
					HttpResponse httpResponse = httpClient.execute(httpRequest);
					InputStream inStream = httpResponse.getEntity().getContent();
					byte[] responseArray = IOUtils.toByteArray(inStream);
					// The bytes are turned into text with the platform's default charset.
					result = new String(responseArray);

				} catch (Exception ex) {
					result = "Error:" + ex.getMessage();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismissed before the callback, which may open an alert or finish the screen.
			mDialog.dismiss();
			if (result.startsWith("Error")) {
				mCallBack.onTaskError(result);
			} else {
				mCallBack.onTaskComplete(result);
			}
		}

	}
	
	/**
	 * Runs on the Timer thread once per period. The reply's content type picks its form: a PNG is
	 * shown as is, with no link, while "text/richtext" is decompressed and split into name, link
	 * and image. Any other type shows nothing.
	 */
	private class downloadBannerTask extends TimerTask {
		private String url;

		public downloadBannerTask(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			try {
				// A tick that finds the previous banner still in progress returns at once.
				if(!busyFlag){
					mUrlTapa = "";
					busyFlag = true;
					final DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
					final HttpGet httpRequest = new HttpGet(url);
					final HttpResponse httpResponse = defaultHttpClient.execute(httpRequest);
					final String contentType = httpResponse.getEntity().getContentType().getValue();
					byte[] responseBuffer = IOUtils.toByteArray(httpResponse.getEntity().getContent());		
					
					Bitmap bmp = null;
					if(contentType.indexOf("image/png")!= -1){
						mUrlTapa = "";
						bmp = BitmapFactory.decodeByteArray(responseBuffer, 0,responseBuffer.length);
					}
					// Formato: nombre~url~imagen
					if(contentType.indexOf("text/richtext")!= -1){
						// Byte value that ends the name and link fields in the decompressed
						// buffer, as in the format above.
						int separador = 126;
						byte[] buffer = Utils.decompress(responseBuffer);
						int pos = 0;
						
						//Nombre 
						for (; (pos < buffer.length && buffer[pos] != separador); pos++){};
						// With no separator at all, the buffer is skipped and no image is set.
						if (pos != buffer.length){
							byte[] targetArray = new byte[pos];
							System.arraycopy(buffer, 0, targetArray, 0, targetArray.length);
							nombreBanner = new String(targetArray);
							// Encoded here so saveClick can append it to the query unchanged.
							nombreBanner = URLEncoder.encode(nombreBanner);

							int posicion = pos;
							pos++;
							//Url
							for (; (pos < buffer.length && buffer[pos] != separador); pos++){};
							// With a 2-byte name, the first separator at index 2 (posicion) and
							// the second at 5 (pos), p = 5-2-1 = 2 link bytes are copied from
							// index 3.
							int p = pos - posicion - 1;
							targetArray = new byte[p];
							System.arraycopy(buffer, posicion + 1, targetArray, 0, targetArray.length);
							mUrlTapa = new String(targetArray);
							targetArray = null;

							//Imagen
							int len = buffer.length - pos - 1; 
							targetArray = new byte[len];
							System.arraycopy(buffer, pos + 1, targetArray, 0, targetArray.length);
							bmp = BitmapFactory.decodeByteArray(targetArray, 0,targetArray.length);
						}
					}
					responseBuffer = null;
					// With an image, busyFlag is cleared in the posted Runnable's finally, so the
					// next tick waits until the view holds the bitmap; with none it is cleared
					// here.
					if(bmp != null) {
						final Bitmap bmp2 = bmp;
						// Views may be changed only on the UI thread, so the bitmap goes through
						// mHandler.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								try{
									ivBanner.setImageBitmap(bmp2);
									ivBanner.invalidate();
								}catch(Exception ee){
									return;
								}finally{
									busyFlag = false;
								}
							}
						});
					}else{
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
	 * Sends a click record to the banner server with the banner's link and name and the values
	 * from AndroidUtils's e-mail and device getters, each URL-encoded; the reply is only printed.
	 * With no connection the closing alert is shown instead.
	 */
	private void saveClick() {
		if(!AndroidUtils.isInternetAvailable(mContext)){			
			String title = mContext.getResources().getString(R.string.msgNoHayConexion);
			showAlertDialog(title);
		}else{
		try{
				StringBuilder adminUrl = new StringBuilder(1024);
				AndroidUtils androidUtils = new AndroidUtils(mContext);
				
				adminUrl.append(bannerInfo[BANNER_SERVER]);      
				adminUrl.append("?cmd=").append(Constants.CMD_REGISTER_CLICK);
				adminUrl.append("&idApp=").append("LBPV");
				adminUrl.append("&idCanal=").append(3);
				adminUrl.append("&urlBanner=").append(URLEncoder.encode(mUrlTapa));					
				// Appended without encoding because nombreBanner was encoded when the banner was
				// parsed.
				adminUrl.append("&nbBanner=").append(nombreBanner);	
				adminUrl.append("&txEmail=").append(URLEncoder.encode(androidUtils.getEmail()));

				adminUrl.append("&deviceOS=").append(URLEncoder.encode(androidUtils.getDeviceOS()));	            
				adminUrl.append("&deviceName=").append(URLEncoder.encode(androidUtils.getDeviceName()));	           
				adminUrl.append("&deviceNumber=").append(URLEncoder.encode(androidUtils.getDevicePhoneNumber()));	         
				adminUrl.append("&deviceBrand=").append(URLEncoder.encode(androidUtils.getDeviceBrand()));
				adminUrl.append("&txPinImei=").append(URLEncoder.encode(androidUtils.getDevicePIN()));	           

				
				DownLoadSaveTask downLoadSaveTask = new DownLoadSaveTask();
				downLoadSaveTask.execute(new String[]{adminUrl.toString()});

		}catch(Exception ex){			
			showAlertDialog(ex.getMessage());
		}
		}
	}

	/**
	 * Fetches each URL in the background and decompresses the reply; the text, or "Error:" plus
	 * the message, is only printed when the task ends.
	 */
	protected class DownLoadSaveTask extends AsyncTask<String, Integer, String>{

		@Override
		protected void onPreExecute() {}

		public void execute(String result) {}

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			for (String url : params) {
				try {
					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpGet httpRequest = new HttpGet(url);
					HttpResponse httpResponse = httpClient.execute(httpRequest);
					
					InputStream inStream = httpResponse.getEntity().getContent();
					byte[] responseArray = IOUtils.toByteArray(inStream);
					byte[] resultado = Utils.decompress(responseArray);
					result=new String(resultado);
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

	}
	
	
	/** The banner timer's thread ends with the screen. */
	@Override
	protected void onDestroy() {
		// timer is null when banners were off, so it is cancelled only if it was scheduled, which
		// stops its thread with the screen.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
}
