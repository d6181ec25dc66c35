/*
 * Logs a user in and prepares local state for the session. A "login" intent sends the credentials
 * to the server. On success, the user, token and username are saved in the "backup" preferences
 * and several cached backups are emptied. The last-update date that CategoriaServizioService
 * compares against is also reset, the push token is handed to DeviceService and the local database
 * is reset. The outcome goes out as a "prendi risposta login" broadcast to this app, carrying
 * "successo", "in attesa" or "no login", the caller's "primo" flag and the user field.
 */
package it.mivatra.welfarebari.servizi;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.GsonBuilder;

import it.mivatra.welfarebari.entity.Utente;
import it.mivatra.welfarebari.utils.Costanti;
import it.mivatra.welfarebari.utils.Funzioni;
import it.mivatra.welfarebari.utils.Variabili;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class LoginService extends IntentService {


    Utente utente;
    SharedPreferences prefs;

    public LoginService() {
        super("LoginService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        prefs = getApplicationContext().getSharedPreferences("backup",
                Context.MODE_PRIVATE);

        if (intent != null) {
            final String action = intent.getAction();
            if ("login".equals(action)) {
                handleActionLogin(intent.getStringExtra("username"), intent.getStringExtra("password"),
                        intent.getBooleanExtra("primo", false));
            }
        }
    }

    private void handleActionLogin(String username, String password, Boolean primo) {

        try {
            // The authorization header is built by Funzioni from the given username and password.
            Document doc = Jsoup.connect("https://app-backend.example/api/login")
                    .ignoreContentType(true)
                    .header("User-Authorization", Funzioni.getUserToken(username, password))
                    .header("Custom-Language", Funzioni.getUserLanguage())
                    .timeout(Costanti.HTTP_REQUEST_TIMEOUT)
                    .get();
            // The stored token is cleared as soon as the request returns and is set again only on
            // success below, so a failed login leaves it empty.
            Funzioni.setUserToken("");
            JSONObject jsonObject = new JSONObject(doc.text());

            String stringadata = jsonObject.getString("data");
            String dati = jsonObject.getString("result");
            String risposta;

            // Outcomes: Code 200 with non-empty "data" gives "successo", and Code 200 with empty
            // data gives "no login". Code 406 gives "in attesa". Any other code, or an empty
            // "result", gives "no login".
            if (dati != null && dati.length() > 0) {
                JSONObject risultato = new JSONObject(dati);
                String code = risultato.getString("Code");
                risultato.getString("Description");
                if (code != null && !code.isEmpty() &&
                        Integer.parseInt(code) == 200) {

                    if (!stringadata.isEmpty()) {
                        risposta = "successo";
                        JSONObject datiLogin = new JSONObject(stringadata);
                        String utenteString = datiLogin.getString("User");
                        // The "User" JSON is parsed into Utente and also saved unchanged as
                        // "utenteBack".
                        utente = new GsonBuilder().create().fromJson(utenteString, Utente.class);
                        salvadati(utente.getPrivato(), "visibilita");
                        salvadati(username, "username");
                        salvadati(datiLogin.getString("Token"), "token");
                        salvadati(utenteString, "utenteBack");
                        Funzioni.setUserToken(datiLogin.getString("Token"));
                        // Resets the date that CategoriaServizioService compares with the server's
                        // update date.
                        salvadati("1977-07-07 07:07:07", "lsta update");
                        salvadati("aggiornare", "true");

                        Log.i("UPDATENEWS_BACKUP", "news count:" + (Variabili.notizie != null ? Variabili.notizie.size() + "" : " null"));

                        // The cached lists are cleared by writing empty strings rather than
                        // removing the keys, so readers get "" and not their default value.
                        salvadati("", "notiziebackup");
                        salvadati("", "pratichebackup");
                        salvadati("", "categoriebackup");

                        salvadati("", "strutturebackup");
                        salvadati("", "strutturemenubackup");


                        try {
                            // Push registration never blocks login: a null FCM token or no
                            // connectivity skips it, and a non-numeric language code throws
                            // NumberFormatException, which is only logged. Example: language "2"
                            // gives idLingua 2, and an empty language keeps 1.
                            int idUtente = utente != null ? utente.getId() : 0;
                            String token = FirebaseInstanceId.getInstance().getToken();
                            Log.e("FCMToken", "token " + token);
                            int idLingua = 1;
                            if (Funzioni.getUserLanguage() != null && Funzioni.getUserLanguage().length() > 0) {
                                idLingua = Integer.parseInt(Funzioni.getUserLanguage());
                            }

                            if (token != null && Funzioni.isConnesso(getApplicationContext())) {
                                setDevice(token,
                                        "",
                                        "",
                                        "",
                                        "",
                                        "",
                                        "",
                                        idUtente,
                                        idLingua);
                            }
                        } catch (Exception ex) {
                            Log.e("Device Login", ex.toString());
                        }

                        // Runs after all preferences are written and after DeviceService has been
                        // started.
                        Funzioni.resetLocalDB();

                    } else {
                        risposta = "no login";
                    }
                } else if (code != null && !code.isEmpty() &&
                        Integer.parseInt(code) == 406) {
                    risposta = "in attesa";
                } else {
                    risposta = "no login";
                }
            } else {
                risposta = "no login";
            }
            inviaDati(risposta, primo, utente);
            // Returning here skips the fallback broadcast below, which is reached only after an
            // IOException or JSONException.
            return;

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        inviaDati("no login", primo, utente);
    }

    private void setDevice(String codice, String codicealfanumerico, String marca, String modello,
                           String sistemaOperativo, String versioneSistemaOperativo,
                           String stringa, int idUtente, int idLingua) {

        // The request is delegated to DeviceService, which repeats the connectivity check and runs
        // the POST on its own worker thread.
        final Intent i = new Intent(this, DeviceService.class);
        i.setAction("set device");
        i.putExtra("deviceToken", codice);
        i.putExtra("deviceIdUtente", idUtente);
        i.putExtra("deviceIdLingua", idLingua);

        Log.e("SETDEVICEFCM", "deviceToken: " + codice + " deviceIdUtente: " + idUtente + " deviceIdLingua: " + idLingua);

        startService(i);

    }

    private void inviaDati(String risposta, Boolean primo, Utente user) {
        Intent intent = new Intent();
        intent.setAction("prendi risposta login");
        intent.setPackage(getPackageName());
        intent.putExtra("risposta", risposta);
        intent.putExtra("primo", primo);
        // Utente is put as an extra, so it must be Serializable or Parcelable. It carries the
        // field's current value, which a failed login does not set.
        intent.putExtra("utente", user);
        sendBroadcast(intent);
    }

    private void salvadati(String valore, String chiave) {
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putString(chiave, valore);
        prefEditor.commit();
    }
}
