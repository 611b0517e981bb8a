/*
 * Shows one trivia question at a time fetched over HTTP, checks the chosen answer on the device,
 * and can rotate a clickable banner image. onCreate wires the views, starts the first question
 * download through buscarPregunta, and schedules downloadBannerTask on a Timer when the stored
 * banner settings allow it. DownLoadTask fetches on a background thread and reports back through
 * onTaskComplete or onTaskError, which either fill triviaBean and the radio buttons or show a
 * dialog that closes the screen. The banner task writes mUrlTapa and nombreBanner on the timer
 * thread and hands the bitmap to the main thread through mHandler. A banner tap then reports the
 * click through saveClick before opening mUrlTapa.
 */
package com.obvotix.lvbp.trivia;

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
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obvotix.lvbp.R;
import com.obvotix.lvbp.core.AsyncTaskCompleteListener;
import com.obvotix.lvbp.core.Constants;
import com.obvotix.lvbp.core.model.TemporadaPeriodoBean;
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

public class TriviaActivity extends Activity implements AsyncTaskCompleteListener<String> 
{

	private DBHelper mdbHelper;
	private Context mContext;
	private TextView txtTemporada;
	private TextView txPregunta;
	private RadioButton respuesta1;
	private RadioButton respuesta2;
	private RadioButton respuesta3;
	private RadioButton respuesta4;
	private Button btnResponder;
	
	
	private RadioGroup grupoRespuesta;
	private TriviaBean triviaBean;
	/**
	 * Level sent to the service; it is read only when buscarPregunta builds a request.
	 */
	private int mComplejidad = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
       
        setContentView(R.layout.trivia);
        
        mContext = this.getApplicationContext();
        mdbHelper = new DBHelper(mContext);
        
        //Temporada y periodo
        CoreDAO dao = new CoreDAO(mdbHelper);
        TemporadaPeriodoBean bean = dao.getUserTemporadaPeriodo();
        txtTemporada = (TextView) findViewById(R.id.txtTemporada);
        AndroidUtils.setUnderline(txtTemporada, bean.toString());
        
        //Nivel
        Spinner spinerNivel = (Spinner) findViewById(R.id.SpinnerNivel);
        ArrayAdapter<CharSequence> adaptador = ArrayAdapter.createFromResource(this, R.array.nivel,	                     
                android.R.layout.simple_spinner_item);

	    // Especificamos el layout a usar cuando la lista de opciones aparezca
	    adaptador.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    // Aplicamos el adaptador al spinner
	    spinerNivel.setAdapter(adaptador);
	
