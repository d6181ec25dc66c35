/*
 * Loads building categories in the background and reports them by broadcast, in the same way as
 * the paperwork-category service. Its actions rebuild the list from the "categoriebackup"
 * preference, fetch it from the server and refresh that backup, or compare the server's update
 * date with a stored one, each run in turn on the IntentService thread. Each load yields two
 * lists, all categories and the subset whose flag is "1", and both go into Variabili before
 * PrendiCategorie is broadcast. A recursive helper can walk a nested "figli" tree and preload
 * icons into Glide's cache with blocking downloads.
 */
package it.mivatra.welfarebari.servizi;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import it.mivatra.welfarebari.entity.Categoria;
import it.mivatra.welfarebari.utils.Costanti;
import it.mivatra.welfarebari.utils.Funzioni;
import it.mivatra.welfarebari.utils.Variabili;

import java.io.File;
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

public class CategoriaService extends IntentService {
    /**
     * Every decoded category; categorieMenu holds the same objects whose flag equals "1", in the
     * same order.
     */
    ArrayList<Categoria> categorie = new ArrayList<>();
    /**
     * Each load fills new lists, so the ones already published in Variabili are not changed.
     */
    ArrayList<Categoria> categorieMenu = new ArrayList<>();
    /**
     * Reopened per intent in onHandleIntent; all helpers read it and depend on that having
     * happened.
     */
    SharedPreferences prefs;


