/*
 * Shows the fragment_empty_cart layout with no logic of its own; CartFragment navigates here when
 * the cart reply has no rows.
 */
package com.box.krude.cart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.box.krude.R;

public class EmptyCartFragment extends Fragment {

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View root = inflater.inflate(R.layout.fragment_empty_cart, container, false);

        return root;
    }
}
