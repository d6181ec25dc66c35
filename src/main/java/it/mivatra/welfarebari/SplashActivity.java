/*
 * Decides at launch whether the user has to pick a language. onCreate reads the saved language
 * code from the "backup" preferences. If a code exists and Funzioni.updateVersion returns false,
 * the code is stored in Variabili.SIGLALINGUA and MainActivity opens. Otherwise the inner Risorse
 * task fetches the language list in the background, saves it under "linguabackup", pre-downloads
 * each language icon through Glide and then opens SelezionaLinguaActivity. Both routes pass
 * "AvvioApp" as true and finish the splash so it leaves the back stack.
 */
package it.mivatra.welfarebari;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import it.mivatra.welfarebari.utils.Funzioni;
import it.mivatra.welfarebari.utils.Variabili;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class SplashActivity extends AppCompatActivity {

    SharedPreferences prefs;
    @Override
    protected void attachBaseContext(Context newBase) {
        // Above API N_MR1 the base context is wrapped with the current Variabili.SIGLALINGUA
        // before the activity is built, so resources resolve in that language; older levels keep
        // the context unchanged.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            super.attachBaseContext(Funzioni.wrap(newBase, Variabili.SIGLALINGUA));
        } else {
            super.attachBaseContext(newBase);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);

        // Crashlytics starts before the task-root check, so it is set up even when the splash
        // closes at once.
        Fabric.with(this, new Crashlytics());
        //Se l'activity non è la radice del task, la splash viene chiusa
        if (!isTaskRoot()) {
            finish();
            return;
        }

        prefs = getApplicationContext().getSharedPreferences("backup", Context.MODE_PRIVATE);
        String scelta = prefs.getString("siglalingua",null);
        // When updateVersion returns true the saved choice is dropped, so the list is fetched
        // again and the user goes through language selection as on a first run.
        if(Funzioni.updateVersion(this)){
            scelta = null;
            Log.e("UPDATE_VERSION","SplashScreen(updateVersion) - scelta == null");
        }
        if(scelta != null) {
            Log.e("UPDATE_VERSION","SplashScreen - scelta != null");
            // scelta is non-null here, so the key exists and the "" default is never used; the
            // result equals scelta.
            Variabili.SIGLALINGUA = prefs.getString("siglalingua","");
            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
            Log.i("CHANGE_LANGUAGE_SA","valore: true");
            intent.putExtra("AvvioApp", true);
            startActivity(intent);
            finish();
        }else{
            new Risorse().execute();
        }

    }

    /**
     * Downloads the language data off the main thread, then navigates from onPostExecute on the
     * main thread. Every failure in handleActionLingue is caught and only printed, so
     * SelezionaLinguaActivity opens whether or not the download succeeded.
     */
    public class Risorse extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            handleActionLingue();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Intent i = new Intent(SplashActivity.this, SelezionaLinguaActivity.class);
            Log.i("CHANGE_LANGUAGE_SA","valore: true");
            i.putExtra("AvvioApp", true);
            startActivity(i);
            finish();
        }

        /**
         * Sends the request with the user token and user language headers and a 10-second timeout.
         * It parses the page text as a JSON object, reads its "data" field as a string and parses
         * that string again as an array.
         */
        private void handleActionLingue() {
            //creo la connessione all'url delle lingue

            try {
                Document doc = Jsoup.connect("https://lingue-service.example/api/language")
                        .header("User-Authorization", Funzioni.getUserToken())
                        .header("Custom-Language", Funzioni.getUserLanguage())
                        .ignoreContentType(true)
                        .timeout(10 * 1000)
                        .get();

                String json = new JSONObject(doc.text()).getString("data");
                JSONArray linguearray = new JSONArray(json);

                // The list text is saved before any icon loads, so a failed icon download still
                // leaves the list stored. A network or JSON error before this point leaves any
                // earlier "linguabackup" value unchanged.
                salvadati(json);

                //scarico in anticipo le icone delle lingue
                for (int i = 0; i < linguearray.length(); i++) {
                    JSONObject lingua = linguearray.getJSONObject(i);
                    // downloadOnly(50, 50).get() blocks this background thread until each icon is
                    // in Glide's cache, so icons download one at a time. An error on one icon ends
                    // the loop and skips the rest.
                    Glide.with(SplashActivity.this)
                            .load(lingua.getString("icona"))
                            .downloadOnly(50, 50)
                            .get();

                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }

        /**
         * commit writes synchronously and its boolean result is ignored. Because this runs on the
         * background thread, the write does not block the UI.
         */
        private void salvadati(String json) {
            SharedPreferences.Editor ed = prefs.edit();
            ed.putString("linguabackup", json);
            ed.commit();
        }
    }
}
