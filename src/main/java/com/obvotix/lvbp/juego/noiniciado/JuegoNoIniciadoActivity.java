/*
 * Shows the details of a game that has not started and lets the user add it to their calendar. The
 * game arrives as JSON under the "detalle" intent extra and is parsed into a JuegoBean. Its
 * status, date and time, stadium and team names go into text views. Team logos are read from the
 * local database by team id. Pressing the schedule button turns the game's date and start time
 * into a two-hour calendar event and hands it to the device's calendar editor, showing an alert if
 * that fails.
 */
package com.obvotix.lvbp.juego.noiniciado;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvotix.lvbp.R;
import com.obvotix.lvbp.juego.JuegoBean;
import com.obvotix.lvbp.utils.db.CoreDAO;
import com.obvotix.lvbp.utils.db.DBHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class JuegoNoIniciadoActivity extends Activity
{

    private Context mContext;

    private DBHelper mdbHelper;

    private CoreDAO mDAO;

    private JuegoBean mJuegoBean;
    
    /**
     * Fecha and horaInicio joined by a space must match this pattern, a four-digit year and a
     * 24-hour time, or the parse in the click handler throws.
     */
    private SimpleDateFormat hora = new SimpleDateFormat("dd-MM-yyyy HH:mm");

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.juego_no_iniciado);

        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            String jsonString = extras.getString("detalle");
            System.out.println(jsonString);

            mJuegoBean = JuegoBean.fromJSON(jsonString);
        }

        mContext = this.getApplicationContext();
        mdbHelper = new DBHelper(mContext);
        mDAO = new CoreDAO(mdbHelper);

        ImageView imgLogoVisitante = (ImageView) this.findViewById(R.id.imgLogoVisitante);
        ImageView imgLogoLocal = (ImageView) this.findViewById(R.id.imgLogoLocal);

        TextView txtEstatus = (TextView) this.findViewById(R.id.txtEstatus);
        TextView txtFechaHora = (TextView) this.findViewById(R.id.txtFechaHora);
        TextView txtStadium = (TextView) this.findViewById(R.id.txtStadium);
        TextView txtVisitante = (TextView) this.findViewById(R.id.txtVisitante);
        TextView txtLocal = (TextView) this.findViewById(R.id.txtLocal);

        txtEstatus.setText(mJuegoBean.getStatus());
        txtFechaHora.setText(mJuegoBean.getFecha() + " " + mJuegoBean.getHoraInicio());
        txtStadium.setText(mJuegoBean.getStadium());
        // Logos are stored as encoded image bytes keyed by team id. When the lookup returns null
        // or an empty array, the image view keeps whatever the layout gives it.
        byte[] logoArray = mDAO.getLogoEquipo(mJuegoBean.getIdVisitante());
        if (logoArray != null && logoArray.length > 0)
        {
            imgLogoVisitante.setImageBitmap(BitmapFactory.decodeByteArray(logoArray, 0, logoArray.length));

        }
        txtVisitante.setText(mJuegoBean.getNbVisitante());
        logoArray = mDAO.getLogoEquipo(mJuegoBean.getIdHomeClub());
        if (logoArray != null && logoArray.length > 0)
        {
            imgLogoLocal.setImageBitmap(BitmapFactory.decodeByteArray(logoArray, 0, logoArray.length));

        }
        txtLocal.setText(mJuegoBean.getNbHomeClub());

        Button btnAgendar = (Button) this.findViewById(R.id.btnAgendar);

        btnAgendar.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
            	
            	try{	
            		Date fechaHora = new Date();
            		// A string that doesn't fit the pattern raises ParseException here, so nothing
            		// is launched and the user sees the alert instead.
            		fechaHora = hora.parse(mJuegoBean.getFecha()+" "+mJuegoBean.getHoraInicio());
            		
            		// fecha y hora de inicio
            		long startTime = fechaHora.getTime();

            		// sumamos 2 horas
            		Calendar cal = Calendar.getInstance();
            		cal.setTime(fechaHora);
            		// The end time is a fixed two hours after the start. For example, 19:00 gives
            		// 21:00, and 23:30 rolls over to 01:30 on the next day.
            		cal.add(Calendar.HOUR, 2);
            		Date currentTime = cal.getTime();
            		
            		// fecha y hora final
            		long endTime = currentTime.getTime();
        			
        			// An edit action with the calendar event item type opens a prefilled event
        			// editor. The time extras are epoch milliseconds.
        			Intent i = new Intent(Intent.ACTION_EDIT);

        			i.setType("vnd.android.cursor.item/event");

        			i.putExtra("beginTime",startTime);

        			i.putExtra("endTime",endTime);    			

        			i.putExtra("hasAlarm", 1);

        			i.putExtra("title",mJuegoBean.getNbVisitante()+" vs "+mJuegoBean.getNbHomeClub());
        			
        			i.putExtra("eventLocation",mJuegoBean.getStadium());

        			startActivity(i);    	
            	
            	}catch(Exception e){
            		// This also covers ActivityNotFoundException, which startActivity throws when
            		// no installed app handles the calendar intent.
            		showAlertDialog("No se puedo ejecutar su requerimiento por problemas de configuracion de su calendario.");
            	}
            	
            }

        });

    }

private void showAlertDialog(String message){
        
        // The dialog is built on the activity rather than the stored application context, because
        // a dialog needs an activity window to attach to. The positive button only dismisses it.
        AlertDialog dlg = new AlertDialog.Builder(this).create();
    dlg.setMessage(message);
    dlg.setButton(AlertDialog.BUTTON_POSITIVE, "Aceptar", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // nothing
        }
    });
    dlg.show();
    
    }

}
