/*
 * Shows one text message, taken from the "AddressResult" argument, as the fragment's whole view.
 */
package com.selnelia.postalcode;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class AddressFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Defaults to an empty string, so a fragment created without that argument shows a blank
        // view instead of failing.
        String message = "";

        if (args != null && args.containsKey("AddressResult")) {
            message = args.getString("AddressResult");
        }

        TextView textView = new TextView(container.getContext());
        textView.setTextSize(16);
        textView.setText(message);

        return textView;
    }
}
