/*
 * Lists cloud devices with their MAC, name and an online or offline icon. The caller pushes a new
 * list through RefreshList, and getView binds each DeviceModel by position, picking the icon from
 * the status field.
 */
package com.aldeza.camera.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldeza.camera.R;
import com.aldeza.camera.model.DeviceModel;

import java.util.ArrayList;

public class DeviceListAdapter extends BaseAdapter {

    private final Activity mActivity;
    private ViewHolder mViewHolder = null;
    /**
     * Starts empty, so getCount returns 0 until RefreshList supplies data.
     */
    private ArrayList<DeviceModel> deviceList = new ArrayList<>();

    public DeviceListAdapter(Activity mActivity) {
        this.mActivity = mActivity;
    }

    /**
     * Only swaps the reference. The caller must then call notifyDataSetChanged for the ListView to
     * redraw, and later changes to the passed list are shared with this adapter.
     */
    public void RefreshList(ArrayList<DeviceModel> deviceList) {
        this.deviceList = deviceList;
    }

    @Override
    public int getCount() {
        // A list size is never negative, so this always equals deviceList.size().
        return deviceList.size() > 0 ? deviceList.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the DeviceModel, so callers needing the model must read
        // it from their own list.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // Row views are inflated once and their child views cached in the tag, so scrolling reuses
        // them without repeated findViewById calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.device_list_row, viewGroup, false);
            mViewHolder = new ViewHolder();

            mViewHolder.deviceName = (TextView) convertView.findViewById(R.id.deviceName);
            mViewHolder.deviceMac = (TextView) convertView.findViewById(R.id.deviceMac);
            mViewHolder.uloStatusIcon = (ImageView) convertView.findViewById(R.id.uloStatusIcon);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        DeviceModel deviceModel = deviceList.get(i);
        mViewHolder.deviceMac.setText(deviceModel.getDevice_mac());
        if (deviceModel.getDevice_name().equals("")) {
            mViewHolder.deviceName.setText(deviceModel.getDevice_name());
        } else {
            mViewHolder.deviceName.setText(deviceModel.getDevice_name());
        }
        // Only a status of exactly 1 counts as online; every other value, including 0 or
        // unexpected codes, shows the offline icon.
        if (deviceModel.getDevice_status() == 1) {
            mViewHolder.uloStatusIcon.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_online_device));
        } else {
            mViewHolder.uloStatusIcon.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_ofline_device));
        }

        return convertView;

    }

    class ViewHolder {
        TextView deviceMac, deviceName;
        ImageView uloStatusIcon;
    }
}
