/*
 * Registers the device's push token with the server. A "set device" intent carries the token, the
 * user id and the language id. When the device is online, setDevice serializes a Device with those
 * values, and empty strings for its other fields, and POSTs it as JSON. The outcome is not
 * broadcast; failures are only printed.
 */
package it.mivatra.welfarebari.servizi;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import it.mivatra.welfarebari.entity.Device;
import it.mivatra.welfarebari.entity.Utente;
import it.mivatra.welfarebari.utils.Costanti;
import it.mivatra.welfarebari.utils.Funzioni;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class DeviceService extends IntentService {

    Utente utente;
    SharedPreferences prefs;

    public DeviceService() {
        super("DeviceService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        prefs = getApplicationContext().getSharedPreferences("backup",
                Context.MODE_PRIVATE);

        if (intent != null) {
            final String action = intent.getAction();
            if ("set device".equals(action)) {
                String deviceToken = intent.getStringExtra("deviceToken");
                // Missing extras default to user id 0 and language id 1.
                int deviceIdUtente = intent.getIntExtra("deviceIdUtente", 0);
                int deviceIdLingua = intent.getIntExtra("deviceIdLingua", 1);

                // Without connectivity the request is skipped entirely, not queued or retried.
                if (Funzioni.isConnesso(getApplicationContext())) {
                    setDevice(deviceToken,
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            deviceIdUtente,
                            deviceIdLingua);
                }
            }
        }

    }

    private void setDevice(String codice, String codicealfanumerico, String marca, String modello,
                           String sistemaOperativo, String versioneSistemaOperativo, String stringa,
                           int idUtente, int idLingua) {

        try {

            // Only the token and the two ids carry data; every other Device field arrives here as
            // an empty string.
            Device device = new Device(codice, codicealfanumerico, marca, modello, sistemaOperativo, versioneSistemaOperativo, stringa, idUtente, idLingua);
            Gson gson = new Gson();
            String json = gson.toJson(device);

            Document doc = Jsoup.connect("https://app-backend.example/api/device")
                    .ignoreContentType(true)
                    .header("Content-Type", "application/json")
                    .header("User-Authorization", Funzioni.getUserToken())
                    .header("Custom-Language", Funzioni.getUserLanguage())
                    .timeout(Costanti.HTTP_REQUEST_TIMEOUT)
                    .requestBody(json)
                    .post();

            // The response must hold "data" as a JSON object. Otherwise a JSONException is thrown
            // and only printed, the same as any network error.
            JSONObject jsonObject = new JSONObject(doc.text());
            String dati = jsonObject.getString("data");
            new JSONObject(dati);


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void inviaDati(String risposta, Boolean primo, Utente user) {
        Intent intent = new Intent();
        intent.setAction("prendi risposta login");
        intent.setPackage(getPackageName());
        intent.putExtra("risposta", risposta);
        intent.putExtra("primo", primo);
        intent.putExtra("utente", user);
        sendBroadcast(intent);
    }

    private void salvadati(String valore, String chiave) {
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putString(chiave, valore);
        prefEditor.commit();
    }

}
