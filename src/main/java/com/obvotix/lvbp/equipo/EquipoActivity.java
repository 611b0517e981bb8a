/*
 * Shows the roster of a chosen team for a chosen season/period, grouping its players into four
 * position groups in an expandable list, with a second flipped page for tweets and a banner image
 * that refreshes on a timer. onCreate loads the stored season/period and the season list from the
 * local database, downloads a fresh season list when the list is empty or was last updated on
 * another day, then fills the team spinner through refreshScreen. refreshScreen falls back to a
 * download when the database has no teams for the season. Every roster or team download goes
 * through DownLoadTask into onTaskComplete, and mDownJugadorFlag tells it whether the reply holds
 * players or teams. A Timer polls the banner server on its own thread and hands decoded bitmaps to
 * the UI thread through mHandler, while busyFlag keeps polls from overlapping.
 */
package com.obvotix.lvbp.equipo;

import android.app.AlertDialog;
import android.app.ExpandableListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.obvotix.lvbp.R;
import com.obvotix.lvbp.core.AsyncTaskCompleteListener;
import com.obvotix.lvbp.core.Constants;
import com.obvotix.lvbp.core.DownloadListTemporadaPeriodoTask;
import com.obvotix.lvbp.core.TemporadaPeriodoListener;
import com.obvotix.lvbp.core.model.EquipoBean;
import com.obvotix.lvbp.core.model.JugadorBean;
import com.obvotix.lvbp.core.model.TemporadaPeriodoBean;
import com.obvotix.lvbp.utils.AndroidUtils;
import com.obvotix.lvbp.utils.LBPVUtils;
import com.obvotix.lvbp.utils.Utils;
import com.obvotix.lvbp.utils.db.CoreDAO;
import com.obvotix.lvbp.utils.db.DBHelper;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Implements both listener types so DownLoadTask and DownloadListTemporadaPeriodoTask report their
 * results straight back into this activity.
 */
