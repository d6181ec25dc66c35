/*
 * Loads paperwork categories in the background and reports them by broadcast. Three actions run
 * one at a time on the IntentService thread: rebuild the list from the JSON backup in the "backup"
 * preferences, fetch it from the server and refresh that backup, or compare the server's update
 * date with a stored one. A successful load publishes the list to Variabili.categoriePratiche
 * before broadcasting PrendiCategoriePratiche, so receivers can read it at once. Failures
 * broadcast the "errore" action instead.
 */
package it.mivatra.welfarebari.servizi;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import it.mivatra.welfarebari.entity.Categoria_Pratica;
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

public class CategoriaPraticaService extends IntentService {
    /**
     * Each load fills a new list, so the one already published in Variabili.categoriePratiche is
     * not changed.
     */
    ArrayList<Categoria_Pratica> categorie = new ArrayList<Categoria_Pratica>();
    /**
     * Opened again at the start of each intent; every helper reads it, so they rely on
     * onHandleIntent having set it first.
     */
    SharedPreferences prefs;


    public CategoriaPraticaService() {
        super("CategoriaPraticaService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            prefs = getApplicationContext().getSharedPreferences("backup", Context.MODE_PRIVATE);
            final String action = intent.getAction();
            if (ACTION_CategoriePratica.equals(action)) {
                // With no backup saved the string is null, JSON parsing fails and the error
                // broadcast follows.
                handleActionCategorie(prefs.getString("categorie_pratiche_backup", null));
            } else if (ACTION_CategoriePratica_Online.equalsIgnoreCase(action)) {
                try {
                    prendiCategorieOnline();
                } catch (Exception ex) {
                    Log.e("INVIO_ERRORE_CPS3153", ex.toString());
                    ex.printStackTrace();
                    inviaErrore();
                }
            } else if (ACTION_ControllaAggiornamento.equals(action)) {
                try {
                    controllaAggiornamento();
                } catch (Exception ex) {
                    Log.e("INVIO_ERRORE_CPS353412", ex.toString());
                    ex.printStackTrace();
                    inviaErrore();
                }
            }
        }
    }

    /**
     * A date that does not match the pattern throws ParseException, which onHandleIntent turns
     * into the error broadcast.
     */
    private void controllaAggiornamento() throws ParseException {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Intent resultIntent = new Intent();
        resultIntent.setAction(aggiornaAction);

        // This default applies when no date is stored; the fallbacks in prendiDataAggiornamto sit
        // one second after it and one second before it.
        Date oldDate = formatter.parse(prefs.getString("lsta update", "1991-04-05 23:23:23"));
        Date newDate = formatter.parse(prendiDataAggiornamto());

        // after() is strict, so an equal date means no update. Example with nothing stored: old is
        // 23:23:23; a fetch returning an empty array leaves 23:23:24, which is later, so
        // "aggiornare" is true; a failed fetch returns 23:23:22, so it is false.
        if(newDate.after(oldDate)){
            resultIntent.putExtra("aggiornare",true);
            // Sent in the same pattern, so a receiver can store it and this method can parse it
            // later.
            resultIntent.putExtra("aggiornamentoUltimo", formatter.format(newDate));

        }else
            resultIntent.putExtra("aggiornare",false);

        sendBroadcast(resultIntent);
    }

    /**
     * Fetches the server's list of dates and returns the "DateString" of its last element; an
     * empty array keeps the initial value.
     */
    private String prendiDataAggiornamto() {
        String data = "1991-04-05 23:23:24";
        try {
            Document doc = Jsoup
                    .connect("https://service.example/api/updateDate")
                    .header("User-Authorization", Funzioni.getUserToken())
                    .header("Custom-Language", Funzioni.getUserLanguage())
                    .ignoreContentType(true)
                    .timeout(5000)
                    .get();
            // The body must be a JSON object; getString on "data" also accepts an array value and
            // returns its text for reparsing.
            JSONObject json = new JSONObject(doc.text());


            String stringadata = json.getString("data");
            JSONArray arrayDate = new JSONArray(stringadata);
            for (int i = 0; i < arrayDate.length(); i++) {
                JSONObject listaDate = arrayDate.getJSONObject(i);
                data = listaDate.getString("DateString");
                // Each element must also carry a "data" key; a missing key throws, and the catch
                // then returns whatever date was read last.
                String id = listaDate.getString("data");

            }

        } catch (Exception ex) {
            Log.e("INVIO_ERRORE_CPS312311", ex.toString());
            ex.printStackTrace();

            //se non riesco ad aggiornare e non ho salvato nemmeno il primo backup allora mandare errore.
            if (prefs.getString("lsta update", "").isEmpty()) {
                //invio errore
                inviaErrore();
                // Only when no date was ever stored does a failure also send "errore"; this
                // earlier value then makes controllaAggiornamento report no update.
                return "1991-04-05 23:23:22";
            }
            return data;
        }
        return data;
    }

