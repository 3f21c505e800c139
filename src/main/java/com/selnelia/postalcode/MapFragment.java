/*
 * Displays the map image passed in as PNG bytes under "MapResult", decoding them into a bitmap for
 * an ImageView that is the fragment's whole view.
 */
package com.selnelia.postalcode;

import android.app.Fragment;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class MapFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        byte[] byteArray;
        Bundle args = getArguments();

        ImageView imgView = new ImageView(container.getContext());

        // Without the key the ImageView is returned empty; the lookup task sends a text fragment
        // instead when it has no map.
        if (args != null && args.containsKey("MapResult")) {
            byteArray = args.getByteArray("MapResult");
            imgView.setImageBitmap(BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length));
        }

        return imgView;
    }
}
