/*
 * Binds JuegoBean games to list rows that show both clubs' logos, names and runs, a status line, a
 * base-runner diamond and a date. Logos are not kept in the bean: on every bind, getView asks the
 * CoreDAO built in the constructor for each club's logo bytes and decodes them. Rows are recycled
 * through a holder, so each conditional in getView sets its view in every case; otherwise a reused
 * row would keep the previous game's data. The date-search flag from the constructor only changes
 * how finished games show their date.
 */
package com.obvotix.lvbp.juego;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvotix.lvbp.R;
import com.obvotix.lvbp.utils.db.CoreDAO;
import com.obvotix.lvbp.utils.db.DBHelper;

import java.util.ArrayList;

public class JuegoAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<JuegoBean> mModel;
	private CoreDAO mDAO;
	/**
	 * When true, finished games show no date in the row; see the end of getView.
	 */
	private boolean mBusquedaPorFechaFlag;

	public JuegoAdapter(Context mContext, ArrayList<JuegoBean> model, boolean busquedaPorFecha) {
		this.mContext = mContext;
		mModel = model;
		mInflater = LayoutInflater.from(this.mContext);
		// The adapter builds its own DBHelper and DAO from the context and uses them only for the
		// logo lookups in getView.
		DBHelper dbHelper = new DBHelper(this.mContext);
		mDAO = new CoreDAO(dbHelper);
		mBusquedaPorFechaFlag=busquedaPorFecha;
	}

	/**
	 * Caches the row's views, looked up once when the row is inflated and read back from the
	 * view's tag after that.
	 */
	static class ViewHolder {
	
		ImageView imgLogoVis;
		ImageView imgLogoLoc;
		TextView txtVis;
		TextView txtVS;
		TextView txtLoc;
		TextView txtCarrVis;
		TextView txtcarrLoc;
		TextView txtInfo;
		TextView txtresumen;
		ImageView imgDiam;
		TextView txtFecha;
	}

	@Override
	public int getCount() {
		 return mModel.size();
	}

	@Override
	public Object getItem(int position) {
		 return mModel.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.juego_row, null);
			holder = new ViewHolder();


			holder.imgLogoVis = (ImageView) convertView
					.findViewById(R.id.imgLogoVis);

			holder.imgLogoLoc = (ImageView) convertView
					.findViewById(R.id.imgLogoLoc);

			holder.txtVis = (TextView) convertView.findViewById(R.id.txtVis);

			holder.txtLoc = (TextView) convertView.findViewById(R.id.txtLoc);

			holder.txtCarrVis = (TextView) convertView.findViewById(R.id.txtCarrVis);

			holder.txtcarrLoc = (TextView) convertView.findViewById(R.id.txtCarrLoc);

			holder.txtInfo = (TextView) convertView.findViewById(R.id.txtInfo);
			holder.txtresumen = (TextView) convertView.findViewById(R.id.txtResumen);
			holder.imgDiam =  (ImageView) convertView.findViewById(R.id.imgDiam);
			holder.txtFecha = (TextView) convertView.findViewById(R.id.txtFecha);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		JuegoBean bean = mModel.get(position);
		// Two DAO queries run each time a row is bound, one for each club id, on the thread
		// calling getView.
		byte[] logoArray = mDAO.getLogoEquipo(bean.getIdVisitante());
		// A null or empty result clears the ImageView, which may hold another team's logo.
		if (logoArray != null && logoArray.length > 0) {
			holder.imgLogoVis.setImageBitmap(BitmapFactory
					.decodeByteArray(logoArray, 0, logoArray.length));
		} else {
			holder.imgLogoVis.setImageDrawable(null);
		}
		logoArray = mDAO.getLogoEquipo(bean.getIdHomeClub());
		if (logoArray != null && logoArray.length > 0) {
			holder.imgLogoLoc.setImageBitmap(BitmapFactory
					.decodeByteArray(logoArray, 0, logoArray.length));
		} else {
			holder.imgLogoLoc.setImageDrawable(null);
		}
		holder.txtVis.setText(bean.getNbVisitante());
		// A run count of -1 is shown as an empty cell instead of the number.
		if (bean.getCaVisitante()!=-1)
		    holder.txtCarrVis.setText(String.valueOf(bean.getCaVisitante()));
		else
			holder.txtCarrVis.setText("");
		holder.txtLoc.setText(bean.getNbHomeClub());
		if (bean.getCaHomeClub()!=-1)
		    holder.txtcarrLoc.setText(String.valueOf(bean.getCaHomeClub()));
		else
			holder.txtcarrLoc.setText("");
		// getInning must hold an integer, or parseInt throws NumberFormatException. An inning
		// above 9, e.g. 10, appends (Extra) to the info text, and that branch skips the suspended
		// shortening below.
		if (Integer.parseInt(bean.getInning()) > 9) {
			holder.txtInfo.setText(bean.getInfo() + " (Extra)");
		} else {
			String status=bean.getInfo();
			// Info text that begins with the suspended status constant is replaced by the short
			// form Susp.
			if (status.startsWith(JuegoBean.STATUS_JUEGO_SUSPENDIDO))
					status="Susp.";					
            holder.txtInfo.setText(status);
		}
		/****************************************************
		 * Preniendo el diamante corredor dependiendo del status
		 ***************************************************/
		
		if (JuegoBean.STATUS_JUEGO_EN_PROCESO.equalsIgnoreCase(bean.getStatus()))
		{
        // Runners are shown only for games in progress. A base counts as occupied when its string
        // is not blank after trimming, so the three getters must not return null here.
        boolean primera=(bean.getPrimera().trim().length()!=0);
        System.out.println("primera:"+bean.getPrimera().trim().length());
        boolean segunda=(bean.getSegunda().trim().length()!=0);
        System.out.println("Segunda:"+bean.getSegunda().trim().length());
        boolean tercera=(bean.getTercera().trim().length()!=0);
        System.out.println("Tercera:"+bean.getTercera().trim().length());
        			// The eight tests cover each on/off mix of the three bases exactly once and
        			// pick the drawable named for the occupied bases, e.g. first and third
        			// occupied gives d13 and no runners gives d.
        			if (primera==false && segunda==false && tercera==false) 
			           holder.imgDiam.setImageResource(R.drawable.d);
			if (primera==true && segunda==false && tercera==false) 
				  holder.imgDiam.setImageResource(R.drawable.d1);
			if (primera==true && segunda==true && tercera==false) 
				  holder.imgDiam.setImageResource(R.drawable.d12);
			if (primera==true && segunda==false && tercera==true) 
				  holder.imgDiam.setImageResource(R.drawable.d13);
			if (primera==false && segunda==true && tercera==false) 
				  holder.imgDiam.setImageResource(R.drawable.d2);
			if (primera==false && segunda==true && tercera==true) 
				  holder.imgDiam.setImageResource(R.drawable.d23);
			if (primera==false && segunda==false && tercera==true) 
				  holder.imgDiam.setImageResource(R.drawable.d3);
			if (primera==true && segunda==true && tercera==true) 
				  holder.imgDiam.setImageResource(R.drawable.d123);
			
		}
		else
			holder.imgDiam.setImageBitmap(null);
			
		/**********************************
		 * Si el juego no ha iniciado se muestra la fecha
		 */
		if (JuegoBean.STATUS_JUEGO_NO_INICIADO.equalsIgnoreCase(bean.getStatus()))
		{ 
			// Games not yet started show their date as given; the status comparison ignores case.
			holder.txtFecha.setText(bean.getFecha());
		}
		else
		{
			holder.txtFecha.setText("");
		    // Outside a date search, finished games also show the date, indented by nine leading
		    // spaces; every other status keeps the empty text set just above.
		    if (!mBusquedaPorFechaFlag &&JuegoBean.STATUS_JUEGO_FINALIZADO.equalsIgnoreCase(bean.getStatus()))
		    	holder.txtFecha.setText("         "+bean.getFecha());
		}

		/****************************************************
		* Fin de corredor dependiendo del estado.
		***************************************************/
		
		/*********************************************************************************
		 * Pongo color verde claro a cada dos elementos (para simular una I en la tabla)
		 *********************************************************************************/
		
		
		convertView.setBackgroundColor((position%2==1?Color.rgb(180, 228, 180):Color.WHITE));
		
		/*********************************************************************************
		 * Fin de color de elemntos simulando una I
		 *********************************************************************************/

		return convertView;
	}
}
