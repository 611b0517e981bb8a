/*
 * Binds a list of PosicionEquipoBean standings to posicion_row rows, one team per row showing its
 * logo, name and four stat columns. Each time a row is bound, its logo is read from CoreDAO by
 * team id, and rows alternate white and light green by position.
 */
package com.obvotix.lvbp.posicion;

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

public class PosicionEquipoAdapter extends BaseAdapter {
	/**
	 * Used as given and never copied; it must be non-null because getCount reads its size.
	 */
	private ArrayList<PosicionEquipoBean> mModel;	
	private LayoutInflater mInflater;
	private Context mContext;
	private CoreDAO mDAO;
	
	public PosicionEquipoAdapter(Context aContext,ArrayList<PosicionEquipoBean> m) {
		this.mContext = aContext;
		this.mModel = m;
		this.mInflater = LayoutInflater.from(this.mContext);
		DBHelper aDbHelper=new DBHelper(this.mContext);
		this.mDAO=new CoreDAO(aDbHelper);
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
		// The position doubles as the row id; the team id is not used here.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Child views are inflated and looked up only for new rows; recycled rows reuse the
		// ViewHolder stored in their tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.posicion_row, null);
			
			holder = new ViewHolder();
			holder.imgLogo=(ImageView)convertView.findViewById(R.id.imgLogo);			
			holder.txtEquipo = (TextView) convertView.findViewById(R.id.txtEquipo);
			holder.txtJJ = (TextView) convertView.findViewById(R.id.txtJJ);
			holder.txtJG = (TextView) convertView.findViewById(R.id.txtJG);
			holder.txtJP = (TextView) convertView.findViewById(R.id.txtJP);
			holder.txtDif = (TextView) convertView.findViewById(R.id.txtDif);			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		PosicionEquipoBean bean=mModel.get(position);
			
		// Does a database read and a bitmap decode on every bind. A missing or empty logo clears
		// the image, so a recycled row never keeps the previous team's logo.
		byte[] logoArray=mDAO.getLogoEquipo(bean.getId());
		if(logoArray!=null && logoArray.length > 0)
			holder.imgLogo.setImageBitmap(BitmapFactory.decodeByteArray(logoArray, 0, logoArray.length));
		else
			holder.imgLogo.setImageDrawable(null);
		
		holder.txtEquipo.setText(bean.getNombre());		
		// The stats are Strings, so they are shown as text; passing an int to setText would be
		// read as a resource id.
		holder.txtJJ.setText(bean.getJJ());
		holder.txtJG.setText(bean.getJG());
		holder.txtJP.setText(bean.getJP());
		holder.txtDif.setText(bean.getDif());

		// Rows 1, 3, 5 and so on are green and the rest white; both branches set a color, so a
		// recycled row never keeps the wrong one.
		if(position % 2 == 1){
			//Sets odd rows to green
			convertView.setBackgroundColor(Color.rgb(180, 228, 180));
		}else{
			convertView.setBackgroundColor(Color.WHITE);
		}
							
		return convertView;
	}

	static class ViewHolder {
		ImageView imgLogo;		
		TextView txtEquipo;
		TextView txtJJ;
		TextView txtJG;
		TextView txtJP;
		TextView txtDif;
	}
	
}
