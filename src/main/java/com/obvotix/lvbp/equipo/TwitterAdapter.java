/*
 * Supplies a list view with one row per TwitterBean, showing its date text and message. The list
 * is kept by reference, so count, item and row lookups see its current contents. getView reuses
 * recycled rows through a ViewHolder stored as each view's tag, so the child views are looked up
 * only when a row is first inflated.
 */
package com.obvotix.lvbp.equipo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvotix.lvbp.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class TwitterAdapter extends BaseAdapter{
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<TwitterBean> mModel;
    private SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
    private SimpleDateFormat formatofecha = new SimpleDateFormat("yyyy-MM-dd");

    public TwitterAdapter(Context context, ArrayList<TwitterBean> cursor) {
        mContext = context;
        mModel = cursor;
        mInflater = LayoutInflater.from(mContext);
    }

    public int getCount() {
        return mModel.size();
    }

    public Object getItem(int position) {
        return mModel.get(position);
    }

    public long getItemId(int position) {
        // The id is just the position, so an item's id changes if the list is reordered.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A null convertView means no recycled row exists, so a new one is inflated and given its
        // holder once here.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.twitterrow,null);
            holder = new ViewHolder();
            holder.txtFecha = (TextView) convertView.findViewById(R.id.txtFecha);
            holder.txtMensaje = (TextView) convertView.findViewById(R.id.txtMensaje);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
    
        TwitterBean bean = mModel.get(position);
        holder.txtFecha.setText(bean.getmFecha());
        holder.txtMensaje.setText(bean.getmMsg());

        convertView.setScrollContainer(true);
        
        return convertView;
    }

    static class ViewHolder {
        TextView txtFecha;
        TextView txtMensaje;
        
    }
}
