package it.mivatra.welfarebari;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's geocoding service in tests: it answers every lookup with the addresses that the
 * test has placed, as Robolectric's Geocoder shadow does for one instance, but for the instances
 * that the app makes itself.
 */
@Implements(Geocoder.class)
public class GeocoderDispositivo {

    /**
     * Shared by every Geocoder instance and empty until trova. An empty list is what lookups
     * return before any address is placed.
     */
    static List<Address> indirizzi = new ArrayList<>();
    /** The thread of the last lookup by name. */
    static volatile Thread filo;

    /** Places one address: what the service answers for any name or point. */
    static void trova(String via, String localita, double lat, double lng) {
        Address indirizzo = new Address(Locale.ITALY);
        indirizzo.setAddressLine(0, via);
        indirizzo.setLocality(localita);
        indirizzo.setPostalCode("70121");
        indirizzo.setLatitude(lat);
        indirizzo.setLongitude(lng);
        // A fresh list is made each time, so a lookup only ever sees the last address placed. A
        // list already handed out is not changed.
        indirizzi = new ArrayList<>();
        indirizzi.add(indirizzo);
    }

    @Implementation
    protected static boolean isPresent() {
        // Reporting the service as present keeps the app's geocoding path in use.
        return true;
    }

    @Implementation
    protected List<Address> getFromLocationName(String nome, int massimo) {
        filo = Thread.currentThread();
        return indirizzi;
    }

    @Implementation
    protected List<Address> getFromLocation(double lat, double lng, int massimo) {
        // The point and the limit are ignored, and the placed list is returned as it is.
        return indirizzi;
    }
}
