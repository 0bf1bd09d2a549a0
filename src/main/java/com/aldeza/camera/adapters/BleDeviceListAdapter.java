/*
 * Lists the cameras a Bluetooth scan found, a name and a MAC address a row, as DeviceAdapter does.
 */
package com.aldeza.camera.adapters;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aldeza.camera.R;

import java.util.ArrayList;
import java.util.List;

public class BleDeviceListAdapter extends BaseAdapter {

    private final Activity mActivity;
    /**
     * Starts empty, so getCount is 0 until the first RefreshList.
     */
    private List<BluetoothDevice> mDevices = new ArrayList<>();

    public BleDeviceListAdapter(Activity activity) {
        mActivity = activity;
    }

    /**
     * Keeps the caller's list object itself rather than a copy, so the rows are whatever that list
     * holds when the list view next asks; devices must not be null, since getCount calls size() on
     * it.
     */
    public void RefreshList(List<BluetoothDevice> devices) {
        mDevices = devices;
    }

    @Override
    public int getCount() {
        return mDevices.size();
    }

    @Override
    public Object getItem(int position) {
        return mDevices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids move with the rows whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Inflates a row only when the list view has no recycled one to hand back.
        if (view == null) {
            view = LayoutInflater.from(mActivity).inflate(R.layout.device_item, parent, false);
        }
        // The "" + concatenation turns a null name into the text "null" instead of throwing.
        BluetoothDevice device = mDevices.get(position);
        ((TextView) view.findViewById(R.id.connection_name)).setText("" + device.getName());
        ((TextView) view.findViewById(R.id.mac_address)).setText("" + device.getAddress());
        return view;
    }
}
