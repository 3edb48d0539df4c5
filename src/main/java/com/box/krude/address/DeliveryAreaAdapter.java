/*
 * Binds delivery areas to a spinner-style list, showing each area's name in the delivery_area_list
 * layout in both the closed view and the dropdown.
 */
package com.box.krude.address;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.box.krude.R;

import java.util.ArrayList;

public class DeliveryAreaAdapter extends ArrayAdapter<DeliveryAreaList> {

    public DeliveryAreaAdapter(Context context, ArrayList<DeliveryAreaList> areaList) {
        // The base class never inflates resource id 0, because both view methods are overridden.
        super(context, 0, areaList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return initView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return initView(position, convertView, parent);
    }

    private View initView(int position, View convertView, ViewGroup parent) {

        // Reuses a recycled row when one is given and inflates a new one only otherwise.
        if(convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.delivery_area_list, parent, false);
        }

        TextView area = convertView.findViewById(R.id.area);
        area.setText(getItem(position).getArea_name());

        return convertView;
    }

}
