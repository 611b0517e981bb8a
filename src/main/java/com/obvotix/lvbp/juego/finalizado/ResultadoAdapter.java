/*
 * Feeds the gallery in ResultadoActivity one view per inning row, showing the inning number and
 * the visitor and home runs. Views are inflated once and reused through a ViewHolder kept in the
 * view tag, so findViewById runs only for new views.
 */
package com.obvotix.lvbp.juego.finalizado;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvotix.lvbp.R;
import com.obvotix.lvbp.juego.IningBean;

import java.util.ArrayList;

public class ResultadoAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Static, so all adapter instances share one list and each new adapter replaces the list the
	 * others read.
	 */
	private static ArrayList<IningBean> mModel;

	private LayoutInflater mInflater;

	public ResultadoAdapter(Context context, ArrayList<IningBean> model) {
		mContext = context;
		mModel = model;

		mInflater = LayoutInflater.from(mContext);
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
		// The position doubles as the id, since rows carry no id of their own.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null) {
			// New views get a holder stored in their tag; recycled views read it back below.
			convertView = mInflater.inflate(R.layout.ining, null);
			
			holder = new ViewHolder();
			holder.txtIning = (TextView) convertView.findViewById(R.id.txtIning);		
			holder.txtCarrVis = (TextView) convertView.findViewById(R.id.txtCarrVis);
			holder.txtCarrLoc = (TextView) convertView.findViewById(R.id.txtCarrLoc);
			
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		
		// Row 0, the totals row in the activity's model, is drawn as a cell like any other.
		IningBean bean = mModel.get(position);
		
		holder.txtIning.setText(bean.getNro_ining());
		holder.txtCarrVis.setText(bean.getCa_vis());
		holder.txtCarrLoc.setText(bean.getCa_hc());
		
		return convertView;
	}
	
	
	static class ViewHolder {
		TextView txtIning, txtCarrVis, txtCarrLoc;
	}

}
