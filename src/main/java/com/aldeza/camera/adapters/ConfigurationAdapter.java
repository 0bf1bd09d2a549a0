/*
 * Fills a list with saved camera configurations, each kept as one comma-separated string. getView
 * splits every entry into a name and an address, then labels the address as remote or local.
 */
package com.aldeza.camera.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.aldeza.camera.R;
import com.aldeza.camera.fonts.TextViewFontLight;

import java.util.List;

public class ConfigurationAdapter extends BaseAdapter {
    private List<String> list;
    private Context context;
    /**
     * Shared field that each getView call overwrites, so it only holds the row being bound at that
     * moment.
     */
    private ConfigViewHolder viewHolder = null;

    public ConfigurationAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A fresh holder is filled for new rows, and for recycled rows it is replaced by the one
        // stored in the view's tag.
        viewHolder = new ConfigViewHolder();
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.config_list_item, parent, false);
            viewHolder.uloIp = (TextViewFontLight) view.findViewById(R.id.uloIP);
            viewHolder.uloName = (TextViewFontLight) view.findViewById(R.id.uloName);
            viewHolder.uloAccess = (TextViewFontLight) view.findViewById(R.id.uloAccess);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ConfigViewHolder) view.getTag();
        }
        String[] array = list.get(position).split(",");
        viewHolder.uloName.setText(array[0].split(":")[1]);
        viewHolder.uloIp.setText(array[1]);
        // Any colon in the address, for example "host:8080", marks the entry as remote. A plain
        // IPv4 address counts as local.
        if(array[1].contains(":")){
            viewHolder.uloAccess.setText(String.format("(%s)", context.getString(R.string.remote_tip)));
        } else {
            viewHolder.uloAccess.setText(String.format("(%s)", context.getString(R.string.local_tip)));
        }
        return view;
    }

    public class ConfigViewHolder {
        TextViewFontLight uloIp, uloName, uloAccess;
    }
}