        spinerNivel.setOnItemSelectedListener(new OnItemSelectedListener() {
	        	    @Override
	    	    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	    	    	// Position 0 maps to level 1 and position 2 to level 3; the new level applies
	    	    	// to the next question fetched, not to the one on screen.
	    	    	mComplejidad = position + 1;
	    	    }
	
	    	    @Override
	    	    public void onNothingSelected(AdapterView<?> arg0) {
	    	    }
	    	
	        });	        
        
      
	    txPregunta = (TextView) findViewById(R.id.TextPregunta);
	      
	    respuesta1 = (RadioButton) findViewById(R.id.RadioRespuesta1);
	    respuesta2 = (RadioButton) findViewById(R.id.RadioRespuesta2);      
	    respuesta3 = (RadioButton) findViewById(R.id.RadioRespuesta3);
	    respuesta4 = (RadioButton) findViewById(R.id.RadioRespuesta4);
	      
	    grupoRespuesta = (RadioGroup) findViewById(R.id.RadioGroup01);
	    grupoRespuesta.setOnCheckedChangeListener(new OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) 
			{
				// Any change of selection enables answering, including the change to no selection
				// that clearCheck causes.
				btnResponder.setEnabled(true);
			}
	    });
	      
	    ImageButton lupa   = (ImageButton) findViewById(R.id.ibBusca);
        lupa.setOnClickListener(new OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				grupoRespuesta.clearCheck();
				// clearCheck fires the checked-change listener, which re-enables the button, so
				// disabling must come after it.
				btnResponder.setEnabled(false);
				buscarPregunta();
			}
        });
        btnResponder = (Button) findViewById(R.id.BtnResponder);
        btnResponder.setEnabled(false);
	    btnResponder.setOnClickListener(new OnClickListener() 
	    {			
			@Override
			public void onClick(View v) 
			{
		       	// Maps the checked radio id to its option text; the answer is judged by comparing
		       	// that text with getRespuesta, so two options with equal text are judged alike.
		       	// With nothing checked, resp stays empty and is reported as incorrect.
		       	int i = grupoRespuesta.getCheckedRadioButtonId();
		       	String resp = "";
		       	if (i == R.id.RadioRespuesta1)
		       	{
		       		resp = triviaBean.getOp1();		       		
		       	}
				if (i == R.id.RadioRespuesta2)
				{
					resp = triviaBean.getOp2();
				}
				if (i == R.id.RadioRespuesta3)
				{
					resp = triviaBean.getOp3();
				}
				if (i == R.id.RadioRespuesta4)
				{
					resp = triviaBean.getOp4();
				}
				
				StringBuilder sb = new StringBuilder(1024);
				
				if (resp.equals(triviaBean.getRespuesta()))
				{
					sb.append("Muy Bien");
				}
				else
				{
					sb.append("Incorrecto. La respuesta correcta es: ");
					sb.append(triviaBean.getRespuesta());
				}
				
				Toast.makeText(mContext, sb.toString(), Toast.LENGTH_LONG).show();
			}
        });
	    // Loads the first question at level 1 as soon as the screen opens.
	    buscarPregunta();
        
        /////////////////////////////Banner Logic
        ivBanner = (ImageView) findViewById(R.id.ivBanner);
        ivBanner.setOnClickListener(new OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				// mUrlTapa is empty until a text/richtext banner response supplies a link, so taps
				// on plain PNG banners do nothing.
				if (mUrlTapa.length() > 0)
				{
					saveClick();
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrlTapa));
 					startActivity(browserIntent);
				}
			}

        });
        // bannerInfo is indexed by the BANNER_* constants; an empty server entry or status "00"
        // turns banners off and leaves timer null.
        bannerInfo = ((new CoreDAO(new DBHelper(getApplicationContext()))).getBannerInfo());
        boolean conBanners = true;
        if (bannerInfo[BANNER_SERVER].length() == 0)
        {
        	conBanners = false;
        }
        else if ("00".equals(bannerInfo[BANNER_STATUS]))
        {
        	conBanners = false;
        }
        if (conBanners)
        {
  	      	StringBuilder sb = new StringBuilder(1024);
  	      	sb.append(bannerInfo[BANNER_SERVER]);
  	      	sb.append("?cmd=00&idApp=LBPV&bt=B&");
  	      	sb.append("idCanal=").append(5);
  	      	url = sb.toString();
  	      	System.out.println(url);
	      	// Both settings are minutes converted to milliseconds: a delay of "2" and a period of
	      	// "5" give 120000 and 300000. A non-numeric value throws out of onCreate, and a period
	      	// of zero or less makes Timer.schedule throw.
	      	int minutos   = Integer.parseInt(bannerInfo[BANNER_INIT_DELAY]);
	      	int initialDelay = minutos * 60 * 1000;
	      	int period = Integer.parseInt(bannerInfo[BANNER_PERIODO]) * 60 * 1000;
	      	timer = new Timer();
	        // The Handler is created here on the main thread, so Runnables that the timer thread
	        // posts to it run where views may be touched.
	        mHandler = new Handler();
		    timer.schedule(new downloadBannerTask(url), initialDelay, period);
        }
    }

	/**
	 * Without a connection it shows the dialog that finishes the screen; otherwise it starts
	 * DownLoadTask with this activity as callback, and the reply arrives in onTaskComplete or
	 * onTaskError.
	 */
	private void buscarPregunta()
	{
		if (!AndroidUtils.isInternetAvailable(mContext))
		{
			showAlertDialog(mContext.getResources().getString(R.string.msgNoHayConexion));
		}
		else
		{
			StringBuilder sb = new StringBuilder(1024);
	      	sb.append("http://www.trivia-service.example/LBServices/servicio/ServiceHelper.php?");
	      	sb.append("cmd=").append(Constants.CMD_GET_PREGUNTA_TRIVIA);
	      	sb.append("&complejidad=").append(mComplejidad);
	        DownLoadTask task = new DownLoadTask(this);
	        task.execute(sb.toString());
		}
	}
	
	/**
	 * Every error path ends here: pressing the button returns RESULT_OK with returnedData "Error"
	 * to the caller and finishes the activity.
	 */
	private void showAlertDialog(String message)
	{
		AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.setMessage(message);
		
		dlg.setButton(AlertDialog.BUTTON_POSITIVE, "Aceptar", new DialogInterface.OnClickListener() {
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
	public void onTaskComplete(String result) 
	{		
		try
		{
			 // The response is expected as status~jsonArray; a missing token, a null triviaBean or
			 // a parse failure throws, and the catch turns it into the closing dialog with the
			 // exception message.
			 String[] tokenArray = result.split("~");
			 // Validación del estado de la aplicación
			 String[] statusApp = LBPVUtils.getStatusApp(tokenArray[0]);
			 if (!LBPVUtils.isStatusAppOK(mContext, statusApp[0]))
			 {
		 		showAlertDialog(statusApp[1]);
		 	 }
		 	 else
		 	 {
		 	 	tokenArray[1] = Utils.trimChars(tokenArray[1]);
		 	 	// Only the last element of the array becomes the question shown, as fromJSONList
		 	 	// keeps the last bean.
		 	 	triviaBean = TriviaBean.fromJSONList(tokenArray[1]);
		 	 	txPregunta.setText(triviaBean.getPregunta());
		 	 	respuesta1.setText(triviaBean.getOp1());
		 	 	respuesta2.setText(triviaBean.getOp2());
		 	 	respuesta3.setText(triviaBean.getOp3());
		 	 	respuesta4.setText(triviaBean.getOp4());
		 	 }
		}
		catch (Exception ex)
		{
			showAlertDialog(ex.getMessage());
		}
	}
	

	@Override
	public void onTaskError(String message) 
	{
		showAlertDialog(message);		
	}
	
	/**
	 * Runs one GET off the main thread while a modal progress dialog is shown, then hands the body
	 * to the callback on the main thread.
	 */
	private class DownLoadTask extends AsyncTask<String, Void, String> 
	{
		private AsyncTaskCompleteListener<String> mCallBack;
		
		/**
		 * Replaced in onPreExecute by the dialog actually shown; this instance only keeps the
		 * field non-null.
		 */
		ProgressDialog mDialog = new ProgressDialog(TriviaActivity.this);
		
		public DownLoadTask(AsyncTaskCompleteListener<String> cb) 
		{
			mCallBack = cb;
		}
		
		@Override
	    protected void onPreExecute() 
		{
			String title = TriviaActivity.this.getResources().getString(R.string.tituloDialogoDownload);
			String message = TriviaActivity.this.getResources().getString(R.string.msgDialogoDownload);
	        mDialog = ProgressDialog.show(TriviaActivity.this, title, message, true);
	    }

		@Override
	    protected String doInBackground(String... urls) 
	    {
			String result = "";
	        // With several URLs, only the last body or error survives.
	        for (String url : urls)
	        {
	        	try 
	        	{
	        		DefaultHttpClient client = new DefaultHttpClient();
	        		HttpGet request = new HttpGet(url);
	        		HttpResponse response  = client.execute(request);
	        		InputStream is = response.getEntity().getContent();
	        		byte[] responseArray = IOUtils.toByteArray(is);
	        		// Bytes become text with the platform default charset.
	        		result = new String(responseArray);
	        	} 
	        	catch (Exception ex) 
	        	{
	        		// onPostExecute tests for this prefix, so a body that itself begins with
	        		// "Error" is also routed to onTaskError.
	        		result = "Error:" + ex.getMessage();
	        	}
	        }
	        return result;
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
	
	/**
	 * Reports a banner tap with a GET to the banner server that carries the click command, the
	 * banner link and name, and device fields from AndroidUtils. Each of these is URL-encoded
	 * except nombreBanner, which the banner task already encoded. The result is only printed, so
	 * the browser opens whether or not the request succeeds.
	 */
	private void saveClick() 
	{		
		if (!AndroidUtils.isInternetAvailable(mContext))
		{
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
		      	sb.append("&idCanal=").append(5);
		      	sb.append("&urlBanner=").append(URLEncoder.encode(mUrlTapa));
		      	sb.append("&nbBanner=").append(nombreBanner);
	        	sb.append("&txEmail=").append(URLEncoder.encode(au.getEmail()));
	        	sb.append("&deviceOS=").append(URLEncoder.encode(au.getDeviceOS()));
	        	sb.append("&deviceName=").append(URLEncoder.encode(au.getDeviceName()));
	        	sb.append("&deviceNumber=").append(URLEncoder.encode(au.getDevicePhoneNumber()));
	        	sb.append("&deviceBrand=").append(URLEncoder.encode(au.getDeviceBrand()));
	        	sb.append("&txPinImei=").append(URLEncoder.encode(au.getDevicePIN()));
		        DownLoadSaveTask task = new DownLoadSaveTask();
		        // Passing a String[] selects the inherited varargs execute, not the single-String
		        // overload declared in DownLoadSaveTask.
		        task.execute(new String[]{sb.toString()});
			}
			catch (Exception ex)
			{
				showAlertDialog(ex.getMessage());
			}
		}
	}
	
	/**
	 * Request whose response is decompressed with Utils.decompress and written to standard output;
	 * errors become an "Error:" string and are printed the same way.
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
	        		HttpResponse response  = client.execute(request);

	        		InputStream is = response.getEntity().getContent();

	        		byte[] responseArray = IOUtils.toByteArray(is);
	        		byte[] resultado     = Utils.decompress(responseArray);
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
	
	private String[] bannerInfo;
	/**
	 * Set by the timer thread when a download starts. It is cleared on the main thread once the
	 * bitmap is shown, or on the timer thread when there is no bitmap or an error occurs.
	 */
	private volatile boolean 	   busyFlag;
	private ImageView ivBanner;
	private Timer timer;
	public Handler mHandler; 
	private String url = "";
	private String mUrlTapa = "";
	private String nombreBanner;
	/**
	 * Indexes into the array returned by CoreDAO.getBannerInfo.
	 */
	public static final int BANNER_SERVER         = 0;
	public static final int BANNER_INIT_DELAY     = 1;
	public static final int BANNER_PERIODO        = 2;
	public static final int BANNER_STATUS         = 3;	
	
	/**
	 * Timer job that fetches one banner per tick; the response Content-Type decides how the body
	 * is read.
	 */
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
				// A tick that arrives while an earlier banner is still pending on the main thread
				// does nothing.
				if (!busyFlag)
				{
					// Cleared first, so a failed or PNG download leaves banner taps inert.
					mUrlTapa = "";
					busyFlag = true;
					DefaultHttpClient client = new DefaultHttpClient();
	        		HttpGet request = new HttpGet(url);
	        		HttpResponse response  = client.execute(request);	        		
	        		// A response with no Content-Type header throws here and is handled by the
	        		// outer catch.
	        		String contentType = response.getEntity().getContentType().getValue();
	        		byte[] responseBuffer     = IOUtils.toByteArray(response.getEntity().getContent());	        		
	        		Bitmap bmp = null;
	        		// Logic to get imageurl and/or image
	        		if (contentType.indexOf("image/png") != -1)
	        		{
	        			mUrlTapa = "";
	        			// A PNG body is the image alone and carries no link.
	        			bmp = BitmapFactory.decodeByteArray(responseBuffer, 0, responseBuffer.length);
	        		}
	        		if (contentType.indexOf("text/richtext") != -1)
	        		{
	        			// The separator is 126, compared against each raw byte of the decompressed
	        			// body.
	        			int separador = Integer.parseInt("7E", 16);
	        			byte[] buffer = Utils.decompress(responseBuffer);
	        			
	        			int pos = 0;
	        			while ((pos < buffer.length) && (buffer[pos] != separador))
	        			{
	        				pos++;
	        			}
	        			if (pos != buffer.length)
	        			{
	        				byte[] targetArray = new byte[pos];
	        				System.arraycopy(buffer, 0, targetArray, 0, targetArray.length);
	        				nombreBanner = new String(targetArray);
	        				nombreBanner = URLEncoder.encode(nombreBanner);
	        				int posicion = pos;
	        				pos++;
	        				while (pos < buffer.length && buffer[pos] != separador)
	        					pos++;
	        				int p = pos - posicion - 1 ;
	        				targetArray = new byte[p];
	        				System.arraycopy(buffer, posicion + 1, targetArray, 0, targetArray.length);
	        				mUrlTapa = new String(targetArray);
	        				targetArray = null;
	        				// If the second separator is missing, pos equals buffer.length and
	        				// this length is -1; the exception reaches the outer catch, which
	        				// clears busyFlag.
	        				targetArray = new byte[buffer.length - pos - 1];
	        				System.arraycopy(buffer, pos + 1, targetArray, 0, targetArray.length);
	        				bmp = BitmapFactory.decodeByteArray(targetArray, 0, targetArray.length);	        				
	        			}
	        		}
	        		responseBuffer = null;
	        		// The update is posted to mHandler because views may only be changed on the
	        		// main thread; busyFlag is cleared there, so the next tick waits until the
	        		// image is set.
	        		if (bmp != null)
	        		{
	        			final Bitmap bmp2 = bmp;
	        			mHandler.post(new Runnable() 
	        			{
		                    @Override
		                    public void run() 
		                    {
		                    	try
		                    	{
			                    	ivBanner.setImageBitmap(bmp2);
			                    	ivBanner.invalidate();
		                    	}catch(Exception e){}
		                    	finally
		                    	{
			                        busyFlag = false;
		                    	}
		                    }
		                });
	        		}	
	        		else
	        		{
	        			busyFlag = false;
	        		}
				}
			}
			catch (Exception ex)
			{
				busyFlag = false;
				ex.printStackTrace();
			}
		}
		
	}

	/** The banner timer's thread ends with the screen. */
	@Override
	protected void onDestroy() {
		// timer is null when banners are off; cancelling stops future ticks, but a Runnable
		// already posted to mHandler can still run.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
}
