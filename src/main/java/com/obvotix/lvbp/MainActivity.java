/*
 * Runs the app's home screen. It picks a layout by exact display size and wires eight menu entries
 * to their screens. On start it sends device details to the service and stores the "~"-separated
 * reply in the local database through CoreDAO, then fetches team logos in the background.
 * Separately, banner settings read from the database drive a Timer that periodically downloads a
 * banner, decodes it on the timer thread and hands it to the UI thread through mHandler. The
 * busyFlag, mUrlTapa and nombreBanner fields are shared between those threads, and a banner click
 * is reported to the banner server before the browser opens.
 */
package com.obvotix.lvbp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvotix.lvbp.ayuda.AyudaActivity;
import com.obvotix.lvbp.core.AsyncTaskCompleteListener;
import com.obvotix.lvbp.core.Constants;
import com.obvotix.lvbp.equipo.EquipoActivity;
import com.obvotix.lvbp.estadistica.EstadisticaActivity;
import com.obvotix.lvbp.juego.JuegoActivity;
import com.obvotix.lvbp.liderato.LideratoActivity;
import com.obvotix.lvbp.nota.NotaActivity;
import com.obvotix.lvbp.posicion.PosicionActivity;
import com.obvotix.lvbp.trivia.TriviaActivity;
import com.obvotix.lvbp.utils.AndroidUtils;
import com.obvotix.lvbp.utils.LBPVUtils;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the AsyncTaskCompleteListener handed to DownLoadTask, so the initialization reply
 * reaches onTaskComplete or onTaskError on the UI thread.
 */
public class MainActivity extends Activity implements AsyncTaskCompleteListener<String> 
{
    private Context mContext;
    private DBHelper mdbHelper;
    
    /**
     * Click-through URL of the current banner; while it is empty, clicks do nothing. The timer
     * thread writes it and the click listener reads it.
     */
    private String mUrlTapa = "";
    private String url = "";
    /**
     * Banner name taken from the banner payload and stored already URL-encoded, so saveClick
     * appends it as is.
     */
    private String nombreBanner;
    
    /**
     * Indexes into bannerInfo as returned by CoreDAO.getBannerInfo: server URL, initial delay in
     * minutes, period in minutes and status flag.
     */
    public static final int BANNER_SERVER = 0;
    public static final int BANNER_INIT_DELAY = 1;
    public static final int BANNER_PERIODO = 2;
    public static final int BANNER_STATUS = 3;
    
    
    private String [] bannerInfo;
    /**
     * The timer thread sets it when a download starts, and the UI thread clears it once the bitmap
     * is shown, so a tick that fires while a banner is still pending is skipped. It is volatile so
     * each thread sees the other's write.
     */
    private volatile boolean busyFlag;
	/**
	 * Created on the UI thread in onCreate, so runnables posted to it from the timer thread update
	 * ivTapa on the main thread.
	 */
	public Handler mHandler;
    private ImageView ivTapa;
    private View.OnClickListener tapaListener;
    /**
     * Created only when a banner call is scheduled; onDestroy cancels it.
     */
    private Timer timer;

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
        mdbHelper = new DBHelper(mContext);
        // setLayout must run before buildMenu and every findViewById, since those look up views in
        // the inflated layout.
        setLayout();
		buildMenu();
		
