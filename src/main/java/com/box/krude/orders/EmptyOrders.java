/*
 * A fragment whose view is only the fragment_empty_orders layout, inflated unattached so the
 * fragment manager can add it.
 */
package com.box.krude.orders;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.box.krude.R;

public class EmptyOrders extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_empty_orders, container, false);
    }

}
