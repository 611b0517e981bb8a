/*
 * Shows the written summary of one finished game: teams, date and end time, stadium and city, and
 * the closing comment, all taken from the JuegoBean passed as JSON under "detalle". Nothing is
 * downloaded; the screen is filled once in onCreate.
 */
package com.obvotix.lvbp.juego.finalizado;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.obvotix.lvbp.R;
import com.obvotix.lvbp.juego.JuegoBean;

public class ResumenActivity extends Activity {

	private JuegoBean mJuegoBean;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.juego_resumen);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String jsonString = extras.getString("detalle");
			this.mJuegoBean = JuegoBean.fromJSON(jsonString);
		}
		
		TextView txtEquipos = (TextView) findViewById(R.id.txtEquipos);
		TextView txtFechaHora = (TextView) findViewById(R.id.txtFechaHora);
		TextView txtStadiumCiudad = (TextView) findViewById(R.id.txtStadiumCiudad);

		TextView txtComentario = (TextView) findViewById(R.id.txtComentario);
		
		txtEquipos.setText(this.mJuegoBean.getNbVisitante() + " vs " + this.mJuegoBean.getNbHomeClub());
		txtFechaHora.setText(this.mJuegoBean.getFecha() + " " + this.mJuegoBean.getHoraFinal());
		txtStadiumCiudad.setText(this.mJuegoBean.getStadium() + ", " + this.mJuegoBean.getCiudad());
		
		// Each run of four spaces becomes a blank line, e.g. "A    B" shows as A, an empty line,
		// then B.
		String comentario = this.mJuegoBean.getComentarioFinal().replaceAll("    ", "\n\n");
		
		txtComentario.setText(comentario);

		// Lets a long comment scroll within its view.
		txtComentario.setMovementMethod(ScrollingMovementMethod.getInstance());
	}
	
	
}