		if( ! AndroidUtils.isInternetAvailable(mContext))
		{
		    // showAlertDialog finishes the activity on Aceptar, so with no connection the app
		    // closes after the message.
		    showAlertDialog(mContext.getResources().getString(R.string.msgNoHayConexion));
		}
		else
		{
            try 
            {
                // Verifica si la Temporada-Periodo actual esta vacia.
                // Si lo esta, se anade S=Si al mensaje de inicializacion
                // para forzar al servidor a enviar la temporada actual.
                CoreDAO coreDAO = new CoreDAO(new DBHelper(mContext));
                String initApp;
                if (coreDAO.getCurrentTemporadaPeriodo().getTemporada().length() == 0)
                {
                    initApp = "S";
                }
                else
                {
                    initApp = "N";
                }

                AndroidUtils au = new AndroidUtils(mContext);
                StringBuilder sbParams = new StringBuilder(1024);
                sbParams.append("http://api.example/LBServices/servicio/ServiceHelper.php?");
                sbParams.append("cmd=").append(Constants.CMD_INIT_APP);
                sbParams.append("&email=").append(URLEncoder.encode(au.getEmail()));
                sbParams.append("&devicename=").append(URLEncoder.encode(au.getDeviceName()));
                sbParams.append("&deviceos=").append(URLEncoder.encode(au.getDeviceOS()));
                sbParams.append("&devicesoft=").append(URLEncoder.encode(au.getDeviceSoftwareVersion()));
                sbParams.append("&devicenumber=").append(URLEncoder.encode(au.getDevicePhoneNumber()));
                sbParams.append("&devicepin=").append(URLEncoder.encode(au.getDevicePIN()));
                sbParams.append("&devicebrand=").append(URLEncoder.encode(au.getDeviceBrand()));
                sbParams.append("&appversion=").append(Constants.APP_VERSION);
                sbParams.append("&downloadAlways=").append(initApp);

                
                String url = sbParams.toString();
                // The activity itself is the callback: a reply starting with "Error" goes to
                // onTaskError, anything else to onTaskComplete.
                DownLoadTask dt = new DownLoadTask(this);
                dt.execute(url);

            }
            catch (Exception ex)
            {
                // A message that is empty after trimming shows no dialog, and the screen stays
                // open.
                String msg = ex.getMessage() != null ? ex.getMessage().trim() : ex.toString();
                if (msg.length() > 0)
                    showAlertDialog(msg);
            }
		}

        ivTapa = (ImageView) findViewById(R.id.ImageView02);