    // Utilizzato per il nome al Background thread
    public CategoriaService() {
        super("CategoriaService");
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            prefs = getApplicationContext().getSharedPreferences("backup", Context.MODE_PRIVATE);
            final String action = intent.getAction();
            if (ACTION_Categorie.equals(action)) {
                // A missing backup gives null, which the JSON parser rejects, ending in the error
                // broadcast.
                handleActionCategorie(prefs.getString("categoriebackup", null));
            } else if (ACTION_Categorie_Online.equalsIgnoreCase(action)) {
                try {
                    prendiCategorieOnline();
                } catch (Exception ex) {
                    Log.e("INVIO_ERRORE_CS1212", ex.toString());
                    ex.printStackTrace();

                    inviaErrore();
                }
            } else if (ACTION_ControllaAggiornamento.equals(action)) {
                try {
                    controllaAggiornamento();
                } catch (Exception ex) {
                    Log.e("INVIO_ERRORE_CS075", ex.toString());
                    ex.printStackTrace();
                    inviaErrore();
                }
            }

        }
    }

    /**
     * Unparseable dates throw ParseException, which onHandleIntent turns into "errore".
     */
    private void controllaAggiornamento() throws ParseException {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Intent resultIntent = new Intent();
        resultIntent.setAction(aggiornaAction);

        // Default for a date never stored; the fetch fallbacks are one second after it (23:23:24)
        // and one second before it (23:23:22).
        Date oldDate = formatter.parse(prefs.getString("lsta update", "1991-04-05 23:23:23"));
        Date newDate = formatter.parse(prendiDataAggiornamto());

        // after() is strict, so an equal date reports no update. Example with nothing stored: a
        // successful fetch of an empty list yields 23:23:24 and true; a failed fetch yields
        // 23:23:22 and false.
        if(newDate.after(oldDate)){
            resultIntent.putExtra("aggiornare",true);
            resultIntent.putExtra("aggiornamentoUltimo", formatter.format(newDate));

        }else
            resultIntent.putExtra("aggiornare",false);

        sendBroadcast(resultIntent);
    }

    /**
     * Returns the last element's "DateString" from the server list, or the initial value when the
     * list is empty.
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
            // This request uses a fixed 5000 ms timeout, while the category fetch uses the shared
            // constant.
            JSONObject json = new JSONObject(doc.text());


            String stringadata = json.getString("data");
            JSONArray arrayDate = new JSONArray(stringadata);
            for (int i = 0; i < arrayDate.length(); i++) {
                JSONObject listaDate = arrayDate.getJSONObject(i);
                data = listaDate.getString("DateString");
                // Each element needs both "DateString" and "data"; a missing key throws into the
                // catch, which returns the date read last.
                String id = listaDate.getString("data");

            }

        } catch (Exception ex) {
            ex.printStackTrace();

            //se non riesco ad aggiornare e non ho salvato nemmeno il primo backup allora mandare errore.
            if (prefs.getString("lsta update", "").isEmpty()) {
                //invio errore
                inviaErrore();
                // Only with no stored date does a failure also send "errore"; this earlier date
                // then makes controllaAggiornamento report no update.
                return "1991-04-05 23:23:22";
            }
            // With a stored date the failure stays silent, and the default or last read date is
            // compared against the stored one.
            return data;
        }
        return data;
    }

    /**
     * Shares the "errore" action with CategoriaPraticaService, so a receiver registered for it
     * hears failures from both.
     */
    private void inviaErrore() {
        Intent resultIntent = new Intent();
        resultIntent.setAction(Messaggio_errore);
        sendBroadcast(resultIntent);
    }


    /**
     * Both shared lists are swapped only after the whole array decodes, so an error leaves the
     * previous pair untouched.
     */
    private void handleActionCategorie(String parametro) {

        try {
            prendiCategorie(parametro);
            final Intent resultIntent = new Intent();
            resultIntent.setAction(PrendiCategorie);
            Variabili.categorie = categorie;
            Variabili.categorieMenu = categorieMenu;
            sendBroadcast(resultIntent);
        } catch (Exception ex) {
            Log.e("INVIO_ERRORE_CS31312", ex.toString());
            ex.printStackTrace();
            inviaErrore();
        }
    }

    private void prendiCategorie(String parametro) throws IOException, JSONException {
        JSONArray arry = new JSONArray(parametro);
        categorie = new ArrayList<>();
        categorieMenu = new ArrayList<>();
        for (int i = 0; i < arry.length(); i++) {
            String str = arry.getString(i);
            Gson gson = new GsonBuilder().create();
            Categoria categoria = gson.fromJson(str, Categoria.class);
            categorie.add(categoria);
            // The flag is compared ignoring case, and any value other than "1" keeps a category
            // out of the menu. Example: flags "1", "0", "1" put all three in categorie and the
            // first and third in categorieMenu.
            if (categoria.getFlag().equalsIgnoreCase("1")) categorieMenu.add(categoria);
        }
    }


    /**
     * Failures inside are caught and reported as "errore"; the backup is written before decoding
     * starts.
     */
    private void prendiCategorieOnline() throws IOException, JSONException, ExecutionException, InterruptedException {
        try {
            Document doc = Jsoup.connect("https://service.example/api/buildingCategory")
                    .header("User-Authorization", Funzioni.getUserToken())
                    .header("Custom-Language", Funzioni.getUserLanguage())
                    .ignoreContentType(true)
                    .timeout(Costanti.HTTP_REQUEST_TIMEOUT)
                    .get();
            JSONObject json = new JSONObject(doc.text());

            String jsonarray = json.getString("data");

            //backupCatecoria
            salvadati(jsonarray, "categoriebackup");

            // The backup already holds the raw text here, so a decoding failure still leaves it
            // for the offline action.
            JSONArray arry = new JSONArray(jsonarray);
            categorie = new ArrayList<>();
            categorieMenu = new ArrayList<>();

            for (int i = 0; i < arry.length(); i++) {
                String str = arry.getString(i);
                Gson gson = new GsonBuilder().create();
                Categoria categoria = gson.fromJson(str, Categoria.class);
                categorie.add(categoria);
                if (categoria.getFlag().equalsIgnoreCase("1")) categorieMenu.add(categoria);
            }

            Intent resultIntent = new Intent();
            resultIntent.setAction(PrendiCategorie);
            Variabili.categorie = categorie;
            Variabili.categorieMenu = categorieMenu;
            sendBroadcast(resultIntent);

        } catch (Exception ex) {
            Log.e("Categorie", "ex: " + ex);
            inviaErrore();
        }
    }

    /**
     * Walks the tree depth first: each child's own "figli" array is handled before that child's
     * icon is fetched. Every element needs both "figli" and "iconapercorso", or a JSONException
     * stops the walk. The returned list is new and nothing is added to it; the effect is the icon
     * preloading.
     */
    private ArrayList<Categoria> prendiFigli(JSONArray figli) throws JSONException {
        ArrayList<Categoria> categorie = new ArrayList<Categoria>();

        for (int i = 0; i < figli.length(); i++) {
            JSONObject categoria = figli.getJSONObject(i);
            prendiFigli(categoria.getJSONArray("figli"));
            // Compared with the text "null" because org.json's getString renders a JSON null that
            // way.
            if (!categoria.getString("iconapercorso").equalsIgnoreCase("null"))
                prendiIcona(categoria.getString("iconapercorso"));
        }

        return categorie;
    }


    /**
     * Waits until Glide has downloaded the file into its cache with a 50x50 target; interruption
     * and download failures are logged and swallowed, so the walk continues.
     */
    private void prendiIcona(String url) {
        FutureTarget<File> future = null;
        try {
            future = Glide.with(getApplicationContext())
                    .load(url)
                    .downloadOnly(50, 50);
            // get() blocks until the download completes, which is why this must run on the worker
            // thread and not on the main thread.
            future.get();


        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

    }

    /**
     * Write failures here are logged and swallowed, so the fetch still publishes the lists; commit
     * is synchronous.
     */
    private void salvadati(String valore, String chiave) {
        try {
            SharedPreferences.Editor ed = prefs.edit();
            ed.putString(chiave, valore);
            ed.commit();
        } catch (Exception ex) {
            Log.e("INVIO_ERRORE_CS123", ex.toString());
            ex.printStackTrace();
        }
    }


    /**
     * Broadcast only after both Variabili.categorie and Variabili.categorieMenu are set.
     */
    public static final String PrendiCategorie = "PrendiCategorie";
    public static final String Messaggio_errore = "errore";
    private static final String ACTION_ControllaAggiornamento = "controllaaggiornamento";
    public static final String aggiornaAction = "aggiornaAction";
    /**
     * Action names are compared in onHandleIntent; the online name differs from this one only by
     * the " online" suffix.
     */
    private static final String ACTION_Categorie = "prendi categorie";
    private static final String ACTION_Categorie_Online = "prendi categorie online";
}