    /**
     * Uses the same "errore" action as CategoriaService, so a receiver registered for it hears
     * failures from both services.
     */
    private void inviaErrore() {
        Intent resultIntent = new Intent();
        resultIntent.setAction(Messaggio_errore);
        sendBroadcast(resultIntent);
    }


    /**
     * The shared field is swapped only after the whole array decodes, so a parse error leaves the
     * previously published list in place.
     */
    private void handleActionCategorie(String parametro) {
        try {
            prendiCategorie(parametro);
            final Intent resultIntent = new Intent();
            resultIntent.setAction(PrendiCategoriePratiche);
            Variabili.categoriePratiche = categorie;
            sendBroadcast(resultIntent);
        } catch (Exception ex) {
            Log.e("INVIO_ERRORE_CPS3123131", ex.toString());
            ex.printStackTrace();
            inviaErrore();
        }
    }

    private void prendiCategorie(String parametro) throws IOException, JSONException {
        // Each element is read as text and decoded by Gson, so it may be a JSON object or a string
        // that holds one.
        JSONArray arry = new JSONArray(parametro);
        categorie = new ArrayList<Categoria_Pratica>();
        for (int i = 0; i < arry.length(); i++) {
            String str = arry.getString(i);
            Gson gson = new GsonBuilder().create();
            Categoria_Pratica categoria = gson.fromJson(str, Categoria_Pratica.class);
            categorie.add(categoria);
        }
    }


    /**
     * Network, JSON and decoding failures inside are caught here and reported as "errore".
     */
    private void prendiCategorieOnline() throws IOException, JSONException, ExecutionException, InterruptedException {
        try {
            Document doc = Jsoup.connect("https://service.example/api/paperworkCategory")
                    .header("User-Authorization", Funzioni.getUserToken())
                    .header("Custom-Language", Funzioni.getUserLanguage())
                    .ignoreContentType(true)
                    .timeout(Costanti.HTTP_REQUEST_TIMEOUT)
                    .get();
            JSONObject json = new JSONObject(doc.text());

            String jsonarray = json.getString("data");

            //backupCatecoria
            salvadati(jsonarray, "categorie_pratiche_backup");

            // The raw array text was saved just above, before decoding, so an element Gson cannot
            // read still leaves the new text stored for the offline action.
            JSONArray arry = new JSONArray(jsonarray);
            categorie = new ArrayList<Categoria_Pratica>();

            for (int i = 0; i < arry.length(); i++) {
                String str = arry.getString(i);
                Gson gson = new GsonBuilder().create();
                Categoria_Pratica categoria = gson.fromJson(str, Categoria_Pratica.class);
                categorie.add(categoria);
            }

            Intent resultIntent = new Intent();
            resultIntent.setAction(PrendiCategoriePratiche);
            Variabili.categoriePratiche = categorie;
            sendBroadcast(resultIntent);

        } catch (Exception ex) {
            Log.e("Categorie", "ex: " + ex);
            inviaErrore();
        }
    }

    /**
     * commit writes synchronously on this worker thread, and its result is ignored.
     */
    private void salvadati(String jsondata, String chiave) {
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString(chiave, jsondata);
        ed.commit();
    }


    /**
     * Broadcast only after Variabili.categoriePratiche has been updated.
     */
    public static final String PrendiCategoriePratiche = "PrendiCategoriePratiche";
    public static final String Messaggio_errore = "errore";
    private static final String ACTION_ControllaAggiornamento = "controllaaggiornamento";
    public static final String aggiornaAction = "aggiornaAction";
    /**
     * Action names are compared with the intent's action in onHandleIntent; the online name is the
     * offline one plus " online".
     */
    private static final String ACTION_CategoriePratica = "prendi categorie pratiche";
    private static final String ACTION_CategoriePratica_Online = "prendi categorie pratiche online";
}
