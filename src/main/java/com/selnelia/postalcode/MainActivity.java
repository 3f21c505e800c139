/*
 * Shows activity_main and, when either button is clicked, starts a new FindAddressTask with that
 * button's query word and the postal code as typed.
 */
package com.selnelia.postalcode;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Each button runs one of the two queries that FindAddressTask handles
        findViewById(R.id.address_button).setOnClickListener(view -> findAddress("Address"));
        findViewById(R.id.map_button).setOnClickListener(view -> findAddress("Map"));
    }

    private void findAddress(String query) {
        EditText postalcode = findViewById(R.id.postalcode);
        // The field is read at click time, so whatever it holds then, an empty string included, is
        // what the task receives.
        new FindAddressTask(this).execute(query, postalcode.getText().toString());
    }
}
