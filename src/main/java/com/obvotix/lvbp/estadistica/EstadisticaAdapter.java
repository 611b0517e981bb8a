/*
 * Binds a list of EstadisticaBean rows to an Android list. Each row shows a player name and seven
 * values taken by index from the bean's dimension array. A view holder lets recycled row views
 * skip the findViewById lookups. The list passed to the constructor is kept by reference, so
 * getCount and getView always read its current contents.
 */
package com.obvotix.lvbp.estadistica;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvotix.lvbp.R;
import com.obvotix.lvbp.core.model.EstadisticaBean;

import java.util.ArrayList;

public class EstadisticaAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<EstadisticaBean> mModel;

	public EstadisticaAdapter(Context mContext, ArrayList<EstadisticaBean> model) {
		this.mContext = mContext;
		mModel = model;
		mInflater = LayoutInflater.from(this.mContext);
	}

	/**
	 * Caches the eight TextViews of one estadistica_row, so a recycled row is rebound without
	 * searching its view tree again.
	 */
	static class ViewHolder {			
		TextView txtNombreJugador;		
		TextView txtDim1;
		TextView txtDim2;
		TextView txtDim3;
		TextView txtDim4;
		TextView txtDim5;
		TextView txtDim6;
		TextView txtDim7;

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
		// The id is simply the position, so it does not follow an item if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no row to reuse, so a new one is inflated and its
		// holder stored as the tag; the else branch reads that tag back.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.estadistica_row, null);
			holder = new ViewHolder();
			holder.txtNombreJugador = (TextView) convertView
					.findViewById(R.id.txtNombreJugador);

			holder.txtDim1 = (TextView) convertView.findViewById(R.id.txtDim1);

			holder.txtDim2 = (TextView) convertView.findViewById(R.id.txtDim2);

			holder.txtDim3 = (TextView) convertView.findViewById(R.id.txtDim3);

			holder.txtDim4 = (TextView) convertView.findViewById(R.id.txtDim4);

			holder.txtDim5 = (TextView) convertView.findViewById(R.id.txtDim5);

			holder.txtDim6 = (TextView) convertView.findViewById(R.id.txtDim6);

			holder.txtDim7 = (TextView) convertView.findViewById(R.id.txtDim7);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		EstadisticaBean bean = mModel.get(position);
		// The array must hold at least seven entries: indexes 0 to 6 fill txtDim1 to txtDim7 in
		// order, and a shorter array throws ArrayIndexOutOfBoundsException.
		String[] dimensionArray = bean.getDimensionArray();
		holder.txtNombreJugador
				.setText(bean.getNombreJugador());

		holder.txtDim1.setText(dimensionArray[0]);
		holder.txtDim2.setText(dimensionArray[1]);
		holder.txtDim3.setText(dimensionArray[2]);
		holder.txtDim4.setText(dimensionArray[3]);
		holder.txtDim5.setText(dimensionArray[4]);
		holder.txtDim6.setText(dimensionArray[5]);
		holder.txtDim7.setText(dimensionArray[6]);		
	
		/*********************************************************************************
		 * Pongo color verde claro a cada dos elemntos (para simular una I en la tabla)
		 *********************************************************************************/
		
		
		convertView.setBackgroundColor((position%2==1?Color.rgb(180, 228, 180):Color.WHITE));
		
		/*********************************************************************************
		 * Fin de color de elemntos simulando una I
		 *********************************************************************************/
		
		return convertView;
	}
}
