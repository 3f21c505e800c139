package com.selnelia.postalcode;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start: Robolectric hosts MainActivity, the query's button is clicked for the typed
 * postal code, and what the user would see is printed. No test; it asserts nothing. Run as
 * mvn -q test -Dtest=Launch -Donemap.url=... -Dquery=Address|Map -Dpostalcode=CODE
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without -Dquery the address button is clicked, and without -Dpostalcode the lookup runs
        // on an empty code.
        View result = lookup(activity, System.getProperty("query", "Address"), System.getProperty("postalcode", ""));
        if (result instanceof TextView) {
            System.out.println(((TextView) result).getText());
        } else {
            // Any result that is not a TextView is taken to be an ImageView holding a
            // BitmapDrawable; anything else throws ClassCastException.
            Bitmap map = ((BitmapDrawable) ((ImageView) result).getDrawable()).getBitmap();
            // The path is relative to the working directory, and the target folder must already
            // exist.
            try (FileOutputStream out = new FileOutputStream("target/map.png")) {
                map.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Map: " + map.getWidth() + " x " + map.getHeight() + ", written to target/map.png");
        }
    }

    // Types the postal code, clicks the button whose word is the query and idles the main looper
    // until a new fragment's view stands in fragment_container.
    static View lookup(MainActivity activity, String query, String postalcode) throws InterruptedException {
        FragmentManager fragments = activity.getFragmentManager();
        // This is the fragment shown before the click. Only a different one counts as the answer,
        // so a repeated lookup never returns the previous result.
        Fragment shown = fragments.findFragmentById(R.id.fragment_container);
        ((EditText) activity.findViewById(R.id.postalcode)).setText(postalcode);
        // Any query other than "Map" clicks the address button.
        activity.findViewById(query.equals("Map") ? R.id.map_button : R.id.address_button).performClick();
        // The loop gives up after about 1000 x 10 ms, roughly ten seconds, plus the idling time.
        for (int i = 0; i < 1000; i++) {
            // Idling runs the work posted to the main thread. The sleep gives the off-thread
            // request time to finish.
            shadowOf(Looper.getMainLooper()).idle();
            Fragment fragment = fragments.findFragmentById(R.id.fragment_container);
            if (fragment != shown && fragment.getView() != null) {
                return fragment.getView();
            }
            Thread.sleep(10);
        }
        throw new IllegalStateException("No result in fragment_container");
    }
}
