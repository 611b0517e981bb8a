/*
 * Shows a player's biography screen. onCreate parses the player from the intent extra "jugador"
 * and the detail list from the "detalle" preference, binds every view, and then calls showDetalle.
 * showDetalle loads the photo file "FotoJugador.jpg" from the external storage root if it exists,
 * fills the labelled text fields from the player bean, and shows the first detail's biography as
 * the summary. The order matters, because showDetalle needs both the views and mJugadorBean to be
 * set.
 */
package com.obvotix.lvbp.equipo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.method.ScrollingMovementMethod;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvotix.lvbp.R;
import com.obvotix.lvbp.core.Constants;
import com.obvotix.lvbp.core.model.JugadorBean;
import com.obvotix.lvbp.core.model.JugadorDetalleBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class BiografiaActivity extends Activity {
	
	private ImageView ivwFoto;
	private TextView txtNombre;
	private TextView txtNumero;
	private TextView txtPosicion;
	private TextView txtPeso;
	private TextView txtAltura;
	private TextView txtbatea;
	private TextView txtLanza;
	private TextView txtEdad;
	private TextView txtOrigen;
	private TextView txtResumen;
	/**
	 * Null when the stored detail list is absent, empty or unparsable. showDetalle tests for null
	 * to decide whether to fill the summary.
	 */
	private ArrayList<JugadorDetalleBean> mJugadorDetalleList;
	private JugadorBean mJugadorBean;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		String jsonString = "";
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.biografia);
		
	    Bundle extras = getIntent().getExtras();
	    // The screen expects to be started with extras, because showDetalle reads mJugadorBean
	    // without a null check.
	    if(extras !=null)
	    {
	    	jsonString = extras.getString("jugador");
	    	mJugadorBean = JugadorBean.fromJSON(jsonString);

	        // Reads the "detalle" entry of the app's preferences. It defaults to an empty string
	        // when absent.
	        SharedPreferences prefs = this.getSharedPreferences(Constants.PREFS_LBPV, Context.MODE_PRIVATE);
	        jsonString = prefs.getString("detalle", "");
	        mJugadorDetalleList = (ArrayList<JugadorDetalleBean>) JugadorDetalleBean.fromJSONList(jsonString);   	
	        // An empty list, whether from a missing key or a parse failure, is turned into null so
	        // showDetalle needs only one check.
	        if (mJugadorDetalleList.size() == 0)
	        	mJugadorDetalleList = null;

	    }

		ivwFoto = (ImageView)findViewById(R.id.ImageView01);
		
		txtNombre = (TextView)findViewById(R.id.txtNombre);
		txtNumero = (TextView)findViewById(R.id.txtNumero);
		txtPosicion = (TextView)findViewById(R.id.txtPosicion);
		txtPeso = (TextView)findViewById(R.id.txtPeso);
		txtAltura = (TextView)findViewById(R.id.txtAltura);
		txtbatea = (TextView)findViewById(R.id.txtbatea);
		txtLanza = (TextView)findViewById(R.id.txtLanza);
		txtEdad = (TextView)findViewById(R.id.txtEdad);
		txtOrigen = (TextView)findViewById(R.id.txtOrigen);
		txtResumen = (TextView)findViewById(R.id.txtResumen);
		
		// Lets long text scroll inside the TextView instead of being cut off.
		txtResumen.setMovementMethod(ScrollingMovementMethod.getInstance());
		txtNombre.setMovementMethod(ScrollingMovementMethod.getInstance());
		
		// Runs last, after every findViewById, because it writes into those views.
		showDetalle();
	}
	
	private void showDetalle()
	{
		try {
		    String root = Environment.getExternalStorageDirectory().toString();
		    File imagesFolder = new File(root, "FotoJugador.jpg");
		    // If the file is absent, the ImageView keeps whatever the layout gave it. An
		    // IOException is only printed, and the text fields are still filled.
		    if(imagesFolder.exists())
		    {
			InputStream is = new FileInputStream(imagesFolder);
			ivwFoto.setImageBitmap(BitmapFactory.decodeStream(is));
			is.close();
		    }
		} catch (IOException e) {

		    e.printStackTrace();
		}
		
		txtNombre.setText(mJugadorBean.getJugador());
		txtNumero.setText("Nro.: " + mJugadorBean.getNumero());
		txtPosicion.setText("Posicion: " + mJugadorBean.getPos());
		txtPeso.setText("Peso: " + mJugadorBean.getPeso());
		txtAltura.setText("Altura: " + mJugadorBean.getAlto());
		txtbatea.setText("Batea: " + mJugadorBean.getBatea());
		txtLanza.setText("Lanza: " + mJugadorBean.getLanza());
		txtEdad.setText("Edad: " + mJugadorBean.getEdad());
		txtOrigen.setText("Origen: " + mJugadorBean.getCiudad() + " " + mJugadorBean.getPais());
		
		if (mJugadorDetalleList != null)
		{
			// Only the first detail entry is used.
			JugadorDetalleBean jdb = mJugadorDetalleList.get(0);
			// Each run of four spaces becomes a blank line, so "A    B" displays as two
			// paragraphs, "A" and "B".
			String resumen = jdb.getBiografia().replaceAll("    ", "\n\n");
			txtResumen.setText(resumen);
		}
	}
	
}
