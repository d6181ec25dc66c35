/*
 * Loads the paperwork (Pratica) list either from the API or from the copy saved under
 * "pratichebackup" in SharedPreferences. It publishes the list in the shared Variabili.pratiche
 * and sends a "PrendiPratiche" broadcast, or "errore" on failure. The online path saves the raw
 * data text before parsing it, so the offline path later parses exactly what the server last
 * returned. Each load fills a new list before inviaDati publishes it.
 */
package it.mivatra.welfarebari.servizi;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import it.mivatra.welfarebari.entity.Pratica;
import it.mivatra.welfarebari.utils.Costanti;
import it.mivatra.welfarebari.utils.Funzioni;
import it.mivatra.welfarebari.utils.Variabili;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PraticaService extends IntentService {

    /**
     * Assigned at the start of every onHandleIntent; salvadati and the offline path need it to be
     * set first.
     */
    SharedPreferences prefs;
    /**
     * Each load fills a new list, so the one already published in Variabili.pratiche is not changed.
     */
    ArrayList<Pratica> pratiche = new ArrayList<Pratica>();

    public PraticaService() {
        super("PraticaService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            prefs = getApplicationContext().getSharedPreferences("backup", Context.MODE_PRIVATE);
            final String action = intent.getAction();
            if ("prendi pratiche online".equals(action)) {
                handleActionPrendiPraticheOnline();
            } else if ("prendi pratiche".equals(action)) {
                // With no saved backup, the default empty string does not parse as a JSON array,
                // so the offline path broadcasts "errore".
                String json = prefs.getString("pratichebackup", "");
                handleActionPrendiPratiche(json);
            }
        }
    }

    private void inviaErrore() {
        Intent intent = new Intent();
        intent.setAction("errore");
        sendBroadcast(intent);
    }

    private void handleActionPrendiPraticheOnline() {
        GetCallbackAll();
    }

    private void handleActionPrendiPratiche(String data) {
        try {
            JSONArray json = new JSONArray(data);
            pratiche = new ArrayList<Pratica>();
            for (int i = 0; i < json.length(); i++) {
                // Each element is mapped on its own by Gson; any malformed item sends the whole
                // load to the catch and an "errore" broadcast.
                pratiche.add(new GsonBuilder().create().fromJson(json.getString(i), Pratica.class));
            }
            Log.i("ASYNCTESTPratiche", "Load = " + pratiche);
            inviaDati();
        } catch (Exception e) {
            Log.e("INVIO_ERRORE_PS423422", e.toString());
            e.printStackTrace();
            inviaErrore();
        }
    }

    private void inviaDati() {
        Intent intent = new Intent();
        intent.setAction("PrendiPratiche");
        // The broadcast has no extras, so receivers read Variabili.pratiche; it is replaced before
        // sendBroadcast so they see the new list.
        Variabili.pratiche = pratiche;
        Log.i("ASYNCTESTPratiche", "Send: " + pratiche.toString());
        sendBroadcast(intent);
    }

    private void salvadati(String praticheDaSalvare, String nomeBackup) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(nomeBackup, praticheDaSalvare);
        // commit writes synchronously, so the backup is stored before the list is parsed and
        // published.
        editor.commit();
    }

    private void GetCallbackAll() {
            // Ion delivers the reply asynchronously, so onHandleIntent returns at once and the
            // callback does the saving, parsing and broadcasting.
            Ion.with(getApplicationContext())
                    .load("GET", "https://welfare-api.example/api/paperwork")
                    .addHeader("User-Authorization", Funzioni.getUserToken())
                    .addHeader("Custom-Language", Funzioni.getUserLanguage())
                    .setTimeout(Costanti.HTTP_REQUEST_TIMEOUT)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String risposta) {
                            // The Exception argument is not checked; the reply is parsed directly,
                            // and any failure, such as a missing "data" field, ends in
                            // inviaErrore.
                            try {
                                JSONObject obj = new JSONObject(risposta);
                                String data_array = obj.getString("data");

                                // Salvataggio dei dati nel backup
                                salvadati(data_array, "pratichebackup");

                                // Lavorazione dei dati
                                JSONArray data = new JSONArray(data_array);
                                Gson gson = new GsonBuilder().create();
                                pratiche = new ArrayList<Pratica>();
                                for (int i = 0; i < data.length(); i++) {
                                    pratiche.add(gson.fromJson(data.getString(i), Pratica.class));
                                }
                                inviaDati();
                            }
                            catch (Exception ex) {
                                Log.e("INVIO_ERRORE_PS42424", ex.toString());
                                ex.printStackTrace();
                                inviaErrore();
                            }
                        }
                    });
    }
}
