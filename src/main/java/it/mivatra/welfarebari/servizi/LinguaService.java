/*
 * Supplies the list of languages, from the "linguabackup" preference when present and from the
 * server otherwise. It broadcasts the list as "PrendiLingue" with a parcelable "lingue" extra. Any
 * non-null intent triggers this, whatever its action.
 */
package it.mivatra.welfarebari.servizi;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import it.mivatra.welfarebari.entity.Lingua;
import it.mivatra.welfarebari.utils.Funzioni;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class LinguaService extends IntentService {

    private static final String AZIONE = "getLingue?api_token=";
    SharedPreferences prefs;

    public LinguaService() {
        super("LinguaService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            prefs = getApplicationContext().getSharedPreferences("backup",
                    Context.MODE_PRIVATE);

            // A null backup means nothing has been saved yet. After the first successful fetch,
            // the saved value is used on every later call for as long as the key holds it.
            handleActionLingue(prefs.getString("linguabackup", null));
        }
    }

    private void handleActionLingue(String datiBackuo) {

        ArrayList<Lingua> lingue = new ArrayList<>();
        try {
            JSONArray jsonArray;
            if (datiBackuo == null) {
                Log.d("stato", "online");

                Document doc = Jsoup.connect("https://app-backend.example/api/language")
                        .header("User-Authorization", Funzioni.getUserToken())
                        .header("Custom-Language", Funzioni.getUserLanguage())
                        .ignoreContentType(true)
                        .get();

                JSONObject jsonObject = new JSONObject(doc.text());
                String stringadata = jsonObject.getString("data");

                jsonArray = new JSONArray(stringadata);

                // The data is saved only after it has parsed as a JSON array, so an invalid
                // response is never stored as the backup.
                salvadati(stringadata);

            } else {
                Log.d("stato", "offline");
                jsonArray = new JSONArray(datiBackuo);
            }

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject datoObect = jsonArray.getJSONObject(i);
                // Each array element must be a JSON object, from which Lingua builds itself.
                lingue.add(new Lingua(datoObect));
            }

            Intent intent = new Intent();
            intent.setAction("PrendiLingue");
            intent.putParcelableArrayListExtra("lingue", lingue);
            sendBroadcast(intent);

        } catch (IOException e) {
            // On an IO or JSON failure nothing is broadcast, so listeners receive neither
            // "PrendiLingue" nor an error.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void salvadati(String valore) {
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putString("linguabackup", valore);
        prefEditor.commit();
    }
}
