/*
 * Shows each NotaBean of a list as a row of the nota_row layout with its titulo and fuente. Rows
 * are built once and recycled: the two TextViews are looked up when a row is inflated and kept in
 * a ViewHolder set as its tag. Recycled rows then only get new text. Count, item and id all come
 * from the same list passed in.
 */
package com.obvotix.lvbp.nota;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvotix.lvbp.R;

import java.util.ArrayList;

public class NotaAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private ArrayList<NotaBean> mModel;

    public NotaAdapter(Context context, ArrayList<NotaBean> model) {
        // Keeps the caller's list by reference, so later changes to it show on the next redraw.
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
        // The row's position is returned as its id.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.nota_row, null);
            holder = new ViewHolder();
            holder.txtTitulo = (TextView) convertView.findViewById(R.id.txtTitulo);
            holder.txtFuente = (TextView) convertView.findViewById(R.id.txtFuente);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both texts are rewritten on every call, so a reused row never shows the previous note's
        // source.
        NotaBean bean = mModel.get(position);
        holder.txtTitulo.setText(bean.getTitulo());
        holder.txtFuente.setText(bean.getFuente());

        return convertView;
    }

    /**
     * Holder for one row's two TextViews, attached to the row through setTag.
     */
    static class ViewHolder {
        TextView txtTitulo;
        TextView txtFuente;
    }
}