public class EquipoActivity extends ExpandableListActivity implements
		AsyncTaskCompleteListener<String>, TemporadaPeriodoListener<String> {

	/**
	 * Indices into the array returned by getBannerInfo. The init delay and period entries are
	 * minute counts parsed as integers, and a status entry of "00" turns banners off.
	 */
	public static final int BANNER_SERVER = 0;
    public static final int BANNER_INIT_DELAY = 1;
    public static final int BANNER_PERIODO = 2;
    public static final int BANNER_STATUS = 3;
	
    private Context mContext;
	/**
	 * True when the next DownLoadTask reply is the player list of the selected team, false when it
	 * is the team list of the season. It is set before each download so onTaskComplete parses the
	 * reply the right way.
	 */
	private boolean mDownJugadorFlag;
	private ExpandableListAdapter mAdapter;
	/**
	 * Group titles indexed 0 to 3, in the same order as the position cases in getJugadores.
	 */
	private String[] posicionArray = { "Lanzadores", "Receptores",
			"Infielders", "0utfielders" };
	private DBHelper mdbHelper;
	private CoreDAO mDAO;
	private EquipoBean mEquipoBean;
	private List<EquipoBean> mEquipoModel;
	private ArrayList<JugadorBean> mJugadorModel;
	private ArrayList<TwitterBean> mTwitterList;
	private ViewFlipper vf;
	/**
	 * True while the roster page is shown and false on the tweet page. onPrepareOptionsMenu uses
	 * it to offer only the page that is not showing.
	 */
	private boolean mVistaEquipo;
	private Spinner spinerEquipos;
	private ListView lvTwitter;
	private ImageView ivBanner;
	private TextView txtTemporada;
	private TemporadaPeriodoBean mUserTemporadaPeriodo;
	private ArrayAdapter<TemporadaPeriodoBean> mTemporadaAdapter;
	private ArrayList<TemporadaPeriodoBean> temporadaModel;
	/**
	 * Link opened when the banner is tapped. An empty value makes taps do nothing. The timer
	 * thread writes it and the UI thread reads it.
	 */
	private String mUrlTapa = "";	
	private String url = "";
	private String[] bannerInfo;
	private String nombreBanner;
	private Timer timer;
	/**
	 * Volatile because the timer thread sets it and the UI thread clears it in a posted Runnable.
	 */
	private volatile boolean busyFlag;
	/**
	 * Created in onCreate on the UI thread, so Runnables posted from the timer thread run where
	 * the ImageView may be touched.
	 */
	public Handler mHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.equipo);
		
		mContext = this.getApplicationContext();
		
		mdbHelper = new DBHelper(mContext);
		mDAO = new CoreDAO(mdbHelper);
		
    	// Recuperar los datos de la temporada/periodo del usuario
    	mUserTemporadaPeriodo = mDAO.getUserTemporadaPeriodo();
    	// Recuperando fecha de ultima actualizacion desde la 
    	// base de datos local
    	String fecha = mDAO.getFechaUltimaActualizacionTemporadaPeriodo();
    	String hoy = Utils.getTodayAsString();
    	// Read the model from the local database
    	temporadaModel = (ArrayList<TemporadaPeriodoBean>)mDAO.getListTemporadaPeriodo();
    	// Validate if the local database is empty or we need to update
    	if (temporadaModel.isEmpty() || (fecha.length()>0 && ((!fecha.equalsIgnoreCase(hoy))))){
    		// Without a connection the alert's only button closes the screen, so the rest of
    		// onCreate still runs but the activity ends once the user accepts.
    		if (!AndroidUtils.isInternetAvailable(mContext)){
    			showAlertDialog(mContext.getResources()
    					.getString(R.string.msgNoHayConexion));    		
    		}else{
		    	// Call a service to get the current temporada/periodo
	    		StringBuilder sb = new StringBuilder(1024);
	    		sb.append("http://www.ligaservicios.example/LBServices/servicio/ServiceHelper.php?")
	              .append("cmd=").append(Constants.CMD_GET_LIST_TEMPORADA_PERIODO);
	    		// The task reports to onTemporadaPeriodoUpdate, because this activity is its
	    		// TemporadaPeriodoListener.
	    		DownloadListTemporadaPeriodoTask downloadTemp =
	    			new DownloadListTemporadaPeriodoTask(mContext, this);
	    		// Start the download task
	    		downloadTemp.execute(new String[]{sb.toString()});
    		}
    	}

    	txtTemporada = (TextView) findViewById(R.id.txtTemporada);
		AndroidUtils.setUnderline(txtTemporada, 
				   				  mUserTemporadaPeriodo.toString());
    	// Wraps temporadaModel. onTemporadaPeriodoUpdate refills this same adapter after a
    	// download, so the dialog always shows the current list.
    	mTemporadaAdapter =
    		new ArrayAdapter<TemporadaPeriodoBean>(mContext, android.R.layout.simple_spinner_dropdown_item, temporadaModel);
		txtTemporada.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
              AlertDialog.Builder builder = new AlertDialog.Builder(EquipoActivity.this);
              builder.setTitle(R.string.temp);
              builder.setAdapter(mTemporadaAdapter,new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which is an index into temporadaModel, and that list keeps the order the
					// adapter displays.
					TemporadaPeriodoBean tempPeriodo = temporadaModel.get(which);
					// Picking the season already in use does nothing. Any other choice becomes the
					// stored default, and the team list is reloaded for it.
					if (!tempPeriodo.equals(mUserTemporadaPeriodo)){
						// Guardar los datos seleccionados de temporada/periodo
						mUserTemporadaPeriodo =	tempPeriodo; 
						// Mostrar los datos en la pantalla principal
						AndroidUtils.setUnderline(txtTemporada, 
				   				  				  mUserTemporadaPeriodo.toString());
						// Grabar por default la nueva temporada/periodo
						mDAO.updateUserTemporadaPeriodo(mUserTemporadaPeriodo);
						refreshScreen();
					}
				}});
              builder.create();
              builder.show();
            }
          });    	
		
		
		spinerEquipos = (Spinner) findViewById(R.id.SpinnerEquipos);

		spinerEquipos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int pos, long id) {
				// Selecting a team only records it and empties the roster. Players load only when
				// the search button is pressed.
				mEquipoBean = mEquipoModel.get(pos);
				setListAdapter(null);
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		ImageButton ibBusca = (ImageButton) findViewById(R.id.ibBusca);
		ibBusca.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Flips back to the roster page first so the search result is visible.
				if (!mVistaEquipo){
					mVistaEquipo = true;  
					vf.showPrevious();					
				}
				// The flag must be set before the download starts so onTaskComplete treats the
				// reply as players.
				mDownJugadorFlag = true;
				findJugadores();
			}
		});
		
	    vf = (ViewFlipper) findViewById(R.id.ViewFlipper01);
	    
	    //Add in and out animations to the view flipper
	    vf.setInAnimation(this, android.R.anim.fade_in);
	    vf.setOutAnimation(this, android.R.anim.fade_out);
	    vf.setFlipInterval(1000);
	    mVistaEquipo = true;
	    
	    lvTwitter = (ListView) findViewById(R.id.lvTwitter);
		// Needs spinerEquipos assigned above, since refreshScreen sets its adapter.
		refreshScreen();

    	ivBanner = (ImageView)this.findViewById(R.id.ivBanner);
    	ivBanner.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
            	  if (mUrlTapa.length() > 0){
            		 // invoke the capture service to capture the Tap event
            		 saveClick();
            	     Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrlTapa));
            	     startActivity(intent);
            	  }
            }
        }); 
    	
    	CoreDAO tempDAO = new CoreDAO(new DBHelper(this.getApplicationContext()));
    	bannerInfo = tempDAO.getBannerInfo();
    	boolean funcionar = true;
    	// Banners run only when a server is configured and its status is not "00". Otherwise no
    	// timer is created and mHandler stays null.
    	if (bannerInfo[BANNER_SERVER].length()==0){
    		// Si no hay info de servidor, no existe el servicio
    		funcionar = false;
    	}else{
    		if ("00".equals(bannerInfo[BANNER_STATUS])){
    			funcionar = false;
    		}
    	}
    	
    	if (funcionar){
    	   StringBuilder sb = new StringBuilder(1024);
    	   // The polling URL carries fixed query parameters for the command, app id, banner type
    	   // and channel.
    	   sb.append(bannerInfo[BANNER_SERVER]).append("?cmd=00")
    	     .append("&idApp=").append("LBPV")
    	     .append("&bt=").append("B")
    	     .append("&idCanal=").append(2);
    	   url = sb.toString();
    	   System.out.println(url);
    	
    	   // Valores en minutos convertidos a milisegundos
    	   int initialDelay = Integer.parseInt(bannerInfo[BANNER_INIT_DELAY]) * 60 * 1000;
    	   int period = Integer.parseInt(bannerInfo[BANNER_PERIODO]) * 60 * 1000;
    	   // Timer to handle the periodo
    	   timer = new Timer();
    	   // Handle a runnable to update the UI
    	   mHandler = new Handler();
    	   // The first poll runs after initialDelay and then every period on the timer's own
    	   // thread, until onDestroy cancels the timer.
    	   timer.schedule(new downloadBannerTask(url), initialDelay, period);
    	}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Item 0 is visible only on the tweet page and item 1 only on the roster page, so the menu
		// offers only the page not currently shown. This depends on the item order in menu_equipo.
		if (!mVistaEquipo){
			menu.getItem(0).setVisible(true);
			menu.getItem(1).setVisible(false);
		}else{
			menu.getItem(0).setVisible(false);
			menu.getItem(1).setVisible(true);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_equipo, menu);		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each choice flips one step and records the page. Because onPrepareOptionsMenu hides the
		// item for the page already shown, the same flip is never offered twice in a row.
		switch (item.getItemId()) {
		  case R.id.item_equipo_equipo:
			mVistaEquipo = true;  
			vf.showPrevious();
		    break;

		  case R.id.item_equipo_tweeter:
				mVistaEquipo = false;  
				vf.showNext();
		    break;
		  
		  default:
		    break;
		}
		
		return false;
	}
	
	@SuppressWarnings("unchecked")
	private ArrayList<JugadorBean> getJugadores(int posicion) { 
		ArrayList<JugadorBean> jugadores = new ArrayList<JugadorBean>();
		jugadores.add(new JugadorBean (1,"Jugador", null, "Pos", null,
				"Batea", "Lanza", "Alto", "Peso", "Edad",
				null, null, null));
		for (JugadorBean jugador: mJugadorModel) {
            switch (posicion) {
            case 0: if (JugadorBean.GRUPO_PITCHER.equalsIgnoreCase(jugador.getGrupo())){
            	       jugadores.add(jugador);
                    }
                    break;
            case 1: if (JugadorBean.GRUPO_CATCHER.equalsIgnoreCase(jugador.getGrupo())) {
            	       jugadores.add(jugador);
                    }
                    break;
            case 2: if (JugadorBean.GRUPO_INFIELD.equalsIgnoreCase(jugador.getGrupo())) {
            	        jugadores.add(jugador); 
                    }
                    break;
            case 3: if (JugadorBean.GRUPO_OUTFIELD.equalsIgnoreCase(jugador.getGrupo())){
            	    jugadores.add(jugador);
                    }
                    break;
            }
		}
		return jugadores;
		
	}

	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
	  	   					    int childPosition, long id) {
	  // Child 0 is the header row, so taps on it are ignored. getJugadores rebuilds the list in
	  // the order it was displayed, so childPosition picks the tapped player.
	  if (childPosition != 0) {
		 List<JugadorBean> modeljugador = getJugadores(groupPosition);
		 JugadorBean jugador = modeljugador.get(childPosition);
	  	 Intent jugadorDetalleIntent = 
		   new Intent(EquipoActivity.this, JugadorDetalleActivity.class);
		 // The detail screen receives the season and the player as JSON, plus the team name.
		 jugadorDetalleIntent.putExtra("temporada", mUserTemporadaPeriodo.toJSON()); 	
		 jugadorDetalleIntent.putExtra("jugador", jugador.toJSON()); 	
		 jugadorDetalleIntent.putExtra("NombreEquipo", mEquipoBean.getNombre());
		 startActivity(jugadorDetalleIntent);
	  }
	  return false;
	}

	private void findJugadores() {
		
		if (!AndroidUtils.isInternetAvailable(mContext)) {
			showAlertDialog(mContext.getResources().getString(
					R.string.msgNoHayConexion));
		} else {
			StringBuilder sb = new StringBuilder(1024);
			sb.append("http://www.ligaservicios.example/LBServices/servicio/ServiceHelper.php?")
			  .append("cmd=").append(Constants.CMD_GET_LIST_JUGADOR_BY_EQUIPO)
			  .append("&temporada=").append(mUserTemporadaPeriodo.getTemporada())
			  .append("&periodo=").append(mUserTemporadaPeriodo.getPeriodo())
			  .append("&idEquipo=").append(mEquipoBean.getId());
			// The reply reaches onTaskComplete with mDownJugadorFlag already true.
			DownLoadTask downloadTask = new DownLoadTask(this);
			downloadTask.execute(sb.toString());
		}
	}
	
	@SuppressWarnings("unchecked")
	private  void showJugadores() {
		List<List<Map<String, String>>> childData;
		childData = new ArrayList<List<Map<String, String>>>();

		List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();

		// Builds one group per entry of posicionArray. Each group's children come from
		// getJugadores, so the header row is always child 0.
		for (int i = 0; i < 4; i++) {
			Map<String, String> curGroupMap = new HashMap<String, String>();
			groupData.add(curGroupMap);
			curGroupMap.put("NAME", posicionArray[i]);

			List<Map<String, String>> children = new ArrayList<Map<String, String>>();

			ArrayList<JugadorBean> jugadorList = getJugadores(i);
			
			for (JugadorBean jugador : jugadorList) {
				Map<String, String> child = new HashMap<String, String>();
				children.add(child);
				child.put("NOMBRE", jugador.getJugador());
				child.put("POSICION", jugador.getPos());
				child.put("BATEA", jugador.getBatea());
				child.put("LANZA", jugador.getLanza());
				child.put("ALTO", jugador.getAlto());
				child.put("PESO", jugador.getPeso());
				child.put("EDAD", String.valueOf(jugador.getEdad()));
			}
			childData.add(children);
		}

		// Each child map key is bound to the view id at the same index in the two arrays.
		mAdapter = new SimpleExpandableListAdapter(
				this,
				groupData,
				R.layout.equipo_group,
				new String[] { "NAME" },
				new int[] { R.id.txtPosicion },
				childData,
				R.layout.equipo_row,
				new String[] { "NOMBRE", "POSICION",
						"BATEA", "LANZA", "ALTO", "PESO","EDAD" },
				new int[] { R.id.txtJugador, R.id.txtPos, R.id.txtBatea,
						R.id.txtLanza, R.id.txtAlto, R.id.txtPeso, R.id.txtEdad }
		) {
			@Override
			public View getChildView(int groupPosition, final int childPosition,
					boolean isLastChild, View convertView, ViewGroup parent) {
				View v = super.getChildView(groupPosition, childPosition,
						isLastChild, convertView, parent);
				// Odd children get the tinted colour and even ones white, then child 0 is
				// overridden to light gray as the header. Example: childPosition 3 gives 3 % 2 ==
				// 1, so that row is tinted.
				v.setBackgroundColor(childPosition % 2 == 1 ? Color.rgb(180,228,180) : Color.WHITE);
				if (childPosition == 0) {
					v.setBackgroundColor(Color.LTGRAY);
				}
				return v;
			}
		};

		setListAdapter(mAdapter);
	}

	/**
	 * Reads the season's teams from the local database. If none are stored, it downloads them, and
	 * onTaskComplete saves the reply and calls back here, this time finding them locally.
	 */
	public void refreshScreen() {
		// Populate spinnerEquipo
		mEquipoModel = mDAO.getListEquipoByTemporadaPeriodo(mUserTemporadaPeriodo);
		if (mEquipoModel.isEmpty()) {
			findEquiposByTemporada();
		} else {
			ArrayAdapter<EquipoBean> adaptadorEquipo = new ArrayAdapter<EquipoBean>(
					this, android.R.layout.simple_spinner_item, mEquipoModel);
			adaptadorEquipo
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinerEquipos.setAdapter(adaptadorEquipo);
		}
	}

	

	private void findEquiposByTemporada() {
		try {
			
			if (!AndroidUtils.isInternetAvailable(mContext)) {
				showAlertDialog(mContext.getResources().getString(
						R.string.msgNoHayConexion));
			} else {
				StringBuilder sb = new StringBuilder(1024);
				sb.append("http://www.ligaservicios.example/LBServices/servicio/ServiceHelper.php?")
				  .append("cmd=").append(Constants.CMD_GET_LIST_EQUIPO)
				  .append("&temporada=").append(mUserTemporadaPeriodo.getTemporada())
				  .append("&periodo=").append(mUserTemporadaPeriodo.getPeriodo());
				// Cleared so onTaskComplete parses the reply as the team list.
				mDownJugadorFlag = false;
				DownLoadTask downloadTask = new DownLoadTask(this);
				downloadTask.execute(sb.toString());
			}
		} catch (Exception ex) {
			// Any failure while starting the download shows its message and closes the screen.
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
			finish();
		}
	}

	/**
	 * Every error ends up here. The only button returns RESULT_OK with "returnedData" set to
	 * "Error" to the caller and closes the screen.
	 */
	private void showAlertDialog(String message) {
		AlertDialog dlg = new AlertDialog.Builder(
				EquipoActivity.this).create();
		dlg.setMessage(message);
		dlg.setButton(DialogInterface.BUTTON_POSITIVE, "Aceptar",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
			            Intent intent = getIntent();  // get the intent originally used to get to this activity.
			            intent.putExtra("returnedData", "Error");  //Insert desired return data.
			            setResult(RESULT_OK, intent);
			            finish();                     //Return to previous activity.
					}
				});
		dlg.show();
	}

	public void onTemporadaPeriodoUpdate(String result) {
		// Replies starting with "Error" are ignored, and any parse or save failure is swallowed,
		// so the current list stays in place.
		if (!result.startsWith("Error")){
			try{
				// Convert to model and save in the local database
		     	temporadaModel = 
		    		(ArrayList<TemporadaPeriodoBean>)mDAO.updateTemporadaPeriodo(result);
		     	// The dialog's adapter shows the new list too, so a choice indexes what it shows.
		     	mTemporadaAdapter.clear();
		     	mTemporadaAdapter.addAll(temporadaModel);
			}catch(Exception ex) {
				// El error se ignora
			}
		}   		
	}
	
	public void onTaskComplete(String result) {
		try {
			
			// The reply is split on "~": token 0 is the app status, token 1 is a JSON list of
			// players or teams, and an optional token 2 is a JSON list of tweets.
			String[] tokenArray = result.split("~");
			
			String[] statusApp = LBPVUtils.getStatusApp(tokenArray[0]);
			// When the status is not OK, statusApp[1] holds the message shown before the screen
			// closes.
			if (!LBPVUtils.isStatusAppOK(mContext, statusApp[0])){
				showAlertDialog(statusApp[1]);
			}else{			
				// A reply with fewer than three tokens clears the tweet list.
				if (tokenArray.length > 2){
				   mTwitterList = (ArrayList<TwitterBean>)TwitterBean
						           .fromJSONList(tokenArray[2]);
				   lvTwitter.setAdapter(new TwitterAdapter(mContext, 
						                             mTwitterList));
				}else{
				   lvTwitter.setAdapter(null);	
				}
				if (mDownJugadorFlag) {
					mJugadorModel = (ArrayList<JugadorBean>)JugadorBean
							.fromJSONList(tokenArray[1]);
					showJugadores();
				} else {
					mEquipoModel = (ArrayList<EquipoBean>)EquipoBean
							.fromJSONList(tokenArray[1]);
					// Saves the teams locally so the refreshScreen call below finds them in the
					// database instead of downloading again.
					mDAO.insertEquipos(tokenArray[1], null);
					// A season without teams leaves nothing to pick and asks no more.
					if (mEquipoModel.isEmpty()) {
						spinerEquipos.setAdapter(null);
					} else {
						refreshScreen();
					}
				}
			}			
		} catch (Exception ex) {
			// Any failure, such as a missing token 1, shows the exception message and closes the
			// screen.
			showAlertDialog(ex.getMessage());
		}
	}

	public void onTaskError(String message) {
		showAlertDialog(message);
	}
	
	/**
	 * Fetches each given URL and keeps only the last body. A failure becomes a string starting
	 * with "Error:", which onPostExecute routes to onTaskError. A modal progress dialog covers the
	 * screen while the download runs.
	 */
	private class DownLoadTask extends AsyncTask<String, Void, String> {

		private AsyncTaskCompleteListener<String> mCallBack;

		public DownLoadTask(AsyncTaskCompleteListener<String> cb) {
			mCallBack = cb;
		}

		/**
		 * This first instance is replaced in onPreExecute by the dialog actually shown, and only
		 * that shown dialog is dismissed.
		 */
		private ProgressDialog mDialog = new ProgressDialog(
				EquipoActivity.this);

		@Override
		protected void onPreExecute() {
			String title = EquipoActivity.this.getResources().getString(
					R.string.tituloDialogoDownload);
			String message = EquipoActivity.this.getResources().getString(
					R.string.msgDialogoDownload);
			mDialog = ProgressDialog.show(EquipoActivity.this, title, message, true);

		}

		@Override
		protected String doInBackground(String... urls) {
			String result = "";
			for (String url : urls) {
				try {
					DefaultHttpClient httpClient = new DefaultHttpClient();
					
					HttpGet httpGet = new HttpGet(url);
					
    	            // Get the response
	                HttpResponse httpResponse = httpClient.execute(httpGet);

                    InputStream is = httpResponse.getEntity().getContent();

					byte[] responseArray = IOUtils.toByteArray(is);
					// Decodes with the platform default charset.
					result = new String(responseArray);
					
				} catch (Exception ex) {
					result = "Error:"+ex.getMessage();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			mDialog.dismiss();
			// Server bodies that themselves start with "Error" also take the error path.
			if (result.startsWith("Error")) {
				mCallBack.onTaskError(result);
			} else {
				mCallBack.onTaskComplete(result);
			}
		}

	}
	
	/**
	 * Runs on the Timer thread. A tick is skipped while a previous banner is still pending.
	 * mUrlTapa is cleared at the start so a tap during the download opens nothing.
	 */
	private class downloadBannerTask extends TimerTask {
		
        private String url; 		
		
		public downloadBannerTask(String url){
			this.url = url;
		}
		
	    public void run() {
	    	try{
		    	if (!busyFlag){
		    		mUrlTapa = "";
		    		busyFlag = true;
			    	
				   	DefaultHttpClient httpClient = new DefaultHttpClient();

					HttpGet httpGet = new HttpGet(url);
					HttpResponse httpResponse = httpClient.execute(httpGet);
					// The content type decides decoding. A PNG body is the image itself and
					// carries no link. A text/richtext body is decompressed into name, "~", link,
					// "~", image bytes.
					String contentType = httpResponse.getEntity().getContentType().getValue();
		    	
					byte[] responseBuffer = IOUtils.toByteArray(httpResponse.getEntity().getContent());
			    	Bitmap bmp = null;

					// Verify if the type is richtext or png
			    	if (contentType.indexOf("image/png") != -1){
			    		mUrlTapa = "";
			    		bmp = BitmapFactory.decodeByteArray(responseBuffer, 0, responseBuffer.length);
			    	}
			    		
			    	if (contentType.indexOf("text/richtext") != -1){	
			    		int separador = (int)'~';
				    	byte[] buffer = Utils.decompress(responseBuffer);
					                  
			    		int pos = 0;
			    		int longitud;
			    		while (pos < buffer.length && buffer[pos] != separador)pos++;
			    		// With no separator, nothing is decoded, bmp stays null and busyFlag is
			    		// released below.
			    		if (pos != buffer.length) {
				    		byte[] targetArray = new byte[pos];
				    		// Obtener el primer campo del text/richtext: nombre del banner
				    		System.arraycopy(buffer, 0, targetArray, 0, targetArray.length);
				    		
				    		nombreBanner = new String(targetArray);
				    		// Codificar el nombre para usarlo en una url
				    		nombreBanner = URLEncoder.encode(nombreBanner);
				    		// Obtener el segundo campo del text/richtext: url del banner
				    		int posicion = pos;
				    		pos++;
				    		while (pos < buffer.length && buffer[pos] != separador)pos++;
				    		// Example with buffer "ab~cd~IMG": the first separator is at 2, giving
				    		// the name "ab". The second is at 5, so longitud = 5 - 2 - 1 = 2 and
				    		// the link is "cd".
				    		longitud = pos - posicion - 1;
				    		targetArray = new byte[longitud];
				    		System.arraycopy(buffer, posicion+1, targetArray, 0, targetArray.length);
				    		mUrlTapa = new String(targetArray);
				    		// Obtener la imagen del text/richtext
				    		targetArray = null;
				    		// Continuing the example, the image starts at 6 with length 9 - 5 - 1
				    		// = 3. If no second separator is found, pos equals buffer.length,
				    		// longitud is -1, and the resulting exception is caught below.
				    		longitud = buffer.length - pos - 1;
				    		targetArray = new byte[longitud];
				    		posicion = pos;
				    		System.arraycopy(buffer, posicion+1, targetArray, 0, targetArray.length);
				    		bmp = BitmapFactory.decodeByteArray(targetArray, 0, targetArray.length);
			    		}
			    	}
			    	responseBuffer = null;
			    	// busyFlag stays set until the UI thread has shown the bitmap, so the next
			    	// tick cannot start while a banner is still waiting to be displayed.
			    	if (bmp != null){
			    		final Bitmap bmp2 = bmp;
				        // Update the screen
			    		mHandler.post(new Runnable() {
			    		   public void run() {
			    			  try{
				    			 ivBanner.setImageBitmap(bmp2);
				    		     ivBanner.invalidate();
			    			  }catch(Exception ex){}
			    			  finally{
						    	  busyFlag = false;
			    			  }
			    		   }
			    	    });
			    	}else{
			    		busyFlag = false;
			    	}
		    	}
		  }catch(Exception ex){
			// Any failure releases the flag so the next tick tries again.
			busyFlag = false;
			ex.printStackTrace();
		  }
	    }
    }	
	
	/**
	 * Sends the tapped banner's name and link, plus device details from AndroidUtils, to the
	 * banner server. Each value is URL-encoded except nombreBanner, which the timer task already
	 * encoded. The reply is only printed.
	 */
	private void saveClick()
	{
	   if (!AndroidUtils.isInternetAvailable(mContext))
	   {
	       showAlertDialog(mContext.getResources().getString(R.string.msgNoHayConexion));
	   }
	   else
	   {
	     try{
		     StringBuilder sb = new StringBuilder(1024);
	         AndroidUtils au = new AndroidUtils(mContext);
	         sb.append(bannerInfo[BANNER_SERVER])
		       .append("?cmd=").append(Constants.CMD_REGISTER_CLICK)
		       .append("&idApp=").append("LBPV")
		       .append("&idCanal=").append(2)
		       .append("&urlBanner=").append(URLEncoder.encode(mUrlTapa))
		       .append("&nbBanner=").append(nombreBanner)
		       .append("&txEmail=").append(URLEncoder.encode(au.getEmail()))		       
		       .append("&deviceOS=").append(URLEncoder.encode(au.getDeviceOS()))
		       .append("&deviceName=").append(URLEncoder.encode(au.getDeviceName()))
		       .append("&deviceNumber=").append(URLEncoder.encode(au.getDevicePhoneNumber()))
		       .append("&deviceBrand=").append(URLEncoder.encode(au.getDeviceBrand()))
		       .append("&txPinImei=").append(URLEncoder.encode(au.getDevicePIN()));
	         
	         DownLoadSaveTask downloadSaveTask = new DownLoadSaveTask();
	         downloadSaveTask.execute(new String[]{sb.toString()});
	        }
	        catch(Exception ex)
	        {
	            showAlertDialog(ex.getMessage());
	        }	    
	     }
	 }

	    /**
	     * Runs without a progress dialog and decompresses the reply before turning it into text. A
	     * failure becomes an "Error:" string that onPostExecute only prints.
	     */
	    protected class DownLoadSaveTask extends AsyncTask<String, Integer, String> {
	 
	        @Override
	        protected void onPreExecute() {
	        	
	        }

	        // Sobrecarga sin efecto; la descarga se lanza con execute(String...)
	        public void execute(String result)
	        {
	        }

	        @Override
	        protected String doInBackground(String... urls) {
	            String result = "";
				for (String url : urls)
				{
				     try
				     {
				            DefaultHttpClient httpClient = new DefaultHttpClient();
				
							HttpGet httpGet = new HttpGet(url);
							
			                // Get the response
			                HttpResponse httpResponse = httpClient.execute(httpGet);
			
			                // Get hold of the response entity
                            InputStream is = httpResponse.getEntity().getContent();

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
	    }

	/** The banner timer's thread ends with the screen. */
	@Override
	protected void onDestroy() {
		// timer is null when banners were turned off in onCreate.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
}
