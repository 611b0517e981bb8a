/*
 * Feeds a list view with one row per AyudaBean, showing only the bean's titulo in the ayuda_row
 * layout. Each row is inflated once and then reused: its TextView is found when the row is first
 * built and kept in a ViewHolder stored as the view's tag. Later calls for a recycled row skip the
 * lookup.
 */
package com.obvotix.lvbp.ayuda;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvotix.lvbp.R;

import java.util.ArrayList;

public class AyudaAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private ArrayList<AyudaBean> mModel;

    public AyudaAdapter(Context context, ArrayList<AyudaBean> model) {
        // The caller's list is kept by reference, not copied, so getCount and getView always read
        // its current contents.
        mModel = model;
        mInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return mModel.size();
    }

    public Object getItem(int position) {
        return mModel.get(position);
    }

    public long getItemId(int position) {
        // The id is just the position, so ids are stable only while the list order does not
        // change.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.ayuda_row, null);
            holder = new ViewHolder();
            holder.txtAyuda = (TextView) convertView.findViewById(R.id.txtAyuda);
            convertView.setTag(holder);
        } else {
            // A recycled row always carries the holder set at 43, because every row this adapter
            // hands out is built in the branch above.
            holder = (ViewHolder) convertView.getTag();
        }

        holder.txtAyuda.setText(mModel.get(position).getTitulo());

        return convertView;
    }

    static class ViewHolder {
        TextView txtAyuda;
    }
}
