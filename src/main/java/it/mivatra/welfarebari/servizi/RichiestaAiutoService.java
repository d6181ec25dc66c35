/*
 * Submits a help request to the API and reports the outcome with an "invia aiuto" broadcast that
 * carries a "risposta" flag and a "percorso" link. The form fields arrive as intent extras, except
 * the picture, which is read from the shared Variabili.BASE64. They are wrapped in a Richiesta,
 * serialised with Gson and sent as the JSON body of a blocking Jsoup POST. Success is judged from
 * the reply's "count" and "data.Id" fields.
 */
package it.mivatra.welfarebari.servizi;

import android.app.IntentService;
import android.content.Intent;

import com.google.gson.Gson;

import it.mivatra.welfarebari.entity.Richiesta;
import it.mivatra.welfarebari.utils.Costanti;
import it.mivatra.welfarebari.utils.Funzioni;
import it.mivatra.welfarebari.utils.Variabili;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class RichiestaAiutoService extends IntentService {

    public RichiestaAiutoService() {
        super("RichiestaAiutoService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("invia richiesta".equals(action)) {
                final String nome = intent.getStringExtra("nome");
                final String sex = intent.getStringExtra("sex");
                final String eta = intent.getStringExtra("eta");
                final String lat = intent.getStringExtra("lat");
                final String lng = intent.getStringExtra("lng");
                final String indirizzo = intent.getStringExtra("indirizzo");
                final String descrizione = intent.getStringExtra("descrizione");
                // The picture does not come from the intent; whatever text Variabili.BASE64 holds
                // when this intent is handled is sent.
                final String picture = Variabili.BASE64;
                final String id = intent.getStringExtra("id");
                final String emailRequest = intent.getStringExtra("email_request");
                final String phoneRequest = intent.getStringExtra("phone_request");
                final String email = intent.getStringExtra("email");
                final String phone = intent.getStringExtra("phone");
                handleActionRichiesta(nome, sex, eta, lat, lng, indirizzo, descrizione, picture, id, emailRequest, phoneRequest, email, phone);
            }
        }
    }

    private void handleActionRichiesta(String nome, String sex, String eta, String lat, String lng, String indirizzo, String descrizione, String picture, String id, String emailRequest, String phoneRequest, String email, String phone) {
        Richiesta req;
        Document doc;
        String json;

        try {
            req = new Richiesta(nome, sex, eta, lat, lng, indirizzo, descrizione, picture, id, emailRequest, phoneRequest, email, phone);
            json = new Gson().toJson(req);
            doc = Jsoup.connect("https://welfare-api.example/api/help").ignoreContentType(true)
                    .header("Content-Type", "application/json")
                    .header("User-Authorization", Funzioni.getUserToken())
                    .header("Custom-Language", Funzioni.getUserLanguage())
                    .timeout(Costanti.HTTP_REQUEST_TIMEOUT).requestBody(json).post();

            JSONObject jsonObj = new JSONObject(doc.text());
            String data = jsonObj.getString("data");
            // count is read as text and converted later with Integer.parseInt, so a non-numeric
            // count ends in the catch.
            String count = jsonObj.getString("count");

            JSONObject datiRichiesta = new JSONObject(data);
            Integer id_request = datiRichiesta.getInt("Id");
            String link = "";
            String result = "";

            // Both tests must pass. For example, count "1" with Id 57 gives "true" and the "Link"
            // value, while count "0" or Id 0 gives "false" with an empty link.
            if (Integer.parseInt(count) > 0 && id_request > 0) {
                result = "true";
                link = datiRichiesta.getString("Link");
            } else {
                result = "false";
            }
            inviaDati(result, link);
        } catch (Exception e) {
            e.printStackTrace();
            // A failure anywhere, from the network to a missing "Id" or "Link" key, still
            // broadcasts "false" with an empty link, so the caller gets an answer.
            inviaDati("false", "");
        }
    }

    private void inviaDati(String result, String link) {
        Intent intent = new Intent();
        intent.setAction("invia aiuto");
        // result is the text "true" or "false", not a boolean extra, so receivers must compare
        // strings.
        intent.putExtra("risposta", result);
        intent.putExtra("percorso", link);
        sendBroadcast(intent);
    }
}
