/*
 * Sends user registration and profile-update requests to the server and reports the outcome as a
 * text broadcast to this app. Both actions build an Utente, serialize it with Gson and POST it as
 * JSON to the user endpoint. The response's result code is mapped to one of "true", "false",
 * "username in uso" or "email in uso". Registration answers on "prendi risposta registrazione" and
 * modification on "prendi risposta modifica", each with the text in the "risposta" extra.
 */
package it.mivatra.welfarebari.servizi;

import android.app.IntentService;
import android.content.Intent;

import com.google.gson.Gson;

import it.mivatra.welfarebari.entity.Utente;
import it.mivatra.welfarebari.utils.Costanti;
import it.mivatra.welfarebari.utils.Funzioni;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class CreaUserService extends IntentService {

    public CreaUserService() {
        super("CreaUserService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("crea user".equals(action)) {
                creaUtente(intent.getStringExtra("username"), intent.getStringExtra("password"),
                        intent.getStringExtra("nome"), intent.getStringExtra("cognome"),
                        intent.getStringExtra("email"), intent.getStringExtra("telefono"),
                        intent.getStringExtra("ente"), intent.getStringExtra("tipo"),
                        "");

            } else if ("modifica user".equals(action)) {
                String id = intent.getStringExtra("id");
                // An empty id becomes 0, and any other value must parse as an int. The push level
                // extra defaults to 1 and is sent as text, so 1 becomes "1".
                int idUtente = id.isEmpty() ? 0 : Integer.parseInt(id);
                modificaUtente(idUtente, intent.getStringExtra("username"), "",
                        intent.getStringExtra("nome"), intent.getStringExtra("cognome"),
                        intent.getStringExtra("email"), intent.getStringExtra("telefono"),
                        intent.getStringExtra("ente"), "", "",
                        Integer.valueOf(intent.getIntExtra("livelloNotifichePush", 1)).toString());

            }
        }
    }

    private void modificaUtente(Integer id, String username, String password, String nome,
                                String cognome, String email, String telefono, String ente,
                                String privato, String ruolo, String livelloPush) {
        try {

            Utente utente = new Utente(id, username, "", nome, cognome, email, telefono, ente, "", "", livelloPush);
            Gson gson = new Gson();
            String json = gson.toJson(utente);

            Document doc = Jsoup.connect("https://app-backend.example/api/user")
                    .ignoreContentType(true)
                    .header("Content-Type", "application/json")
                    .header("User-Authorization", Funzioni.getUserToken())
                    .header("Custom-Language", Funzioni.getUserLanguage())
                    .timeout(Costanti.HTTP_REQUEST_TIMEOUT)
                    .requestBody(json)
                    .post();

            // The response must contain "data" holding a JSON object, plus a "result" string. A
            // missing key or an unparseable value throws JSONException, which the catch turns into
            // "false".
            JSONObject jsonObject = new JSONObject(doc.text());

            String stringadata = jsonObject.getString("data");
            new JSONObject(stringadata);
            String dati = jsonObject.getString("result");

            // Starting from "true" means an empty "result" counts as success. Any other code than
            // 200 gives "false", refined to "username in uso" for 409 and "email in uso" for 300.
            // Trace: Code "409" is not 200, so "false", then matches 409, giving "username in
            // uso". A non-numeric Code throws NumberFormatException and also ends as "false".
            String risposta = "true";

            if (dati != null && dati.length() > 0) {
                JSONObject risultato = new JSONObject(dati);
                String code = risultato.getString("Code");
                risultato.getString("Description");
                if (code == null || code.isEmpty() ||
                        Integer.parseInt(code) != 200) {
                    risposta = "false";
                    if (code != null && !code.isEmpty() && Integer.parseInt(code) == 409) {
                        risposta = "username in uso";
                    } else if (code != null && !code.isEmpty() && Integer.parseInt(code) == 300) {
                        risposta = "email in uso";
                    }
                }
            }

            inviaDati(risposta, "prendi risposta modifica");

        } catch (Exception ex) {
            ex.printStackTrace();
            inviaDati("false", "prendi risposta modifica");
        }

    }

    private void creaUtente(String username, String password, String nome,
                            String cognome, String email, String telefono, String ente,
                            String privato, String ruolo) {


        try {
            // New users are sent with id 0 and push level "1".
            Utente utente = new Utente(0, username, password, nome, cognome, email, telefono, ente, privato, "", "1");
            Gson gson = new Gson();
            String json = gson.toJson(utente);
            Document doc = Jsoup.connect("https://app-backend.example/api/user")
                    .ignoreContentType(true)
                    .header("Content-Type", "application/json")
                    .header("User-Authorization", Funzioni.getUserToken())
                    .header("Custom-Language", Funzioni.getUserLanguage())
                    .timeout(Costanti.HTTP_REQUEST_TIMEOUT)
                    .requestBody(json)
                    .post();

            JSONObject jsonObject = new JSONObject(doc.text());
            // Registration responses must contain "count" and "result"; if either is missing,
            // getString throws and the answer is "false".
            jsonObject.getString("count");
            String dati = jsonObject.getString("result");

            String risposta = "true";

            // Same code mapping as in modificaUtente; for example, Code "300" yields "email in
            // uso".
            if (dati != null && dati.length() > 0) {
                JSONObject risultato = new JSONObject(dati);
                String code = risultato.getString("Code");
                risultato.getString("Description");
                if (code == null || code.isEmpty() ||
                        Integer.parseInt(code) != 200) {
                    risposta = "false";
                    if (code != null && !code.isEmpty() && Integer.parseInt(code) == 409) {
                        risposta = "username in uso";
                    } else if (code != null && !code.isEmpty() && Integer.parseInt(code) == 300) {
                        risposta = "email in uso";
                    }
                }
            }

            inviaDati(risposta, "prendi risposta registrazione");

        } catch (Exception ex) {
            ex.printStackTrace();
            inviaDati("false", "prendi risposta registrazione");
        }

    }

    private void inviaDati(String risposta, String azione) {
        Intent intent = new Intent();
        intent.setAction(azione);
        // setPackage limits delivery to receivers inside this app.
        intent.setPackage(getPackageName());
        intent.putExtra("risposta", risposta);

        sendBroadcast(intent);
    }
}
