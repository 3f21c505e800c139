/*
 * Runs MainActivity under Robolectric against a local OneMap server and checks what
 * fragment_container shows after a button click. Each test starts the server on a free port,
 * points the onemap.url system property at it and builds a fresh activity, and tearDown stops the
 * server. Launch.lookup types the code, clicks the button and waits, and each test casts the
 * returned view to text or to an image.
 */
package com.selnelia.postalcode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;

import onemap.OneMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String MARINA_BAY_SANDS = "Building name: MARINA BAY SANDS\nBlock: 10\n"
            + "Road name: BAYFRONT AVENUE\nPostal Code: 018956";

    private HttpServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which the next line reads back from
        // server.getAddress().
        server = OneMap.start(0);
        System.setProperty("onemap.url", "http://localhost:" + server.getAddress().getPort());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String text(String query, String postalcode) throws Exception {
        return ((TextView) Launch.lookup(activity, query, postalcode)).getText().toString();
    }

    @Test
    public void addressShowsTheRecordOfTheCode() throws Exception {
        assertEquals(MARINA_BAY_SANDS, text("Address", "018956"));
    }

    @Test
    public void mapShowsTheMarkerAtTheCentre() throws Exception {
        ImageView view = (ImageView) Launch.lookup(activity, "Map", "018956");
        Bitmap map = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(400, map.getWidth());
        assertEquals(400, map.getHeight());
        // Pixel (200, 200) is the centre of the 400 x 400 bitmap, where the server draws its
        // marker in the colour named in points, so this checks the colour the app requests.
        assertEquals(Color.rgb(248, 80, 17), map.getPixel(200, 200));
    }

    @Test
    public void unknownCodeHasNoAddress() throws Exception {
        // A code with no match gets found 0 from the server, and the Map query is then expected to
        // show this text instead of an image.
        assertEquals("No such postal code", text("Map", "999999"));
    }

    @Test
    public void mapWithNothingListeningSaysSo() throws Exception {
        // new ServerSocket(0) takes a free port, and try-with-resources closes it before the
        // query, so the app's connection to that port is expected to be refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("onemap.url", "http://localhost:" + closed.getLocalPort());
        }
        assertEquals("Map services not available at the moment.\nPlease try again.", text("Map", "018956"));
    }

    // Robolectric's shadow finishes the activity on Back; this runs Activity's own onBackPressed.
    @ForType(Activity.class)
    interface RealBack {
        @Direct
        void onBackPressed();
    }

    @Test
    public void backShowsTheFirstResultAgain() throws Exception {
        // After two lookups and Back, the container is expected to hold the first result's view
        // again, not to be empty and not to have finished the activity.
        text("Address", "018956");
        text("Address", "238801");
        reflector(RealBack.class, activity).onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        TextView shown = (TextView) activity.getFragmentManager().findFragmentById(R.id.fragment_container).getView();
        assertEquals(MARINA_BAY_SANDS, shown.getText().toString());
    }
}