        // The listener is kept in a field so onConfigurationChanged can attach it to the new
        // layout's banner view.
        tapaListener = new View.OnClickListener() {

            public void onClick(View v)
            {
                if (mUrlTapa.length() > 0)
                {

                    // The click is reported before the browser opens; saveClick reads the same
                    // mUrlTapa and nombreBanner that the timer thread last wrote.
                    MainActivity.this.saveClick();
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse(mUrlTapa));
                    startActivity(browserIntent);
                }
            }
        };
        ivTapa.setOnClickListener(tapaListener);

        CoreDAO coreDAO = new CoreDAO(new DBHelper(getApplicationContext()));

        /*
         * Obtiene la información del banner desde la base de datos local
         */
        this.bannerInfo = coreDAO.getBannerInfo();

        /*
         * Si el URL del servidor de banners esta vacio, no se hace llamada al
         * servidor.
         */
        boolean realizaLlamada = true;
        // An empty banner server URL means no timer and no handler, so the image from the layout
        // stays unchanged.
        if (this.bannerInfo[BANNER_SERVER].length() == 0)
        {
            realizaLlamada = false;
        }
        else
        {
            /*
             * Si la bandera de STATUS es 00, no se hace llamada
             * al servicio
             */
            String status = this.bannerInfo[BANNER_STATUS];
            if ("00".equals(status))
                realizaLlamada = false;
        }

        /*
         * Verifica si se debe realizar la llamada.
         */
        if (realizaLlamada)
        {
            /* Crea el URL para bajar el banner */
            StringBuilder sb = new StringBuilder(1024);
            sb.append(this.bannerInfo[BANNER_SERVER]);
            sb.append("?cmd=").append("00");
            sb.append("&idApp=").append("LBPV");
            sb.append("&bt=").append("B");
            sb.append("&");
            sb.append("idCanal=").append(99);
            // Fixed query with command "00" plus app and channel ids. The same server URL also
            // receives click reports in saveClick.
            this.url = sb.toString();

            /* Obtiene el delay inicial (en minutos) de la base de datos y lo convierte a milisegundos */
            int delay = Integer.parseInt(this.bannerInfo[BANNER_INIT_DELAY]) * 60 * 1000;

            /* Obtiene el periodo (en minutos) de la base de datos y lo convierte a milisegundos */
            int periodo = Integer.parseInt(this.bannerInfo[BANNER_PERIODO]) * 60 * 1000;

            /* Crea el timer con el url del banner, delay inicial y el periodo */
            try {
                this.timer = new Timer();
                // Se crea el handler para desplegar el banner
                mHandler = new Handler();
                // A Timer scheduled with a period repeats with a fixed delay between runs. A
                // period of zero or a negative delay makes it throw IllegalArgumentException,
                // which the catch below only logs, leaving the banner unchanged.
                this.timer.schedule(new downloadBannerTask(this.url), delay,
                        periodo);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     *  Verifica las dimensiones de la pantalla del dispositivo y establece
     *  el layout dependiendo del dispositivo utilizado. 
     */
    private void setLayout()
    {
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
        int width = display.getWidth();
        int height = display.getHeight();
        
        // Matches exact pixel sizes in both orientations. For example, 480x854 and 854x480 both
        // pick main1, while any size not listed, such as 720x1280, falls through to main.
        if (height == 854 && width == 480 ||  height == 480 && width == 854)
        {
            setContentView(R.layout.main1);
        }
        else if (height == 400 && width == 240 ||  height == 240 && width == 400)
        {
            setContentView(R.layout.main2);
        }
        else if (height == 800 && width == 480 ||  height == 480 && width == 800)
        {
            setContentView(R.layout.main3);
        }
        else if (height == 432 && width == 240 ||  height == 240 && width == 432)
        {
            setContentView(R.layout.main5);
        }
        else
        {
            setContentView(R.layout.main);       // Default
        }
    }
  
    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
      super.onConfigurationChanged(newConfig);
      // The current banner drawable is kept here because setLayout replaces the view tree, which
      // would otherwise bring back the layout's default image.
      Drawable banner = ivTapa.getDrawable();
      setLayout();  
      // The menu listeners belonged to the old views, so they must be attached again to the new
      // ones.
      buildMenu();
      // The new layout has its own banner view: it takes over the banner and its click.
      ivTapa = (ImageView) findViewById(R.id.ImageView02);
      ivTapa.setImageDrawable(banner);
      ivTapa.setOnClickListener(tapaListener);
    }

	/**
	 * Establece las acciones de los items del menú.
	 */
	private void buildMenu()
    {
	    // Every entry opens its screen with request code 1, and onActivityResult handles them all
	    // alike.
	    TextView txEstadistica = (TextView) findViewById(R.id.TextEstadistica);
	    txEstadistica.setOnClickListener(new View.OnClickListener() 
	    {   
	        public void onClick(View v) 
	        {
	            Intent intent=new Intent(MainActivity.this,EstadisticaActivity.class);
	            startActivityForResult(intent,1);
	        }
	    });

	    TextView txJuego = (TextView) findViewById(R.id.TextJuego);
	    txJuego.setOnClickListener(new View.OnClickListener() 
	    {   
	        public void onClick(View v) 
	        {
	            Intent intent=new Intent(MainActivity.this,JuegoActivity.class);
                startActivityForResult(intent,1);
	        }
	    });
	    
	    
	    TextView txEquipo = (TextView) findViewById(R.id.TextEquipo);
	    txEquipo.setOnClickListener(new View.OnClickListener() 
	    {   
	        public void onClick(View v) 
	        {
                Intent intent=new Intent(MainActivity.this,EquipoActivity.class);
                startActivityForResult(intent,1);
	        }
	    });

	    TextView txLider = (TextView) findViewById(R.id.TextLiderato);
	    txLider.setOnClickListener(new View.OnClickListener() 
	    {   
	        public void onClick(View v) 
	        {
                Intent intent=new Intent(MainActivity.this,LideratoActivity.class);
                startActivityForResult(intent,1);
	        }
	    });
	    
	    TextView txTrivia = (TextView) findViewById(R.id.TextTrivia);
	    txTrivia.setOnClickListener(new View.OnClickListener() 
	    {   
	        public void onClick(View v) 
	        {
                Intent intent=new Intent(MainActivity.this,TriviaActivity.class);
                startActivityForResult(intent,1);
	        }
	    });

	    TextView txNota = (TextView) findViewById(R.id.TextNota);
	    txNota.setOnClickListener(new View.OnClickListener() 
	    {   
	        public void onClick(View v) 
	        {
                Intent intent=new Intent(MainActivity.this,NotaActivity.class);
                startActivityForResult(intent,1);
	        }
	    });

	    TextView txPosicion = (TextView) findViewById(R.id.TextPosicion);
	    txPosicion.setOnClickListener(new View.OnClickListener() 
	    {   
	        public void onClick(View v) 
	        {
                Intent intent=new Intent(MainActivity.this,PosicionActivity.class);
                startActivityForResult(intent,1);
	        }
	    });

	    TextView txAyuda = (TextView) findViewById(R.id.TextAyuda);
	    txAyuda.setOnClickListener(new View.OnClickListener() 
	    {   
	        public void onClick(View v) 
	        {
                Intent intent=new Intent(MainActivity.this,AyudaActivity.class);
                startActivityForResult(intent,1);
	        }
	    });
    }

	

	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
      super.onActivityResult(requestCode, resultCode, data);
    
      // A child screen that returns RESULT_OK with a "returnedData" extra closes this screen as
      // well; any other result leaves it open.
      if(resultCode==RESULT_OK)
      {
    	  String returnedData=data.getStringExtra("returnedData");
    	  if (returnedData!=null)
    	  {
	    	  this.finish();
    	  }
      }
      
    }
    
    /**
     * Modal message whose only button finishes the activity. It is used for the closing cases: no
     * connection, a download error or a rejected app status.
     */
    private void showAlertDialog(String msg)
    {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();

        alertDialog.setMessage(msg);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Aceptar",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    	finish();
                    }
                });
        alertDialog.show();
    }

    /**
     * Same dialog as showAlertDialog, but its button only dismisses it, for notices that leave the
     * screen usable.
     */
    private void showInfoDialog(String msg)
    {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();

        alertDialog.setMessage(msg);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Aceptar",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        alertDialog.show();
    }
	@Override
	public void onTaskComplete(String mensaje) 
	{
		// The full reply handled here uses tokens 0 to 6 in a fixed order. Token 5 serves twice:
		// as team data for insertEquipos and as the JSON array of team ids that the logo task
		// downloads.
		String [] tokenArray= mensaje.split("~");
		if (tokenArray.length>3)
		{
			// Recibe Parametros Locales,Usuario,Equipos,TipoJugadores,Dimensiones
			CoreDAO cdb = new CoreDAO(mdbHelper);
			cdb.insertParametros(tokenArray[0]);
			// insertUsuario returns a notification text; an empty string means there is nothing to
			// show.
			String Notificacion= cdb.insertUsuario(tokenArray[1]);
			cdb.insertEquipos   (tokenArray[2], tokenArray[5]);
		    cdb.insertTipoJugador(tokenArray[3]);
		    cdb.insertDimensionTipoJugador(tokenArray[4]);
		    cdb.insertTemporadaPeriodo(tokenArray[6]);
		    
		    // Started once the inserts are done: the task closes the same database when it stores a logo.
		    DownloadLogosTask logosTask = new DownloadLogosTask();
		    logosTask.execute(tokenArray[5]);

		    
		    if (Notificacion.length()>0)
		    {
		    	showInfoDialog(Notificacion);
		    }
		}
		else
		{
			// A short reply carries the app status in token 0. When isStatusAppOK rejects it, the
			// message in statusArray[1] is shown, and its button closes the screen.
			String [] statusArray = LBPVUtils.getStatusApp(tokenArray[0]);
			if (! LBPVUtils.isStatusAppOK(mContext, statusArray[0]))
				showAlertDialog(statusArray[1]);
			// With three tokens, the third is a JSON object whose tx_notificacion is shown as a
			// dismissible notice. A parse failure or a missing key is only logged.
			if (tokenArray.length>2)
			{
			    try
                {
			        String SegundaParte=tokenArray[2];
                    JSONObject jso = new JSONObject(SegundaParte);
                    String Notificacion= jso.getString("tx_notificacion");
                    if (Notificacion.length()>0)
                    {
                        showInfoDialog(Notificacion);
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
			}
		}
	}

	@Override
	public void onTaskError(String msg) 
	{
		// Download errors arrive as "Error:" plus the exception message, and they close the screen
		// through showAlertDialog.
		showAlertDialog(msg);
	}

    /**
     *  Implementa el proceso de bajar los parametros de acceso y 
     *  procesa el JSON con los parametros.
     *
     */
    private class DownLoadTask extends AsyncTask<String, Void, String> 
    {
        private AsyncTaskCompleteListener<String> mCallBack;
        /**
         * Replaced in onPreExecute by the dialog that ProgressDialog.show returns, which is the
         * one onPostExecute dismisses.
         */
        private ProgressDialog mDialog = new ProgressDialog(MainActivity.this);
        
        public DownLoadTask(AsyncTaskCompleteListener<String> cb) 
        {
            mCallBack = cb;
        }
        @Override
        protected void onPreExecute()
        {
            String title    = getResources().getString(R.string.tituloDialogoDownload);
            String message  = getResources().getString(R.string.msgDialogoDownload);
            mDialog = ProgressDialog.show(MainActivity.this, 
                    title, 
                    message, true);            
        }
        
        @Override
        protected String doInBackground(String... urls) 
        {
            String response="";
            InputStream is = null;
       
            // Each URL overwrites response, so only the last URL's body or error is returned;
            // onCreate passes a single URL.
            for (String url : urls)
            {
                try
                {
                    DefaultHttpClient httpclient = new DefaultHttpClient();
                    HttpGet httpget = new  HttpGet(url);
                    HttpResponse hr = httpclient.execute(httpget);                    
                    is=hr.getEntity().getContent();
                    byte[] responseArray = IOUtils.toByteArray(is);
                    // The bytes are decoded with the platform default charset.
                    response =new String(responseArray);
                }
                catch(Exception ex)
                {
                    // The "Error:" prefix is what onPostExecute checks. A server body that itself
                    // starts with "Error" is routed to onTaskError as well.
                    response="Error:" + ex.getMessage(); 
                }
            }
            return response;  
        }
        @Override
        protected void onPostExecute(String result) 
        {
            mDialog.dismiss();
            if (result.startsWith("Error"))
            {
                mCallBack.onTaskError(result);
            }
            else
            {
                mCallBack.onTaskComplete(result);
            }
        }
    }

    private class DownloadLogosTask extends AsyncTask<String, Void, Void> 
    {
        @Override
        protected Void doInBackground(String... urls) 
        {
            try
            {
                CoreDAO cdb=new CoreDAO(mdbHelper);
                // urls[0] is the JSON array of team ids from token 5, and each id must be a
                // base-10 integer string.
                JSONArray arr=new JSONArray(urls[0]);
                StringBuilder sb = new StringBuilder(1024);
                // One client and one builder are reused for every logo; setLength(0) below clears
                // the builder so each URL carries a single id.
                DefaultHttpClient httpclient = new DefaultHttpClient();
                
                for (int i=0, len=arr.length();i<len;i++)
                {
                    String idString = arr.getString(i);
                    int id=Integer.parseInt(idString,10);
                    sb.append("http://api.example/LBServices/servicio/ServiceHelper.php?");
                    sb.append("cmd=").append(Constants.CMD_GET_LOGO_EQUIPO); 
                    sb.append("&id=").append(idString);
                                   
                    String url = sb.toString();
                    sb.setLength(0);
                    
                    
                    HttpGet httpget = new  HttpGet(url);
                    HttpResponse hr = httpclient.execute(httpget);                    
                    InputStream is=hr.getEntity().getContent();
                    byte[] imageArray = IOUtils.toByteArray(is);
                    // Each logo is stored as raw bytes right after its download. An exception on
                    // any id ends the loop silently, and the logos already saved are kept.
                    cdb.updateLogoEquipo(id,imageArray);
                }
            }
            catch(Exception ex)
            {
            }
            return null;
        }
    }

    private class downloadBannerTask extends TimerTask 
	{
		private String url;
		public downloadBannerTask(String url)
		{
			this.url= url;
		}
		@Override
		public void run() 
		{
			 try 
			 {
				 // A tick that finds busyFlag set skips this round entirely.
				 if (! busyFlag)
				 {
		        	// Cleared first so that a click during the download does not open the previous
		        	// banner's URL.
		        	mUrlTapa="";
		        	busyFlag=true;
		        		// Bajar banner del servidor.
		   				DefaultHttpClient httpclient = new DefaultHttpClient();
		   				HttpGet httpget = new  HttpGet(url);
		   				HttpResponse hr = httpclient.execute(httpget);
		   				String type=hr.getEntity().getContentType().getValue();
		   				byte[] responseBuffer = IOUtils.toByteArray(hr.getEntity().getContent());
		   				
		   				// Si la respuesta es una imagen - Colocarla como fondo
		   				Bitmap bmp=null;
		   				// A plain PNG reply becomes the banner with no click-through URL.
		   				if (type.indexOf("image/png")!=-1)
		   				{
		   					mUrlTapa   = "";
		   			        bmp = BitmapFactory.decodeByteArray(responseBuffer, 0, responseBuffer.length);	
		   				}
		   				
		   				// A rich-text reply is compressed. Once decompressed it holds the name, a
		   				// separator, the URL, another separator and then the image bytes.
		   				if (type.indexOf("text/richtext")!=-1)
		   				{
		   					int posicion=0;
		   					int separador=126;  // Valor Decimal para separador de nombre, URL e imagen
		   					byte [] buffer=Utils.decompress(responseBuffer);
		   					// Scans for the first separator. If there is none, the payload is
		   					// ignored and bmp stays null.
		   					for (posicion=0;posicion<buffer.length&&buffer[posicion]!=separador;posicion++);
		   					if (posicion!=buffer.length) 
		   					{
		   						byte [] targetArray = new byte[posicion] ;
		   						System.arraycopy(buffer, 0, targetArray, 0, targetArray.length); 
		   						nombreBanner= new String(targetArray);
		   					    nombreBanner= URLEncoder.encode(nombreBanner);
		   					    
		   						// Example: with a 4-byte name and a 10-byte URL, the first
		   						// separator sits at 4 and p becomes 5. The second separator is at
		   						// 15, so the URL is bytes 5 to 14 and the image is everything from
		   						// byte 16 to the end.
		   						int p=++posicion;
		   						for (;posicion<buffer.length&&buffer[posicion]!=separador;posicion++);
		   					    targetArray = new byte[posicion-p] ;
		   						System.arraycopy(buffer, p, targetArray, 0, targetArray.length);
		   						
		   						mUrlTapa= new String(targetArray);
		   						targetArray=null;
		   						targetArray = new byte[buffer.length-posicion-1] ;
		   						System.arraycopy(buffer, posicion+1, targetArray, 0, targetArray.length);
		   						
		   						bmp = BitmapFactory.decodeByteArray(targetArray, 0, targetArray.length);
		   					}
		   				}

						responseBuffer=null;
						
				        // Only a decoded bitmap is posted. busyFlag stays set until the posted
				        // runnable runs, so no new download starts before the UI shows this one.
				        if (bmp!=null) 
				        {
				        // The anonymous Runnable can only capture a final variable, so bmp is
				        // copied into one.
				        final Bitmap bmp2=bmp;
				        	mHandler.post(new Runnable() 
				            {
				        		public void run() 
				        		{ 
				        			try 
				        			{
				        				ivTapa.setImageBitmap(bmp2);
				        				ivTapa.invalidate();
				        			}
				        			catch (Exception ex)
				        			{
				        				// Ignorar 
				        			}
				        			finally
				        			{
				        				busyFlag=false;
				        			}
				        		} 
				        	});
				        }
				        else
				        {
		        			// There is nothing to show (unknown content type or an undecodable
		        			// image), so the flag is released at once and the current banner
		        			// stays.
		        			busyFlag=false;
				        }
				 }
			} 
			catch (Exception ex)
			{
				// Any network or parse failure releases the flag so that the next tick tries
				// again.
				busyFlag=false;
				ex.printStackTrace();
			}
	    }
	}
	/**
	 * Sends one click report in the background and prints the decompressed reply; no listener is
	 * notified.
	 */
	protected class DownLoadSaveTask extends AsyncTask<String, Integer, String> 
	{
		public void execute(String result)
		{
			
		}
	    protected void onPreExecute()
	    {

	    }
	    protected String doInBackground(String... urls) 
	    {
	    	String response="";
       
		   for (String url : urls) 
		   {
				try 
				{
				   	// Envia mensaje a servidor web
					DefaultHttpClient httpclient = new DefaultHttpClient();
					HttpGet httpget = new  HttpGet(url);
					
					HttpResponse hr = httpclient.execute(httpget);
	   				InputStream is=hr.getEntity().getContent();
	   				byte[] responseArray = IOUtils.toByteArray(is);
	   				// Like the banner payload, this reply is decompressed. A failure becomes an
	   				// "Error:" string, which onPostExecute only prints.
	   				byte[] resultado = Utils.decompress(responseArray);
					response =new String(resultado);
				} 
				catch (Exception ex)
				{
					response="Error:" + ex.getMessage(); 
				}
            } 
	      	   
			return response;  
	    }
	    
	    protected void onPostExecute(String result) 
	    {
	    	System.out.println(result);
	    }
	  }

 
	
	private void saveClick()
	{
		// Without connectivity the alert finishes this screen, although the click listener still
		// starts the browser right after this call.
		if( ! AndroidUtils.isInternetAvailable(mContext))
		{
		    showAlertDialog(mContext.getResources().getString(R.string.msgNoHayConexion));
		}
		else
		{
			try 
			{
				StringBuilder sb = new StringBuilder(1024);
				AndroidUtils au = new AndroidUtils(mContext);
				sb.append(this.bannerInfo[BANNER_SERVER]);
				sb.append("?cmd=").append(Constants.CMD_REGISTER_CLICK);
				sb.append("&idApp=").append("LBPV");
				sb.append("&idCanal=").append(99);
				// mUrlTapa is encoded here, while nombreBanner was encoded when it was parsed, so
				// each reaches the server encoded exactly once.
				sb.append("&urlBanner=").append(URLEncoder.encode(mUrlTapa));
				sb.append("&nbBanner=").append(nombreBanner);
				sb.append("&txEmail=").append(URLEncoder.encode(au.getEmail()));
				sb.append("&deviceOS=").append(URLEncoder.encode(au.getDeviceOS()));
				sb.append("&deviceName=").append(URLEncoder.encode(au.getDeviceName()));
				sb.append("&deviceNumber=").append(URLEncoder.encode(au.getDevicePhoneNumber()));
				sb.append("&deviceBrand=").append(URLEncoder.encode(au.getDeviceBrand()));
				sb.append("&txPinImei=").append(URLEncoder.encode(au.getDevicePIN()));

				DownLoadSaveTask dt = new DownLoadSaveTask();
				dt.execute(new String[]{sb.toString()});
			} 
			catch (Exception ex)
			{
				showAlertDialog(ex.getMessage());
			}
		}	
	}

	/** The banner timer's thread ends with the screen. */
	@Override
	protected void onDestroy() {
		// timer stays null when the banner server URL is empty or the status is "00". cancel stops
		// further ticks but lets a download already running finish.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
}
