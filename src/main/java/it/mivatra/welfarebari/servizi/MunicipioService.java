/*
 * Fetches a city hall (Municipio) record from the welfare API on the IntentService worker thread
 * and broadcasts it under the action "invia municipio". The intent action picks one of three
 * lookups: by coordinates and service category, by city hall id, or the immigration office. Each
 * lookup makes a blocking Jsoup GET with the user token and language headers, reads the "data"
 * field of the JSON reply, maps one element with Gson and passes it to inviaDati. Request and
 * parse failures are only logged, so those cases send no broadcast.
 */
package it.mivatra.welfarebari.servizi;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.gson.GsonBuilder;

import it.mivatra.welfarebari.entity.Municipio;
import it.mivatra.welfarebari.utils.Costanti;
import it.mivatra.welfarebari.utils.Funzioni;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class MunicipioService extends IntentService {

    public MunicipioService() {
        super("MunicipioService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // Actions are matched as plain strings; an unknown action or a null intent does
            // nothing and sends no broadcast.
            if ("prendi municipio".equals(action)) {
                final String lat = intent.getStringExtra("lat");
                final String lng = intent.getStringExtra("lng");
                final String idCategoriaServizio = intent.getStringExtra("idCategoriaServizio");
                handleActionMunicipio(lat, lng, idCategoriaServizio);

            } else if ("prendi municipio virtuale".equals(action)) {
                final String idMunicipio = intent.getStringExtra("idmunicipio");
                handleActionMunicipioVirtuale(idMunicipio);

            } else if ("prendi ufficio immigrazione".equals(action)) {
                prendiUfficioImmigrazione();
            }
        }
    }

    private void prendiUfficioImmigrazione() {
        Document doc;
        try {
            // ignoreContentType(true) makes Jsoup accept a non-HTML reply instead of rejecting it
            // by content type, and doc.text() then yields the JSON text.
            doc = Jsoup.connect("https://welfare-api.example/api/immigrationOffice").header("User-Authorization", Funzioni.getUserToken()).header("Custom-Language", Funzioni.getUserLanguage()).timeout(Costanti.HTTP_REQUEST_TIMEOUT).ignoreContentType(true).get();
            JSONObject jsonObj = new JSONObject(doc.text());
            String data_array = jsonObj.getString("data");
            JSONArray data = new JSONArray(data_array);
            // Only the first element of the data array is used; an empty array makes data.get(0)
            // throw a JSONException, which is logged and sends no broadcast.
            Municipio municipio = new GsonBuilder().create().fromJson(data.get(0).toString(), Municipio.class);
            inviaDati(municipio);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleActionMunicipio(String lat, String lng, String idCategoriaServizio) {
        Document doc;
        try {
            // lat, lng and idCategoriaServizio are spliced unquoted into the search JSON, so they
            // must be numeric text: "41.1", "16.8" and "3" give
            // search={"lat":41.1,"lng":16.8,"categoryId":3}.
            doc = Jsoup.connect("https://welfare-api.example/api/cityHall?search=" + "{\"lat\":" + lat + ",\"lng\":" + lng + ",\"categoryId\":" + idCategoriaServizio + "}").header("User-Authorization", Funzioni.getUserToken()).header("Custom-Language", Funzioni.getUserLanguage()).timeout(Costanti.HTTP_REQUEST_TIMEOUT).ignoreContentType(true).get();
            JSONObject jsonObj = new JSONObject(doc.text());
            String data_array = jsonObj.getString("data");
            // Empty data text is not parsed as an array. Empty text or an empty array such as []
            // broadcasts a null Municipio, so receivers learn that no city hall matched.
            JSONArray data = data_array.isEmpty() ? new JSONArray() : new JSONArray(data_array);
            if (data_array.isEmpty() || data.length() <= 0) {
                inviaDati(null);
            } else {
                Municipio municipio = new GsonBuilder().create().fromJson(data.get(0).toString(), Municipio.class);
                inviaDati(municipio);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e("MunicipioService", "ex: " + e);
        }
    }

    private void handleActionMunicipioVirtuale(String idMunicipio) {
        Document doc;
        try {
            doc = Jsoup.connect("https://welfare-api.example/api/cityHall" + "/" + idMunicipio).header("User-Authorization", Funzioni.getUserToken()).header("Custom-Language", Funzioni.getUserLanguage()).timeout(Costanti.HTTP_REQUEST_TIMEOUT).ignoreContentType(true).get();
            JSONObject jsonObj = new JSONObject(doc.text());
            String data_array = jsonObj.getString("data");
            // Here data must be a single JSON object, not an array, because one city hall is
            // requested by its id.
            JSONObject data = new JSONObject(data_array);
            Municipio municipio = new GsonBuilder().create().fromJson(data.toString(), Municipio.class);
            inviaDati(municipio);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void inviaDati(Municipio municipio) {
        Intent intent = new Intent();
        intent.setAction("invia municipio");
        // All three lookups use the same action, so a receiver cannot tell which request produced
        // it; in the coordinate lookup the extra may be null.
        intent.putExtra("municipio", municipio);
        sendBroadcast(intent);
    }
}
