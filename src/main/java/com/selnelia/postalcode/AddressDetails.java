/*
 * Holds one lookup's input and its result. The query kind and postal code are set at construction,
 * and the lookup task later fills in the formatted address, coordinates and map image, which are
 * read back to choose what to display.
 */
package com.selnelia.postalcode;

import android.graphics.Bitmap;

public class AddressDetails {
    String query;
    String postalcode;
    String address;
    Bitmap map;
    double longitude;
    double latitude;

    public AddressDetails(String query, String postalcode) {
        // Address and map start null and stay null if the lookup fails, which the display step
        // treats as the service being unavailable.
        this(query, postalcode, null, null);
    }

    public AddressDetails(String query, String postalcode, String address, Bitmap map) {
        this.query = query;
        this.postalcode = postalcode;
        this.address = address;
        this.map = map;
        // Coordinates start at zero and are set only when a search returns at least one record.
        this.longitude = 0;
        this.latitude = 0;
    }

    public String getQuery() {
        return query;
    }

    public String getPostalcode() {
        return postalcode;
    }

    public String getAddress() {
        return address;
    }

    public Bitmap getMap() {
        return map;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setPostalcode(String postalcode) {
        this.postalcode = postalcode;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setMap(Bitmap map) {
        this.map = map;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }
}
