/*
 * Shows a list of leader rows fetched from a remote stats service, filtered by a season/period
 * chosen from a dialog and by the player-type and category spinners. onCreate loads the stored
 * season/period and its list from CoreDAO, refreshing that list in the background when it is empty
 * or stale, and then wires the widgets. refreshScreen builds the query URL and starts
 * DownLoadTask, whose result returns through onTaskComplete or onTaskError on the UI thread. A
 * separate Timer thread periodically downloads a banner image into ivBanner, sharing busyFlag,
 * mUrlTapa and nombreBanner with the UI thread; tapping the banner logs the click and opens
 * mUrlTapa.
 */
package com.obvotix.lvbp.liderato;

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
import com.obvotix.lvbp.core.model.DimensionTipoJugadorBean;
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
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class LideratoActivity extends Activity implements AsyncTaskCompleteListener<String>, TemporadaPeriodoListener<String>  {
    private Spinner mSpinnerTipo;
    private Spinner mSpinnerCategoria;
    private Context mContext;
    private ArrayList<LideratoBean> mLideratoModel;
    private LideratoAdapter mAdapter;
    private DBHelper mDbHelper;
    private CoreDAO mDAO;
    private TextView txtTemporada;
    /**
     * Season/period the user last chose; it is persisted through mDAO and supplies the temporada
     * and periodo query parameters.
     */
    private TemporadaPeriodoBean mUserTemporadaPeriodo;
	private ArrayList<TemporadaPeriodoBean> temporadaModel;
	private ArrayAdapter<TemporadaPeriodoBean> mTemporadaAdapter;
	private ListView lwLiderato;
	private ImageView ivBanner;
	/**
	 * Row from CoreDAO.getBannerInfo, indexed by the BANNER_* constants below: server URL, initial
	 * delay and period in minutes, and a status code.
	 */
	private String[] bannerInfo;
	private Timer timer;
	public Handler mHandler;
	public static final int BANNER_INIT_DELAY=1;
	public static final int BANNER_PERIODO=2;	
	public static final int BANNER_STATUS=3;
	public static final int BANNER_SERVER=0;
	/**
	 * Set by the timer thread while a banner download is in progress so that overlapping runs skip
	 * their work; volatile because it is also cleared from a Runnable posted to the UI thread.
	 */
	private volatile boolean busyFlag;
	private String url="";	
	private String nombreBanner;
	/**
	 * Link opened when the banner is tapped; it stays empty for plain PNG banners, so the tap is
	 * ignored for those.
	 */
	private String mUrlTapa="";	
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.liderato);

    	mLideratoModel=null;
        mContext=getApplicationContext();
   		mDbHelper = new DBHelper(mContext);
        mDAO=new CoreDAO(mDbHelper);
        
        mUserTemporadaPeriodo=mDAO.getUserTemporadaPeriodo();
        String fecha=mDAO.getFechaUltimaActualizacionTemporadaPeriodo();
        String hoy=Utils.getTodayAsString();
        temporadaModel=(ArrayList<TemporadaPeriodoBean>) mDAO.getListTemporadaPeriodo();
        
        // The season list is downloaded when none is stored, or when the stored last-update date
        // is present and is not today; an empty date with a non-empty list skips the download.
        if(temporadaModel.isEmpty() || ( fecha.length()>0 && !fecha.equalsIgnoreCase(hoy)) )
        {
    		//Verifica que tenemos conexión WiFi o 3G
    		if (!AndroidUtils.isInternetAvailable(mContext)) 
    		{
    			String msgNoHayConexion= mContext.getResources().getString(R.string.msgNoHayConexion);
    			showAlertDialog(msgNoHayConexion);
    		}
    		else
    		{
    			StringBuilder sb=new StringBuilder(1024);
        		sb.append("http://www.stats-service.example/LBServices/servicio/ServiceHelper.php?");
    			sb.append("cmd=").append(Constants.CMD_GET_LIST_TEMPORADA_PERIODO);
    			DownloadListTemporadaPeriodoTask task=new DownloadListTemporadaPeriodoTask(mContext,this);
    			task.execute(sb.toString()); 
    		}
        }

        txtTemporada=(TextView) findViewById(R.id.txtTemporada);
        AndroidUtils.setUnderline(txtTemporada, mUserTemporadaPeriodo.toString());
		// The spinner-style adapter backs the season dialog and is refilled in place by
		// onTemporadaPeriodoUpdate, so the dialog always shows the current list.
		mTemporadaAdapter= new ArrayAdapter<TemporadaPeriodoBean>(mContext, android.R.layout.simple_spinner_dropdown_item, temporadaModel);
		mTemporadaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        txtTemporada.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) 
        {
        	mTemporadaAdapter.notifyDataSetChanged();    	    
        	AlertDialog.Builder builder = new AlertDialog.Builder(LideratoActivity.this);
        	builder.setTitle(R.string.temp);
			builder.setAdapter(mTemporadaAdapter, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) 
			    {
			    	TemporadaPeriodoBean bean=temporadaModel.get(which);
			    	// Picking the season that is already selected does nothing, which avoids a
			    	// needless network reload.
			    	if (!bean.equals(mUserTemporadaPeriodo))
			    	{
			    		mUserTemporadaPeriodo=bean;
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
                
        mSpinnerTipo=(Spinner)findViewById(R.id.SpinnerTipoJugador);
        LBPVUtils.fillSpinnerTipoJugador(mSpinnerTipo,mContext);
        mSpinnerTipo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) 
			{
		        TipoJugadorBean tjb=(TipoJugadorBean) mSpinnerTipo.getSelectedItem(); 
                // A new player type needs its own categories, so the category spinner is refilled
                // and the rows for the old filter are cleared.
                LBPVUtils.fillSpinnerCategoria(tjb.getId(),mSpinnerCategoria,mContext);
                if (mLideratoModel != null) 
                {
                	mLideratoModel.clear();
                	mAdapter.notifyDataSetChanged();
                }				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
          });
        
		mSpinnerCategoria = (Spinner) findViewById(R.id.SpinnerCategoria);
		mSpinnerCategoria.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) 
			{
                // Changing the category only clears the shown rows; new data is fetched only when
                // the search button is pressed.
                if (mLideratoModel != null) 
                {
                	mLideratoModel.clear();
                	mAdapter.notifyDataSetChanged();
                }
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
         });

        ImageButton ibBusca = (ImageButton) findViewById(R.id.ibBusca);
		ibBusca.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
                refreshScreen();
			}
		});  

        lwLiderato = (ListView) findViewById(R.id.lwLiderato);
        lwLiderato.setAdapter(mAdapter);
        
        ivBanner = (ImageView) findViewById(R.id.ivBanner);
        ivBanner.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				if (mUrlTapa.length()>0)
				{
					saveClick();
			        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrlTapa));
			        startActivity(intent);   			        
				}
			}
		});
        
        bannerInfo = new CoreDAO(new DBHelper(getApplicationContext())).getBannerInfo();
        // No banner is scheduled when no server URL is stored or when the status is "00".
        boolean conBanner = true;
		if (bannerInfo[BANNER_SERVER].length() == 0) 
			conBanner = false;
		else
		{
			String statusBanner = bannerInfo[BANNER_STATUS];
			if ("00".equals(statusBanner))
				conBanner = false;
		}
		
		if (conBanner) 
		{
			StringBuilder sb = new StringBuilder(1024);
			sb.append(bannerInfo[BANNER_SERVER]).append("?cmd=00&").append("idApp=LBPV&bt=B&").append("idCanal=").append(4);
			url = sb.toString();
			System.out.println(url);
			// Stored delays are minutes, converted to milliseconds; for example a value of "5"
			// gives 5 * 60 * 1000 = 300000 ms.
			int initialDelay = Integer.parseInt(bannerInfo[BANNER_INIT_DELAY]) * 60 * 1000;
			int periodoDelay = Integer.parseInt(bannerInfo[BANNER_PERIODO]) * 60 * 1000;
			timer= new Timer();
			// Created on the UI thread so that the timer thread can post bitmap updates back to
			// it.
			mHandler = new Handler();
			// Runs repeatedly with a fixed delay on the Timer's own background thread until
			// onDestroy cancels it.
			timer.schedule(new downloadBannerTask(url), initialDelay, periodoDelay);
		}
        
    }
    
    
    /**
     * Requests leader rows for the current season/period, player type and category field; the
     * response arrives in onTaskComplete. Any exception thrown while building the request shows a
     * toast and closes the screen.
     */
    public void refreshScreen()
    {
		try  
		{
			//Verifica que tenemos conexión WiFi o 3G
			if (!AndroidUtils.isInternetAvailable(mContext)) 
			{
				String msgNoHayConexion= mContext.getResources().getString(R.string.msgNoHayConexion);
				showAlertDialog(msgNoHayConexion);
			}
			else
			{		
				TipoJugadorBean tjb=(TipoJugadorBean) mSpinnerTipo.getSelectedItem();
				DimensionTipoJugadorBean dtjb=(DimensionTipoJugadorBean) mSpinnerCategoria.getSelectedItem();

				StringBuilder sb=new StringBuilder(2048);
				sb.append("http://www.stats-service.example/LBServices/servicio/ServiceHelper.php?");
				sb.append("cmd=").append(Constants.CMD_GET_LIST_LIDERATO);
				sb.append("&temporada=").append(mUserTemporadaPeriodo.getTemporada());
				sb.append("&periodo=").append(mUserTemporadaPeriodo.getPeriodo());
				sb.append("&idTipoJugador=").append(tjb.getId());
				sb.append("&campo=").append(dtjb.getCampo());
				DownLoadTask task=new DownLoadTask(this);
				task.execute(sb.toString()); 
			}		
		}
		catch (Exception ex)
		{
	     	Toast.makeText(this,ex.getMessage(),Toast.LENGTH_LONG).show();
	    	finish();
		}    	
    }
    
	//Show a dialog
	private void showAlertDialog(String message)
	{
		AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.setMessage(message);
		dlg.setButton(AlertDialog.BUTTON_POSITIVE,"Aceptar", 
				new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = getIntent();
				intent.putExtra("returnedData", "Error");
				setResult(RESULT_OK,intent);
				finish();
			}
		});
		dlg.show();		
	}

	//Show a dialog
    private void showInfoDialog(String message)
	{
		AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.setMessage(message);
		dlg.setButton(AlertDialog.BUTTON_POSITIVE,"Aceptar", 
				new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		dlg.show();		
	}

	@Override
	public void onTemporadaPeriodoUpdate(String result) 
	{
       	// Responses starting with "Error" are ignored, and so are exceptions while storing the new
       	// list, leaving the old list in place.
       	if (!result.startsWith("Error"))
		{
       		try
       		{
       		   // mDAO stores the downloaded list and returns it parsed.
       		   temporadaModel=(ArrayList<TemporadaPeriodoBean>) mDAO.updateTemporadaPeriodo(result);	
       		   // The dialog's adapter shows the new list too, so a choice indexes what it shows.
       		   mTemporadaAdapter.clear();
       		   mTemporadaAdapter.addAll(temporadaModel);
        	   mTemporadaAdapter.notifyDataSetChanged();    
       		} 
       		catch (Exception ex)
       		{
       		}
		}
	}


	@Override
	public void onTaskComplete(String result)
	{
		try
		{
			// The response is '~'-separated: token 0 carries the app status and token 1 the JSON
			// array of rows.
			String[] tokenArray=result.split("~");

			String[] statusApp=LBPVUtils.getStatusApp(tokenArray[0]);
			if (!LBPVUtils.isStatusAppOK(mContext, statusApp[0]))
			{
				showAlertDialog(statusApp[1]);				
			}
			else
			{
				// A response with only a status token counts as "no data" and empties the list
				// view.
				if (tokenArray.length<2)
				{
					lwLiderato.setAdapter(null);
					if (mAdapter != null)
						mAdapter.notifyDataSetChanged();
					showInfoDialog("No se encontraron datos");
				}
				else
				{
					mLideratoModel=(ArrayList<LideratoBean>) LideratoBean.fromJSONList(tokenArray[1]);
					// A new adapter is built for each result, replacing the one shown before.
					mAdapter=new LideratoAdapter(this, mLideratoModel);
					lwLiderato.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
				}					
			}
		}
		catch (Exception ex)
		{
			showAlertDialog(ex.getMessage());
		}

	}


	@Override
	public void onTaskError(String result) 
	{
     	showAlertDialog(result);
	}

    
	private class DownLoadTask extends AsyncTask<String,Void,String>
	{
		
		/**
		 * This initial dialog is replaced in onPreExecute by the one ProgressDialog.show returns,
		 * and that one is dismissed in onPostExecute.
		 */
		private ProgressDialog mDialog = new ProgressDialog(LideratoActivity.this);
		private AsyncTaskCompleteListener<String> mCallBack;

		public DownLoadTask(AsyncTaskCompleteListener<String> cb)
		{
			mCallBack = cb;
		}
		
		protected void onPreExecute()
		{
        	String title = getResources().getString(R.string.tituloDialogoDownload);
        	String message = getResources().getString(R.string.msgDialogoDownload);
			mDialog=ProgressDialog.show(LideratoActivity.this,title,message,true);
		}
		@Override
		protected String doInBackground(String...urls) 
		{
			String result="";
			// With several URLs only the last response is returned; a failed request becomes
			// "Error:" plus the exception message, which onPostExecute routes to onTaskError.
			for (String url : urls) 
			{
				try 
				{
					
					DefaultHttpClient client=new DefaultHttpClient();
					HttpGet request=new HttpGet(url);
					HttpResponse response=client.execute(request);
					InputStream is=response.getEntity().getContent();
					byte[] responseArray = IOUtils.toByteArray(is);
					// Bytes are decoded with the platform default charset.
					result=new String(responseArray);
				} 
				catch (Exception ex)
				{
					result="Error:"+ex.getMessage();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) 
		{
			mDialog.dismiss();
			if (result.startsWith("Error"))
				mCallBack.onTaskError(result);
			else
				mCallBack.onTaskComplete(result);
		}		
	}
    

	//Banner tasks
    private class downloadBannerTask extends TimerTask
    {
        private String url;
		
		public downloadBannerTask(String url)
		{
			this.url = url;
		}

		@Override
		public void run() 
		{
    		try 
    		{
    			// A run that finds the previous download still in progress does nothing until the
    			// next period.
    			if(!busyFlag)
    			{
    				mUrlTapa="";
    				busyFlag=true;
    				
					DefaultHttpClient client=new DefaultHttpClient();
					HttpGet request=new HttpGet(url);
					HttpResponse response=client.execute(request);
					String contentType=response.getEntity().getContentType().getValue();	
					byte [] responseBuffer=IOUtils.toByteArray(response.getEntity().getContent());
					Bitmap bmp=null;
					// A PNG response is a bare image with no link, so tapping the banner does
					// nothing while it is shown.
					if(contentType.indexOf("image/png")!=-1)
					{
						mUrlTapa="";
						bmp=BitmapFactory.decodeByteArray(responseBuffer, 0, responseBuffer.length);
					}
					if(contentType.indexOf("text/richtext")!=-1)
					{
						// Compressed payload: banner name '~' target URL '~' image bytes
						int separador=126;
				        byte[] buffer=Utils.decompress(responseBuffer);
				        int pos=0;
				        // Scans forward to the first separator; pos stays at buffer.length when
				        // there is none, and then nothing is decoded.
				        while (true)
				        {
				        	if (pos == buffer.length || buffer[pos] == separador)
				        		break;
				        	else
				        	{
				        		pos++;
				        	}
				        }
				        if (pos != buffer.length)
				        {
				        	byte[] targetArray = new byte[pos];
				        	System.arraycopy(buffer,0,targetArray,0,targetArray.length);
				        	nombreBanner=new String(targetArray);
				        	// Stored already URL-encoded so that saveClick can append it as is.
				        	nombreBanner=URLEncoder.encode(nombreBanner);
				        	int posicion=pos;
				        	pos++;
				        	while (true)
				        	{
				        		if (pos == buffer.length || buffer[pos] == separador)
				        			break;
				        		else
				        			pos++;
				        	}
				        	// Length of the URL between the two separators; for example with name
				        	// "ab" and URL "u.co", the first '~' is at 2 and the second at 7, so p
				        	// = 7 - 2 - 1 = 4, copied from index 3.
				        	int p=pos-posicion-1;
		        			targetArray = new byte[p];
		        			System.arraycopy(buffer,posicion+1,targetArray,0,targetArray.length);
		                    mUrlTapa=new String(targetArray);

		                    targetArray=null;
		                    // Everything after the second separator is the image; in the example
		                    // above it starts at index 8 and runs for buffer.length - 8 bytes.
		                    int len=buffer.length-pos-1;
				        	targetArray = new byte[len];
				        	System.arraycopy(buffer,pos+1,targetArray,0,targetArray.length);
				        	bmp=BitmapFactory.decodeByteArray(targetArray,0,targetArray.length);
				        }
					}	
					responseBuffer=null;
					if(bmp!=null)
					{
						final Bitmap bmp2=bmp;
						// Views may only be touched on the UI thread, so the bitmap is handed over
						// via mHandler; busyFlag is cleared there, after the image is shown.
						mHandler.post(new Runnable() {							
							@Override
							public void run() {
								try
								{
									ivBanner.setImageBitmap(bmp2);
									ivBanner.invalidate();
								}
								catch(Exception e){}
								finally
								{
									busyFlag=false;
								}								
							}
						});
					}
					else
					{
						// Without a bitmap nothing is posted, so the flag is cleared here to let
						// the next run download.
						busyFlag=false;
					}
				}
			}
    		catch (Exception ex) 
			{
    			busyFlag=false;
    			ex.printStackTrace();
			}
		}    	
    }

    
    /**
     * Records a banner tap on the banner server with the banner's link and name and details of the
     * device, before the caller opens the link.
     */
    private void saveClick()
    {
        //Verifica que tenemos conexión WiFi o 3G
        if (!AndroidUtils.isInternetAvailable(mContext)) 
        {
            String msgNoHayConexion= mContext.getResources().getString(R.string.msgNoHayConexion);
            showAlertDialog(msgNoHayConexion);
        }
        else
        {	
        	try
        	{
                StringBuilder sb=new StringBuilder(1024);
                AndroidUtils au=new AndroidUtils(mContext);
    			sb.append(bannerInfo[BANNER_SERVER]).append("?");
    			sb.append("cmd=").append(Constants.CMD_REGISTER_CLICK);
                sb.append("&idApp=").append("LBPV"); 
                sb.append("&idCanal=").append(4);
                sb.append("&urlBanner=").append(URLEncoder.encode(mUrlTapa));
                // nombreBanner was URL-encoded when it was parsed, so it is not encoded again
                // here.
                sb.append("&nbBanner=").append(nombreBanner);
                sb.append("&txEmail=").append(URLEncoder.encode(au.getEmail()));
                sb.append("&deviceOS=").append(URLEncoder.encode(au.getDeviceOS()));
                sb.append("&deviceName=").append(URLEncoder.encode(au.getDeviceName()));
                sb.append("&deviceNumber=").append(URLEncoder.encode(au.getDevicePhoneNumber()));
                sb.append("&deviceBrand=").append(URLEncoder.encode(au.getDeviceBrand()));
                sb.append("&txPinImei=").append(URLEncoder.encode(au.getDevicePIN()));
                DownLoadSaveTask task=new DownLoadSaveTask();
                task.execute(new String[]{sb.toString()});
        	}
        	catch (Exception ex)
        	{
        		showAlertDialog(ex.getMessage());
        	}
        }
    }

	/**
	 * Sends the click-logging request in the background; the decompressed reply is only printed,
	 * and failures become an "Error:" string that is printed the same way.
	 */
	protected class DownLoadSaveTask extends AsyncTask<String,Integer,String>
	{
		protected void onPreExecute()
		{}			

        public void execute(String result)
        {

        }            

		@Override
		protected String doInBackground(String... params) 
		{
		    String result="";
			for (String url : params) 
			{
				try 
				{
					DefaultHttpClient client=new DefaultHttpClient();
					HttpGet request=new HttpGet(url);
					HttpResponse response=client.execute(request);
					
					InputStream is=response.getEntity().getContent();
					byte [] responseArray=IOUtils.toByteArray(is);
			        byte[] resultado=Utils.decompress(responseArray);
			        result=new String(resultado);
				} 
				catch (Exception ex)
				{
					result="Error:"+ex.getMessage();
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

	/** The banner timer's thread ends with the screen. */
	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
}
