/*
 * Shows discovered Bluetooth devices as rows with a name and a MAC address. It binds each row
 * straight from the caller's list, so changes to that list appear after the next
 * notifyDataSetChanged.
 */
package com.aldeza.camera.adapters;

import android.bluetooth.BluetoothDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.aldeza.camera.R;
import com.aldeza.camera.fonts.TextViewFontBold;
import com.aldeza.camera.fonts.TextViewFontLight;
import com.aldeza.camera.interfaces.IBluetoothView;

import java.util.List;

public class DeviceAdapter extends BaseAdapter {

    private List<BluetoothDevice> list;
    private IBluetoothView iBluetoothView;
    private MyViewHolder viewHolder = null;

    public DeviceAdapter(IBluetoothView iBluetoothView, List<BluetoothDevice> list) {
        this.iBluetoothView = iBluetoothView;
        this.list = list;
        // Fires at construction, before any view observes the adapter.
        this.notifyDataSetChanged();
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
        // A holder is allocated on every call, but recycled rows discard it in favour of the one
        // in the view's tag.
        viewHolder = new MyViewHolder();
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_item, parent, false);
            viewHolder.deviceName = (TextViewFontBold) view.findViewById(R.id.connection_name);
            viewHolder.address = (TextViewFontLight) view.findViewById(R.id.mac_address);
            view.setTag(viewHolder);
        } else {
            viewHolder = (MyViewHolder) view.getTag();
        }
        BluetoothDevice data = list.get(position);
        // Concatenating with "" turns a null name or address into the text "null" rather than
        // failing in setText.
        viewHolder.deviceName.setText("" + data.getName());
        viewHolder.address.setText("" + data.getAddress());

        return view;
    }

    public class MyViewHolder {
        private TextViewFontBold deviceName;
        private TextViewFontLight address;
    }
}
