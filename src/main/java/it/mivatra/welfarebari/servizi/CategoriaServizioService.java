/*
 * Loads the list of service categories, either from the local "backup" preferences or from the
 * server, and checks whether the server reports newer data than the last update date stored
 * locally. onHandleIntent picks one of three paths by the intent's action. Both load paths end in
 * prendiCategorie, which rebuilds the categorie field, and then publish it to
 * Variabili.categorieServizi before broadcasting "PrendiCategorieServizi". The online path saves
 * the server's "data" array under "categorie_servizi_backup", the key that the offline path reads.
 * Failures reach listeners as an "errore" broadcast.
 */
package it.mivatra.welfarebari.servizi;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.GsonBuilder;

import it.mivatra.welfarebari.entity.Categoria_Servizio;
import it.mivatra.welfarebari.utils.Costanti;
import it.mivatra.welfarebari.utils.Funzioni;
import it.mivatra.welfarebari.utils.Variabili;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class CategoriaServizioService extends IntentService {

    ArrayList<Categoria_Servizio> categorie = new ArrayList<>();
    SharedPreferences prefs;

    public CategoriaServizioService() {
        super("CategoriaServizioService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {

            // prefs is assigned only here, so every helper below relies on onHandleIntent having
            // run first with a non-null intent.
            prefs = getApplicationContext().getSharedPreferences("backup",
                    Context.MODE_PRIVATE);

            final String action = intent.getAction();
            if ("prendi categorie servizi".equals(action)) {
                handleActionCategorie(prefs.getString("categorie_servizi_backup", null));
            } else if ("prendi categorie servizi online".equalsIgnoreCase(action)) {
                try {

                    prendiCategorieOnline();

                } catch (Exception ex) {
                    Log.e("INVIO_ERRORE_CSS5345353", ex.toString());
                    ex.printStackTrace();
                    inviaErrore();
                }
            } else if ("controllaaggiornamento".equals(action)) {
                try {

                    controllaAggiornamento();

                } catch (Exception ex) {
                    Log.e("INVIO_ERRORE_CSS432421", ex.toString());
                    ex.printStackTrace();
                    inviaErrore();
                }
            }
        }
    }

    private void controllaAggiornamento() throws ParseException {
        SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Intent intent = new Intent();
        intent.setAction("aggiornaAction");

        // "lsta update" is written by the login flow; when it is missing, a fixed fallback date is
        // used. Both strings go through the same pattern, so a stored value in another format
        // throws ParseException, which the caller turns into an "errore" broadcast.
        Date dataBAckup = formato.parse(prefs.getString("lsta update", "1991-04-05 23:23:23"));
        Date datOnline = formato.parse(prendiDataAggiornamto());
        // Only a strictly later server date sets "aggiornare" to true; that date travels with it,
        // formatted with the same pattern that was used for parsing.
        if (datOnline.after(dataBAckup)) {
            intent.putExtra("aggiornare", true);
            intent.putExtra("aggiornamentoUltimo", formato.format(datOnline));
        } else {
            intent.putExtra("aggiornare", false);

        }
        sendBroadcast(intent);
    }

    /**
     * The response's "data" is a JSON array, and each loop pass overwrites lastDate, so the
     * "DateString" of the last element wins. For example, entries dated A then B return B, and an
     * empty array returns the initial fallback string. The request uses a fixed 5000 ms timeout.
     */
    private String prendiDataAggiornamto() {
        String lastDate = "1991-04-05 23:23:24";
        try {
            Document doc = Jsoup.connect("https://app-backend.example/api/updateDate")
                    .header("User-Authorization", Funzioni.getUserToken())
                    .header("Custom-Language", Funzioni.getUserLanguage())
                    .ignoreContentType(true)
                    .timeout(5000)
                    .get();

            JSONObject jsonObject = new JSONObject(doc.text());
            String stringadata = jsonObject.getString("data");

            JSONArray dati = new JSONArray(stringadata);

            for (int i = 0; i < dati.length(); i++) {
                JSONObject datoObect = dati.getJSONObject(i);
                lastDate = datoObect.getString("DateString");
                datoObect.getString("data");
            }
            return lastDate;
        } catch (Exception e) {
            // Failure handling depends on whether a last-update date is stored. With none, an
            // "errore" broadcast goes out and a date one second before controllaAggiornamento's
            // default is returned: 23:23:22 compared with 23:23:23 gives "aggiornare" false.
            // Otherwise lastDate is returned, which is still the initial fallback unless the loop
            // had already run.
            Log.e("INVIO_ERRORE_CSS08979", e.toString());
            e.printStackTrace();
            if (prefs.getString("lsta update", "").isEmpty()) {
                inviaErrore();
                return "1991-04-05 23:23:22";
            } else {
                return lastDate;
            }

        }
    }

    private void inviaErrore() {
        Intent intent = new Intent();
        intent.setAction("errore");
        sendBroadcast(intent);

    }

    private void handleActionCategorie(String datiBackuo) {
        try {
            prendiCategorie(datiBackuo);
            Intent intent = new Intent();
            intent.setAction("PrendiCategorieServizi");

            // Variabili is set before the broadcast, so receivers that read it on
            // "PrendiCategorieServizi" already see the new list.
            Variabili.categorieServizi = categorie;

            sendBroadcast(intent);

        } catch (Exception ex) {
            Log.e("INVIO_ERRORE_CSS5322", ex.toString());
            ex.printStackTrace();

            inviaErrore();
        }
    }

    /**
     * A fresh Gson instance re-parses each array element's JSON text into one Categoria_Servizio.
     * A malformed element throws and leaves categorie partly filled, but both handlers publish the
     * list only after this method returns normally.
     */
    private void prendiCategorie(String dati) throws IOException, JSONException {
        JSONArray jsonArray = new JSONArray(dati);
        categorie = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            Categoria_Servizio categoria_servizio = new GsonBuilder().create().fromJson(jsonArray.getString(i), Categoria_Servizio.class);
            categorie.add(categoria_servizio);
        }
    }

    private void prendiCategorieOnline() throws IOException, JSONException, ExecutionException, InterruptedException {
        try {
            Document doc = Jsoup.connect("https://app-backend.example/api/socialServiceCategory")
                    .header("User-Authorization", Funzioni.getUserToken())
                    .header("Custom-Language", Funzioni.getUserLanguage())
                    .ignoreContentType(true)
                    .timeout(Costanti.HTTP_REQUEST_TIMEOUT)
                    .get();

            JSONObject jsonObject = new JSONObject(doc.text());
            String stringadata = jsonObject.getString("data");

            // The raw "data" array is saved before parsing, so the offline action later reads
            // exactly what the server sent.
            salvadati(stringadata, "categorie_servizi_backup");

            prendiCategorie(stringadata);

            Intent intent = new Intent();
            intent.setAction("PrendiCategorieServizi");

            Variabili.categorieServizi = categorie;

            sendBroadcast(intent);

        } catch (Exception e) {
            // Every failure in the request or parsing is handled here and ends in an "errore"
            // broadcast.
            Log.e("Categorie", "ex: " + e);
            inviaErrore();
        }
    }

    private void salvadati(String valore, String chiave) {
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putString(chiave, valore);
        // commit writes synchronously on the service's worker thread, so the value is persisted
        // before the next step runs.
        prefEditor.commit();
    }
}
