/*
 * Shows a preview of a game that has not started, built from the JSON game passed under the
 * "detalle" extra. It fills in the teams, date and start time, stadium with city, and the
 * scrollable opening commentary.
 */
package com.obvotix.lvbp.juego.noiniciado;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.obvotix.lvbp.R;
import com.obvotix.lvbp.juego.JuegoBean;

public class ResenaActivity extends Activity
{

    private JuegoBean mJuegoBean;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.juego_resena);

        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            String jsonString = extras.getString("detalle");
            mJuegoBean = JuegoBean.fromJSON(jsonString);
        }

        TextView txtEquipos = (TextView) this.findViewById(R.id.txtEquipos);
        TextView txtFechaHora = (TextView) this.findViewById(R.id.txtFechaHora);
        TextView txtStadiumCiudad = (TextView) this.findViewById(R.id.txtStadiumCiudad);
        TextView txtComentario = (TextView) this.findViewById(R.id.txtComentario);

        txtEquipos.setText(mJuegoBean.getNbVisitante() + " vs " + mJuegoBean.getNbHomeClub());
        // The game has not started: its start time goes next to the date.
        txtFechaHora.setText(mJuegoBean.getFecha() + " " + mJuegoBean.getHoraInicio());
        txtStadiumCiudad.setText(mJuegoBean.getStadium() + ", " + mJuegoBean.getCiudad());

        String comentario = mJuegoBean.getComentarioInicial();
        // replaceAll takes a regex, but four spaces match literally. Each run of four spaces
        // becomes a blank-line paragraph break, so "a    b" turns into "a", an empty line, then
        // "b".
        comentario = comentario.replaceAll("    ", "\n\n");
        txtComentario.setText(comentario);
        // Without a movement method, a long commentary would be cut off at the TextView's height
        // instead of scrolling inside it.
        txtComentario.setMovementMethod(ScrollingMovementMethod.getInstance());

    }

}
