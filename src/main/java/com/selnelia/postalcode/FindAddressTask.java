/*
 * Looks up a postal code over HTTP off the main thread, then swaps in a fragment that shows the
 * outcome. doInBackground fills an AddressDetails through processingPostal, which parses the
 * search JSON and, for a map query, also downloads a static map image. onPostExecute runs on the
 * UI thread and picks a text or image fragment based on which fields were filled. It passes the
 * result through the fragment's arguments and replaces the container, using the activity held
 * since construction.
 */
package com.selnelia.postalcode;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class FindAddressTask extends AsyncTask<String, String, AddressDetails> {
    Activity mContext;

    public FindAddressTask(Activity context) {
        mContext = context;
    }

    /**
     * Expects action[0] to be the query kind ("Address" or "Map") and action[1] the postal code.
     */
    @Override
    protected AddressDetails doInBackground(String... action) {
        // Setup base variables
        AddressDetails outputAddrDetails = new AddressDetails(action[0], action[1]);

        // Process one-map API
        try {
            // Any network or JSON failure is printed and swallowed, leaving address and map null
            // so onPostExecute shows an unavailable message.
            processingPostal(outputAddrDetails);
        } catch (Exception e) {
            e.printStackTrace(System.out);
        }
        return outputAddrDetails;
    }

    @Override
    protected void onPostExecute(AddressDetails result) {
        Fragment resultFragment = null;
        Bundle args = new Bundle();

        // Checked first, so a missing postal code shows this message for both query kinds; calling
        // equals on the literal keeps a null address from throwing.
        if ("No such postal code".equals(result.getAddress())) {
            resultFragment = new AddressFragment();
            args.putString("AddressResult", result.getAddress());
        } else if(result.getQuery().equals("Address")) {
            resultFragment = new AddressFragment();
            args.putString("AddressResult", result.getAddress() != null ? result.getAddress()
                    : "Address services not available at the moment.\nPlease try again.");
        } else if(result.getQuery().equals("Map")) {
            resultFragment = new MapFragment();

            // Compress the bitmap to bytes so it can be passed in the Bundle
            if (result.getMap() == null) {
                // A null map, from a failed download or an image that did not decode, falls back
                // to a text fragment.
                resultFragment = new AddressFragment();
                args.putString("AddressResult","Map services not available at the moment.\nPlease try again.");
            }
            else {
                // MapFragment decodes these PNG bytes back into a bitmap under the same
                // "MapResult" key.
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                result.getMap().compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                args.putByteArray("MapResult", byteArray);
            }
        }

        // Set result fragment
        resultFragment.setArguments(args);

        // Send fragment transaction
        FragmentTransaction transaction = mContext.getFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, resultFragment);
        // Adding to the back stack lets Back return to the previous fragment.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void processingPostal(AddressDetails result) throws IOException, JSONException {
        // Connect to one-map API for the search postal code details
        String messageAddressString = getAddressString(result.getPostalcode());

        // Get JSON list of responses to the HTTPS request
        JSONObject tmpjson = new JSONObject(messageAddressString);
        // "found" is the record count; when it is above zero only the first entry of "results" is
        // used, so with found 3 the other two are ignored.
        int numberofrecords = tmpjson.getInt("found");

        // Check if there are records
        if (numberofrecords > 0) {
            String addrString = "";
            JSONObject addrjson = tmpjson.getJSONArray("results").getJSONObject(0);
            addrString += "Building name: " + addrjson.getString("BUILDING") + "\n";
            addrString += "Block: " + addrjson.getString("BLK_NO") + "\n";
            addrString += "Road name: " + addrjson.getString("ROAD_NAME") + "\n";
            // Produces four labelled lines, "Building name: …\nBlock: …\nRoad name: …\nPostal
            // Code: …", with no trailing newline.
            addrString += "Postal Code: " + addrjson.getString("POSTAL");
            result.setAddress(addrString);

            result.setLongitude(addrjson.getDouble("LONGITUDE"));
            result.setLatitude(addrjson.getDouble("LATITUDE"));

            // Retrieve map file only if needed
            if (result.getQuery().equals("Map")) {
                // Fetched only after the coordinates are set, because the map marker is built from
                // them.
                result.setMap(getAddressMap(result.getPostalcode(), result.getLongitude(), result.getLatitude()));
            }
        } else {
            result.setAddress("No such postal code");
        }
    }

    private String getAddressString(String postal) throws IOException {
        // The base URL comes from the system property onemap.url and falls back to the public host
        // when that property is unset.
        String basicurl = System.getProperty("onemap.url", "https://developers.onemap.sg") + "/commonapi/search";
        String searchval = "searchVal=" + postal;
        String returnGeom = "returnGeom=Y";
        String getAddrDetails = "getAddrDetails=Y";
        String request = basicurl + "?" + searchval + "&" + returnGeom + "&" + getAddrDetails;
        URL url = new URL(request);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        try (InputStream in = new BufferedInputStream(urlConnection.getInputStream())) {
            return readStreamString(in);
        } finally {
            urlConnection.disconnect();
        }
    }

    private Bitmap getAddressMap(String postal, double longitude, double latitude) throws IOException {
        String basicurl = System.getProperty("onemap.url", "https://developers.onemap.sg") + "/commonapi/staticmap/getStaticImage" + "?" + "layerchosen=default&";
        // The marker point lists latitude before longitude; %22 is a URL-encoded double quote.
        String request = basicurl + "postal=" + postal + "&zoom=17&height=400&width=400&points=[" + latitude + ","
                + longitude + ",%22248,80,17%22,%22%22]";
        URL url = new URL(request);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

        try (InputStream in = urlConnection.getInputStream()) {
            // decodeStream returns null when the body is not a decodable image, and onPostExecute
            // then treats the map as missing.
            return BitmapFactory.decodeStream(in);
        } finally {
            urlConnection.disconnect();
        }
    }

    private String readStreamString(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        // Reads one byte at a time until -1 marks the end of the stream; the caller's
        // BufferedInputStream keeps this from hitting the connection for each byte.
        int i = in.read();
        while (i != -1) {
            bo.write(i);
            i = in.read();
        }
        // The bytes are decoded with the platform default charset.
        return bo.toString();
    }
}
