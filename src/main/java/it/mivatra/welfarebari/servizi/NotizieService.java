/*
 * Loads the news list either from the API or from a copy saved in SharedPreferences. It publishes
 * the list in the shared Variabili.notizie and announces it with a "PrendiNotizie" broadcast, or
 * sends "errore" on failure. The online path saves the raw data text under "notiziebackup" before
 * parsing it, and the offline path parses that same text, so Gson sees the same shape from both.
 * Each load builds a fresh list in the notizie field, and inviaDati swaps it into Variabili before
 * broadcasting.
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

import it.mivatra.welfarebari.entity.Notizia;
import it.mivatra.welfarebari.utils.Costanti;
import it.mivatra.welfarebari.utils.Funzioni;
import it.mivatra.welfarebari.utils.Variabili;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotizieService extends IntentService {

    /**
     * Assigned at the start of every onHandleIntent, before either handler runs; salvadati and the
     * offline path need it to be set.
     */
    SharedPreferences prefs;
    /**
     * Each load fills a new list, so the one already published in Variabili.notizie is not changed.
     */
    ArrayList<Notizia> notizie = new ArrayList<Notizia>();
    ArrayList<Notizia> notizieNew = new ArrayList<Notizia>();

    Integer numPage = 0;

    String resultGetElement = "";

    public NotizieService() {
        super("NotizieService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            prefs = getApplicationContext().getSharedPreferences("backup", Context.MODE_PRIVATE);
            final String action = intent.getAction();
            if ("prendi notizie online".equals(action)) {
                handleActionNotizieOnline();
            } else if ("prendi notizie".equals(action)) {
                // With no backup saved, the default empty string cannot be parsed as a JSON array,
                // so this path ends in an "errore" broadcast.
                String json = prefs.getString("notiziebackup", "");
                handleActionNotizie(json);

            }
        }
    }

    private void handleActionNotizieOnline() {
        GetCallbackAll();
    }

    private void handleActionNotizie(String json) {
        try {
            JSONArray data = new JSONArray(json);
            notizie = new ArrayList<Notizia>();
            for (int i = 0; i < data.length(); i++) {
                // Each element is read back as text and mapped separately by Gson, so a single
                // malformed item fails the whole load through the catch.
                notizie.add(new GsonBuilder().create().fromJson(data.getString(i), Notizia.class));
            }
            Log.i("ASYNCTESTNotizie", "Load = " + notizie.toString());
            inviaDati();
        } catch (Exception e) {
            Log.e("INVIO_ERRORENS", e.toString());
            e.printStackTrace();
            inviaErrore();
        }
    }

    private void salvadati(String notizieDaSalvare, String nomeBackup) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(nomeBackup, notizieDaSalvare);
        // commit writes synchronously, so the backup is stored before the new list is parsed and
        // published.
        editor.commit();
    }

    private void inviaDati() {
        Intent intent = new Intent();
        intent.setAction("PrendiNotizie");
        // This logs the size of the previously published list, because the replacement happens on
        // the next line.
        Log.i("UPDATENEWS_SERVICE", "news count:"+ (Variabili.notizie != null ? "" + Variabili.notizie.size() : " null"));
        // The broadcast carries no extras, so receivers can only read the new list from
        // Variabili.notizie; it must be replaced before sendBroadcast.
        Variabili.notizie = notizie;
        Log.i("ASYNCTESTNotizie", "Send: " + notizie.toString());
        sendBroadcast(intent);

    }

    private void inviaErrore() {
        Intent intent = new Intent();
        intent.setAction("errore");
        sendBroadcast(intent);
    }


    private void GetCallbackAll() {
        try {
            // Ion runs the request asynchronously, so onHandleIntent returns before the reply
            // arrives, and the callback does all saving, parsing and broadcasting.
            Ion.with(getApplicationContext())
                    .load("GET", "https://welfare-api.example/api/news")
                    .addHeader("User-Authorization", Funzioni.getUserToken())
                    .addHeader("Custom-Language", Funzioni.getUserLanguage())
                    .setTimeout(Costanti.HTTP_REQUEST_TIMEOUT)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String risposta) {
                            // The Exception argument is not inspected; the reply is parsed
                            // directly, and any failure there, including a missing "data" field,
                            // ends in inviaErrore.
                            try {
                                JSONObject obj = new JSONObject(risposta);
                                String data_array = obj.getString("data");
                                // Salvataggio dei dati nel backup
                                salvadati(data_array, "notiziebackup");


                                Log.i("UPDATENEWS_SERVICE_SAVE", "news count:" + (Variabili.notizie != null ? "" + Variabili.notizie.size() : " null"));


                                // Lavorazione dei dati
                                JSONArray data = new JSONArray(data_array);
                                Gson gson = new GsonBuilder().create();
                                notizie = new ArrayList<Notizia>();
                                for (int i = 0; i < data.length(); i++) {

                                    notizie.add(gson.fromJson(data.getString(i), Notizia.class));
                                }
                                inviaDati();
                            }
                            catch (Exception ex){
                                Log.e("INVIO_ERRORE_NS3424", ex.toString());
                                ex.printStackTrace();
                                inviaErrore();
                            }
                        }
                    });
        } catch (Exception e) {
            Log.e("INVIO_ERRORE_NS1", e.toString());
            e.printStackTrace();
            inviaErrore();
        }
    }
}
