/*
 * Shows a standings table for a season and period chosen by the user, and rotates a banner image
 * that can be tapped. onCreate loads the stored season choice and the season list from CoreDAO. It
 * downloads a fresh season list in the background when none is stored or when the last update date
 * is not today. It then calls refreshScreen, whose DownLoadTask passes the reply to
 * onTaskComplete, which parses it and rebuilds the list adapter. Banners are fetched on a Timer
 * thread that shares busyFlag, mUrlTapa and nombreBanner with the UI thread and posts bitmaps
 * through mHandler. Any network or parse error ends the screen through showAlertDialog.
 */
package com.obvotix.lvbp.posicion;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.obvotix.lvbp.R;
import com.obvotix.lvbp.core.AsyncTaskCompleteListener;
import com.obvotix.lvbp.core.Constants;
import com.obvotix.lvbp.core.DownloadListTemporadaPeriodoTask;
import com.obvotix.lvbp.core.TemporadaPeriodoListener;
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

/**
 * The activity is its own listener, so the standings download (onTaskComplete, onTaskError), the
 * season-list download (onTemporadaPeriodoUpdate) and ad events all call back into this instance.
 */
public class PosicionActivity extends Activity implements AsyncTaskCompleteListener<String>, 
	TemporadaPeriodoListener<String>, AdListener{
	private Context mContext;
	private DBHelper mDbHelper;
	private ListView lwPosiciones;	
	private PosicionEquipoAdapter mAdapter = null;
	private ArrayList<PosicionEquipoBean> mPosicionEquipoModel;
	private ArrayList<TemporadaPeriodoBean> temporadaModel;
	private TextView txtTemporada;
	/**
	 * When true, onTaskComplete also rewrites posicion_equipo and updates equipo and
	 * equipo_temporada before showing the list.
	 */
	private boolean mUpdateFlag;
	/**
	 * Season and period whose standings are shown; loaded from CoreDAO in onCreate and written
	 * back when the user picks another entry in the dialog.
	 */
	private TemporadaPeriodoBean mUserTemporadaPeriodo;
	private CoreDAO mDAO;
	/**
	 * The adapter keeps the list object it was built with, so the dialog shows entries in the same
	 * order as temporadaModel and the dialog's which index maps straight into it.
	 */
	private ArrayAdapter<TemporadaPeriodoBean> mTemporadaAdapter;
	//Manejo de Banners
	private ImageView ivBanner;
	/**
	 * Created only when banners are enabled and stays null otherwise, which onDestroy checks.
	 */
	private Timer timer;
	/**
	 * Set by the timer thread before a download and cleared after the bitmap has been shown, or at
	 * once when there is nothing to show or an error occurs, so a tick that fires while a banner
	 * is still in flight is skipped; volatile because the UI thread clears it inside the posted
	 * Runnable.
	 */
	private volatile boolean busyFlag;
	/**
	 * Created in onCreate on the UI thread, so Runnables posted to it from the timer thread run on
	 * the UI thread.
	 */
	public Handler mHandler;
	/**
	 * Filled by CoreDAO and indexed by the BANNER_* constants below: server URL, initial delay in
	 * minutes, period in minutes, and status.
	 */
	private String[] bannerInfo;
	private String url="";
	/**
	 * Promotional link of the banner now shown; an empty value makes a tap do nothing. It is
	 * written by the timer thread and read when the banner is tapped.
	 */
	private String mUrlTapa="";
	/**
	 * Banner name from the last text/richtext payload, already URL-encoded, sent with click
	 * registrations.
	 */
	private String nombreBanner;
	public final static int BANNER_SERVER=0;
	public final static int BANNER_INIT_DELAY=1;
	public final static int BANNER_PERIODO=2;
	public final static int BANNER_STATUS=3;		
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.posicion);
		
		mContext=getApplicationContext();
		mDbHelper=new DBHelper(mContext);
		mDAO=new CoreDAO(mDbHelper);
		// Must be loaded before refreshScreen and setUnderline below, both of which dereference
		// it.
		mUserTemporadaPeriodo=mDAO.getUserTemporadaPeriodo();
		//Solicita al web service la lista de temporadas solo para
		//1- la 1ra vez 2- para iniciar una nueva temporada
		String fecha=mDAO.getFechaUltimaActualizacionTemporadaPeriodo();
		String hoy=Utils.getTodayAsString();
		
		//Obtengo la lista de temporadas para poblar el spinner
		temporadaModel=(ArrayList<TemporadaPeriodoBean>)mDAO.getListTemporadaPeriodo();
		// The download runs when no seasons are stored, or when a last-update date exists and
		// differs from today; an empty date with a non-empty list skips it. The dates are compared
		// as strings, ignoring case.
		if(temporadaModel.isEmpty() || (fecha.length() > 0 && !fecha.equalsIgnoreCase(hoy))){		
			if(!AndroidUtils.isInternetAvailable(mContext)){
				showAlertDialog(mContext.getResources().getString(R.string.msgNoHayConexion));
			}else{
				StringBuilder sb=new StringBuilder(1024);	        	
	        	sb.append("http://api.example/LBServices/servicio/ServiceHelper.php?");
	        	sb.append("cmd=").append(Constants.CMD_GET_LIST_TEMPORADA_PERIODO);
	        	
	        	// This instance is passed as the listener, so the reply arrives through
	        	// onTemporadaPeriodoUpdate while the dialog goes on showing the stored list.
	        	DownloadListTemporadaPeriodoTask task=new DownloadListTemporadaPeriodoTask(mContext,PosicionActivity.this);
	    		task.execute(new String[]{sb.toString()});
			}
		}		
		
		txtTemporada=(TextView)findViewById(R.id.txtTemporada);
		AndroidUtils.setUnderline(txtTemporada, mUserTemporadaPeriodo.toString());
		
		mTemporadaAdapter = new ArrayAdapter<TemporadaPeriodoBean>(mContext, 
				android.R.layout.simple_spinner_dropdown_item, temporadaModel);
		mTemporadaAdapter.setDropDownViewResource
			(android.R.layout.simple_spinner_dropdown_item);
		
		txtTemporada.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(PosicionActivity.this);
			    builder.setTitle(R.string.temp);
			    builder.setAdapter(mTemporadaAdapter, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			           TemporadaPeriodoBean item=temporadaModel.get(which);
			           // Picking the entry already shown does nothing, which depends on
			           // TemporadaPeriodoBean.equals; any other pick is saved and the standings
			           // are reloaded for it.
			           if(!item.equals(mUserTemporadaPeriodo)){
			        	   mUserTemporadaPeriodo=item;
			        	   AndroidUtils.setUnderline(txtTemporada,mUserTemporadaPeriodo.toString());
			        	   mDAO.updateUserTemporadaPeriodo(mUserTemporadaPeriodo);
			        	   refreshScreen();
			           }
			        }
			    });
			    builder.create();
			    builder.show();
			}
		});
		
		lwPosiciones = (ListView) findViewById(R.id.lwPosiciones);
		// First standings load; lwPosiciones must already be assigned because refreshList sets its
		// adapter when the reply arrives.
		refreshScreen();
		
		//Manejo de Banners
		ivBanner=(ImageView)findViewById(R.id.ivBanner);
		ivBanner.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// mUrlTapa is empty before any banner and after a plain image/png banner, so a tap
				// is then ignored.
				if(mUrlTapa.length() > 0){
					// The click is registered first; saveClick only starts a background request,
					// so the browser opens without waiting for it.
					PosicionActivity.this.saveClick();					
					Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse(mUrlTapa));
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					startActivity(intent);
				}					
			}
		});
		
		CoreDAO mDAO=new CoreDAO(new DBHelper(getApplicationContext()));
		bannerInfo=mDAO.getBannerInfo();
		boolean conBanners=true;
		
		// Banners stay off when no server is configured or the status field equals "00"; the timer
		// is then never created.
		if(bannerInfo[BANNER_SERVER].length()==0)
			conBanners=false;
		else{
			if("00".equals(bannerInfo[BANNER_STATUS]))
				conBanners=false;
		}
		
		if(conBanners){
			StringBuilder sb=new StringBuilder(1024);
			
			sb.append(bannerInfo[BANNER_SERVER]);
	    		sb.append("?cmd=").append("00");
	    		sb.append("&idApp=").append("LBPV");
	    		sb.append("&bt=").append("B");
	    		sb.append("&").append("idCanal=").append(7);
	    	        		
	    	url=sb.toString();
	    	System.out.println(url);
	    
	    	// Delay and period are stored in minutes. For example, a delay of "2" and a period of
	    	// "5" give a first fetch after 120000 ms and then one every 300000 ms. A non-numeric
	    	// value throws NumberFormatException out of onCreate, values above 35791 minutes
	    	// overflow int, and Timer.schedule throws if the delay is negative or the period is
	    	// not positive.
	    	int minutos=Integer.parseInt(bannerInfo[BANNER_INIT_DELAY]);
	    	int initialDelay=minutos * 60 * 1000;
	    	int period=Integer.parseInt(bannerInfo[BANNER_PERIODO]) * 60 * 1000;
	    	    
	    	timer=new Timer();
	    	mHandler=new Handler();
	    	// Each tick runs downloadBannerTask.run on the Timer's own thread, not on the UI
	    	// thread.
	    	timer.schedule(new downloadBannerTask(url), initialDelay, period);
		}
	}
	
	/**
	 * Starts a standings download for mUserTemporadaPeriodo; the reply comes back through
	 * onTaskComplete or onTaskError. With no connection it shows the alert, which closes the
	 * screen once it is acknowledged.
	 */
	public void refreshScreen(){
		try{
			//Actualiza la información del equipo desde el ws
			if(!AndroidUtils.isInternetAvailable(mContext)){
	    		showAlertDialog(mContext.getResources().getString(R.string.msgNoHayConexion));	    		
	    	}else{
	    		StringBuilder sb=new StringBuilder(1024);	        	
	        	sb.append("http://api.example/LBServices/servicio/ServiceHelper.php?");
	        	sb.append("cmd=").append(Constants.CMD_GET_LIST_POSICION);
	        	sb.append("&temporada=").append(mUserTemporadaPeriodo.getTemporada());
	        	sb.append("&periodo=").append(mUserTemporadaPeriodo.getPeriodo());
	        	
	        	// DownLoadTask keeps a progress dialog up until the reply arrives.
	        	DownLoadTask task=new DownLoadTask(PosicionActivity.this);
	    		task.execute(new String[]{sb.toString()});
	    	}
		}catch(Exception ex){
			showAlertDialog(ex.getMessage());
		}
	}
	
	/**
	 * Builds a new adapter on every call instead of notifying the old one; mPosicionEquipoModel
	 * must be non-null because the adapter's getCount reads its size.
	 */
	private void refreshList(){
		mAdapter=new PosicionEquipoAdapter(this,mPosicionEquipoModel);		
		lwPosiciones.setAdapter(mAdapter);
	}
	
	/**
	 * Every alert ends the activity: its button puts returnedData "Error" on the launching intent,
	 * sets RESULT_OK and finishes, so the caller can tell that the screen closed on an error.
	 */
	private void showAlertDialog(String aMsg){
		AlertDialog dlg = new AlertDialog.Builder(this).create();
    	dlg.setMessage(aMsg);
		dlg.setButton(DialogInterface.BUTTON_POSITIVE, "Aceptar", 
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which){
					Intent intent=getIntent();
					intent.putExtra("returnedData", "Error");
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			});
		dlg.show();	
	}

	@Override
	public void onTemporadaPeriodoUpdate(String result) {
		// Replies that start with "Error" are dropped, and so are failures while storing or
		// parsing, so the dialog keeps the list it already had.
		if(!result.startsWith("Error")){					
			try{
				//Recibo una lista JSON con las temporadas y periodos
				temporadaModel=(ArrayList<TemporadaPeriodoBean>) mDAO.updateTemporadaPeriodo(result);			
				// The dialog's adapter shows the new list too, so a choice indexes what it shows.
				mTemporadaAdapter.clear();
				mTemporadaAdapter.addAll(temporadaModel);
			}catch(Exception ex){
			}
		}			
	}
	
	@Override
	public void onTaskComplete(String result) {
		try{
			// The reply is split on '~': the first token carries the app status that LBPVUtils
			// checks and the second the JSON standings array. For "status~[...]" tokenArray has
			// two entries; a reply without '~' makes tokenArray[1] throw once the status passes,
			// and that message is shown in the alert.
			String[] tokenArray=result.split("~");		
			
			//Obtengo el status del app del propio servidor y luego verifico si es ok
			String[] statusApp=LBPVUtils.getStatusApp(tokenArray[0]);			
			// A failed status shows the message in statusApp[1] and ends the screen.
			if(LBPVUtils.isStatusAppOK(mContext,statusApp[0])){
				//Armo la estructura local a partir del string
				mPosicionEquipoModel=(ArrayList<PosicionEquipoBean>)PosicionEquipoBean.fromJSONList(tokenArray[1]);
		    	
		    	if(mUpdateFlag){
		    		//Insertar o actualizar los registros
		    		SQLiteDatabase db=mDbHelper.getWriteableDatabase();
		    		// The table is emptied first, so its rows mirror only the latest reply.
		    		db.execSQL("DELETE FROM posicion_equipo");
		    		ContentValues cv=new ContentValues();
		    		for(PosicionEquipoBean bean:mPosicionEquipoModel){
		    			// cv is reused for three tables, so it is cleared before each one; without
		    			// the clears, keys meant for one table would carry into the next insert or
		    			// update.
		    			cv.put(BaseColumns._ID, bean.getId());
		    			cv.put("nombre", bean.getNombre());
		    			cv.put("ju", bean.getJJ());
		    			cv.put("gan", bean.getJG());
		    			cv.put("per", bean.getJP());
		    			cv.put("dif", bean.getDif());	    			
		    			db.insert("posicion_equipo", null, cv);
		    			cv.clear();
		    			
		    			//Actualizo la tabla equipo
		    			cv.put("nombre", bean.getNombre());
		    			// Only renames an existing equipo row with this id; no row is added when
		    			// none matches.
		    			db.update("equipo", cv, BaseColumns._ID + "=" + bean.getId(), null);
		    			
		    			//Inserto la relacion entre el equipo, la temporada y el periodo
		    			try{
		    				cv.clear();
			    			cv.put("id_equipo", bean.getId());
			    			cv.put("temporada", mUserTemporadaPeriodo.getTemporada());
			    			cv.put("periodo", mUserTemporadaPeriodo.getPeriodo());
			    			db.insert("equipo_temporada", null, cv);
		    			}catch(Exception ex){
		    				//Ignoro la validacion
		    			}
		    			
		    			cv.clear();
		    		}
		    		db.close();
		    	}
		    		
		    	refreshList();
			}else{
				showAlertDialog(statusApp[1]);
			}				
		}catch(Exception ex){
			showAlertDialog(ex.getMessage());
		}
	}
	
	@Override
	public void onTaskError(String result) {
		showAlertDialog(result);
	}
	
	/**
	 * Fetches each URL with a blocking GET on a worker thread and keeps only the last body, or
	 * "Error:" plus the exception message; onPostExecute then routes the result by that prefix.
	 */
	private class DownLoadTask extends AsyncTask<String, Void, String>{
		/**
		 * Replaced in onPreExecute by the dialog that ProgressDialog.show returns, so this first
		 * instance is never shown.
		 */
		private ProgressDialog mDialog=new ProgressDialog(PosicionActivity.this);
		private AsyncTaskCompleteListener<String> mCallBack;
		
		public DownLoadTask(AsyncTaskCompleteListener<String> cb){
			this.mCallBack=cb;
		}
		@Override
		protected void onPreExecute(){
			String title=PosicionActivity.this.getResources().getString(R.string.tituloDialogoDownload);
			String message=PosicionActivity.this.getResources().getString(R.string.msgDialogoDownload);
			
		    mDialog = ProgressDialog.show(PosicionActivity.this, title, message, true);
		}
	
		@Override
		protected String doInBackground(String... urls) {
			String result="";
			
			for(String args:urls){
				try{				
					DefaultHttpClient client=new DefaultHttpClient();
					HttpGet request=new HttpGet(args);
					
					HttpResponse response = client.execute(request);		   	        			        
					InputStream is=response.getEntity().getContent();            
		            byte[] responseArray = IOUtils.toByteArray(is);		        
		            // The bytes are turned into text with the platform default charset.
		            result=new String(responseArray);	
				}catch(Exception ex){
					result="Error:"+ex.getMessage();	
				}
			}

			return result;	
		}
			    
		@Override
		protected void onPostExecute(String result) {			
			mDialog.dismiss();
			
			// A server body that itself begins with "Error" is also routed to onTaskError.
			if(result.startsWith("Error")){		            		            	
				mCallBack.onTaskError(result);
			}else{
				mCallBack.onTaskComplete(result);
			}
		}
	}
	
	@Override
	public void onDismissScreen(Ad ad) {
		
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
		
	}

	@Override
	public void onLeaveApplication(Ad ad) {
		
	}

	@Override
	public void onPresentScreen(Ad ad) {
		
	}

	@Override
	public void onReceiveAd(Ad ad) {
		// Rebuilds the list when an ad arrives, but only after the standings have loaded, because
		// refreshList needs a non-null model.
		if(mPosicionEquipoModel != null)
			refreshList();
	}
	
	//Banners
	private class downloadBannerTask extends TimerTask
	{
		private String url;
				
		public downloadBannerTask(String url) {
			this.url=url;
		}
		
		@Override
		public void run() {
			// An image/png reply is shown as it is, with no link. A text/richtext reply is
			// decompressed and split as name, separator, link, separator, PNG bytes. Any other
			// type shows nothing and only clears busyFlag.
			try{
				// Skips the tick while the previous banner is still being fetched or shown.
				if(!busyFlag){
					// The link is cleared first, so taps are ignored until a new banner that has a
					// link arrives.
					mUrlTapa="";
					
					busyFlag = true;
					DefaultHttpClient client=new DefaultHttpClient();
					HttpGet request=new HttpGet(url);
					HttpResponse response = client.execute(request);						
					// A reply without a Content-Type header throws here, and the outer catch
					// resets busyFlag.
					String contentType=response.getEntity().getContentType().getValue();				
					byte[] responseBuffer = IOUtils.toByteArray(response.getEntity().getContent());
					Bitmap bmp=null;
					
					if(contentType.indexOf("image/png")!=-1){
						mUrlTapa="";
						bmp=BitmapFactory.decodeByteArray(responseBuffer,0,responseBuffer.length);
					}
					if(contentType.indexOf("text/richtext")!=-1){
						int separador=126;
						byte[] targetArray=null;
						//1) Descomprimir
						//2) Determinar el offset del separador(ascii:~)
						//el 1er parametro es el nombre del banner y el segundo es la url promocional
						//en este orden: nombre del banner,separador,url promocional,separador,contenido png
						byte[] buffer=Utils.decompress(responseBuffer);
						int pos,posicion;
						// Scans to the first separator; when there is none, pos ends at
						// buffer.length and the payload is dropped.
						for(pos=0;pos < buffer.length && buffer[pos]!=separador;pos++);							
						//3) Obtener el nombre del banner y la url promocional
						if(pos!=buffer.length){
							targetArray=new byte[pos];
							System.arraycopy(buffer, 0, targetArray, 0, targetArray.length);
							nombreBanner=new String(targetArray);
							// Encoded once here because saveClick appends nombreBanner without
							// encoding it again.
							nombreBanner=URLEncoder.encode(nombreBanner);
							posicion=pos;							
							++pos;
							//4) Determinar el offset del segundo separador(ascii:~)
							for(;pos < buffer.length && buffer[pos]!=separador;pos++);						
							// Example: for "ab~xy~PNG" the first separator is at 2, so the name is
							// "ab". The second is at 5, so p = 5-2-1 = 2 copies "xy" from offset
							// 3, and len = 9-5-1 = 3 copies the PNG bytes from offset 6. With no
							// second separator, pos is buffer.length and len is -1, which throws
							// and is handled by the outer catch.
							int p=pos-posicion-1;
							targetArray=new byte[p];
							System.arraycopy(buffer, posicion+1, targetArray, 0, targetArray.length);
							mUrlTapa=new String(targetArray);
							//5) Obtener el array de bytes del png
							targetArray=null;
							int len=buffer.length-pos - 1;
							targetArray=new byte[len];
							System.arraycopy(buffer, pos+1, targetArray, 0, targetArray.length);						
							// decodeByteArray returns null when the bytes are not an image;
							// nothing is then posted and busyFlag is cleared below.
							bmp=BitmapFactory.decodeByteArray(targetArray,0,targetArray.length);
						}
					}							
					responseBuffer=null;
		  		
					if(bmp!=null){
						final Bitmap bmp2=bmp;
						
						// Views may only be touched on the UI thread, hence the post. busyFlag
						// stays set until this Runnable has run, so no new download starts before
						// the image is shown.
						mHandler.post(new Runnable() {        	   
							public void run() {
								try{
									ivBanner.setImageBitmap(bmp2);
									ivBanner.invalidate();
								}catch(Exception ex){
									;
								}
								finally{
									busyFlag = false; 
								}
							}
						});
					}
					else
						busyFlag=false;				
				}
			}catch(Exception ex){
				//En caso halla un error, reseteo la bandera
				busyFlag=false;
				// The error is only logged; the next tick tries again.
				ex.printStackTrace();
			}
		}
	}
	/**
	 * Registers a banner tap with the banner server, sending the link, the banner name and the
	 * account and device details that AndroidUtils returns; the reply is only printed.
	 */
	private void saveClick(){
		//Solo en caso haya conexion realizara la llamada al servicio
		if(!AndroidUtils.isInternetAvailable(mContext)){
			showAlertDialog(mContext.getResources().getString(R.string.msgNoHayConexion));	    		
	    }else{
	    	try{
	    		StringBuilder sb=new StringBuilder(1024);
	    		AndroidUtils au=new AndroidUtils(mContext);
	    		
	    		sb.append(bannerInfo[BANNER_SERVER]);
				sb.append("?cmd=").append(Constants.CMD_REGISTER_CLICK);
				sb.append("&idApp=").append("LBPV");
				sb.append("&idCanal=").append(7);
				sb.append("&urlBanner=").append(URLEncoder.encode(mUrlTapa));				
				sb.append("&nbBanner=").append(nombreBanner);
				sb.append("&txEmail=").append(URLEncoder.encode(au.getEmail()));
				sb.append("&deviceOS=").append(URLEncoder.encode(au.getDeviceOS()));
				sb.append("&deviceName=").append(URLEncoder.encode(au.getDeviceName()));
				sb.append("&deviceNumber=").append(URLEncoder.encode(au.getDevicePhoneNumber()));
				sb.append("&deviceBrand=").append(URLEncoder.encode(au.getDeviceBrand()));
				sb.append("&txPinImei=").append(URLEncoder.encode(au.getDevicePIN()));
	    		
	    		
	    		// The result goes only to standard output, so a failed registration shows no
	    		// alert.
	    		DownLoadSaveTask task=new DownLoadSaveTask();
	    		task.execute(new String[]{sb.toString()});	
	    	}catch(Exception ex){
	    		showAlertDialog(ex.getMessage());
	    	}
	    }
	}
		
	/**
	 * Works like DownLoadTask but has no dialog or callback, and it runs the body through
	 * Utils.decompress before turning it into a string.
	 */
	protected class DownLoadSaveTask extends AsyncTask<String, Integer, String>{
	
		protected void onPreExecute(){
			
		}

		protected String doInBackground(String... urls) {
			String result="";
			
			for(String url:urls){
				try{				
					DefaultHttpClient client=new DefaultHttpClient();
					HttpGet request=new HttpGet(url);
					HttpResponse response = client.execute(request);
					
					InputStream is=response.getEntity().getContent();            
		            byte[] responseArray = IOUtils.toByteArray(is);
		            byte[] resultado=Utils.decompress(responseArray);
		            result=new String(resultado);	
				}catch(Exception ex){
					result="Error:"+ex.getMessage();	
				}
			}

			return result;	
		}
		
		/**
		 * This overload takes a single String and does nothing; saveClick passes a String[], so
		 * its call resolves to the inherited varargs execute.
		 */
		public void execute(String result){}
		
		protected void onPostExecute(String result) {
			System.out.println(result);
		}
	}	

	/** The banner timer's thread ends with the screen. */
	@Override
	protected void onDestroy() {
		// timer is null when banners are disabled.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
}
