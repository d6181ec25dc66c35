/*
 * Loads the list of structures (Struttura) from the server or from the "companybackup" preference
 * and publishes it through Variabili. The online path parses the response's "data" array and
 * stores the converted list back as a JSON array under "companybackup". The offline path
 * deserializes that stored array. Both paths then call inviaDati, which builds an id-keyed
 * DizionarioStrutture, assigns the shared Variabili fields and broadcasts "prendiCompany".
 * Failures in either path end in an "errore" broadcast.
 */
package it.mivatra.welfarebari.servizi;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.ion.Ion;

import it.mivatra.welfarebari.entity.DizionarioStrutture;
import it.mivatra.welfarebari.entity.Struttura;
import it.mivatra.welfarebari.utils.Costanti;
import it.mivatra.welfarebari.utils.Funzioni;
import it.mivatra.welfarebari.utils.Variabili;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyService extends IntentService {

    ArrayList<Struttura> strutture = new ArrayList<>();
    SharedPreferences prefs;
    /**
     * One Gson instance both writes the backup and reads it, so the stored form matches what
     * prendiStrutture parses.
     */
    Gson gson = new Gson();

    public CompanyService() {
        super("CompanyService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            prefs = getApplicationContext().getSharedPreferences("backup",
                    Context.MODE_PRIVATE);

            final String action = intent.getAction();
            if ("prendi company".equals(action)) {
                try {

                    prendiStrutture();

                } catch (Exception ex) {
                    Log.e("INVIO_ERRORE_CS64353", ex.toString());
                    ex.printStackTrace();

                    inviaErrore();
                }

            } else if ("prendi company online".equalsIgnoreCase(action)) {
                try {

                    prendiStruttureOnline();

                } catch (Exception ex) {
                    Log.e("INVIO_ERRORE_CS656456", ex.toString());
                    ex.printStackTrace();

                    inviaErrore();
                }

            }
        }
    }

    private void inviaErrore() {
        Intent intent = new Intent();
        intent.setAction("errore");
        sendBroadcast(intent);

    }


    private void prendiStrutture() throws JSONException, InterruptedException, ExecutionException, IOException {

        String dati = prefs.getString("companybackup", "");

        // TypeToken keeps the generic element type, so Gson builds Struttura objects for the list
        // elements instead of generic maps.
        Type collectionType = new TypeToken<ArrayList<Struttura>>() {
        }.getType();

        // With no backup, the default empty string makes Gson return null, so inviaDati throws
        // while iterating and the catch in onHandleIntent sends "errore".
        strutture = gson.fromJson(dati, collectionType);
        inviaDati();

    }

    private void prendiStruttureOnline() throws IOException, JSONException, ExecutionException, InterruptedException {
        try {

            String datiUrl = Ion.with(getApplicationContext())
                    .load("https://app-backend.example/api/company")
                    .addHeader("User-Authorization", Funzioni.getUserToken())
                    .addHeader("Custom-Language", Funzioni.getUserLanguage())
                    .setTimeout(Costanti.HTTP_REQUEST_TIMEOUT)
                    .asString()
                    .get();


            JSONObject jsonObject = new JSONObject(datiUrl);
            String stringadata = jsonObject.getString("data");


            salvadati(datiUrl, "companybackup");

            JSONArray jsonArray = new JSONArray(stringadata);
            strutture = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                Struttura struttura = new GsonBuilder().create().fromJson(jsonArray.getString(i), Struttura.class);
                strutture.add(struttura);
            }

            Log.e("Stato", "finito");
            // The final backup is the list re-serialized by Gson as a plain JSON array, the shape
            // prendiStrutture expects; it replaces the full response saved above.
            salvadati(gson.toJson(strutture), "companybackup");

            inviaDati();
        } catch (Exception ex) {
            Log.e("INVIO_ERRORE_CS623", ex.toString());
            ex.printStackTrace();

            inviaErrore();
        }
    }

    private void salvadati(String valore, String chiave) {
        try {
            SharedPreferences.Editor prefEditor = prefs.edit();
            prefEditor.putString(chiave, valore);
            prefEditor.commit();
        } catch (Exception ex) {
            // A failed write is reported as "errore" but does not stop the caller, so data can
            // still be published without a saved backup.
            Log.e("INVIO_ERRORE_CS477234", ex.toString());
            ex.printStackTrace();

            inviaErrore();
        }
    }

    private void inviaDati() {
        Intent intent = new Intent();
        intent.setAction("prendiCompany");
        DizionarioStrutture dizionario = new DizionarioStrutture();
        for (Struttura struttura : strutture) {
            dizionario.put(struttura.getId(), struttura);
        }
        // Both list fields point to the same list object. All three fields are set before the
        // broadcast, so receivers see them when "prendiCompany" arrives.
        Variabili.company = strutture;
        Variabili.strutture = strutture;
        Variabili.dizionarioStrutture = dizionario;

        sendBroadcast(intent);
    }
}
