/*
 * Turns a list of LideratoBean into leader-board rows of the liderato_row layout, each showing
 * position, player, team and value. getView inflates a row only when the list view offers none to
 * recycle, and caches its four TextViews in a ViewHolder tag. Filling the row then touches no view
 * lookups. getCount, getItem and getItemId all read the same shared list, so the row count and
 * contents follow whatever that list holds.
 */
package com.obvotix.lvbp.liderato;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvotix.lvbp.R;

import java.util.ArrayList;

public class LideratoAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private ArrayList<LideratoBean> mModel;

    public LideratoAdapter(Context context, ArrayList<LideratoBean> model) {
        // Holds the caller's list itself, not a copy, so rows reflect its current contents.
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
        // The position doubles as the id, so an id names a row slot rather than a particular bean.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.liderato_row, null);
            holder = new ViewHolder();
            holder.txtPos = (TextView) convertView.findViewById(R.id.txtPos);
            holder.txtNombreJugador = (TextView) convertView.findViewById(R.id.txtNombreJugador);
            holder.txtNombreEquipo = (TextView) convertView.findViewById(R.id.txtNombreEquipo);
            holder.txtCantidad = (TextView) convertView.findViewById(R.id.txtCantidad);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The bean is read once and its four values are copied into the cached views; every field
        // is set on each call so a recycled row never keeps an earlier row's text.
        LideratoBean bean = mModel.get(position);
        holder.txtPos.setText(bean.getPos());
        holder.txtNombreJugador.setText(bean.getNombreJugador());
        holder.txtNombreEquipo.setText(bean.getNombreEquipo());
        // The value is shown in the view named txtCantidad.
        holder.txtCantidad.setText(bean.getValor());

        return convertView;
    }

    /**
     * Static, so a holder keeps no reference to the adapter; it lives as the row view's tag.
     */
    static class ViewHolder {
        TextView txtPos;
        TextView txtNombreJugador;
        TextView txtNombreEquipo;
        TextView txtCantidad;
    }
}
