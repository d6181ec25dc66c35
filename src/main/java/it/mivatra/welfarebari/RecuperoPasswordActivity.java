/*
 * Handles a password reset request for an email address: resetPassword checks that the field is
 * filled, then runs ResettaPassword off the main thread. The task serializes a Utente carrying the
 * email to JSON, posts it to the user API and maps the nested result code to one of four outcome
 * keys. showAlertResetPass turns that key into a localized text in messagePass, and onPostExecute
 * shows it in a dialog whose OK button only closes it. doInBackground returns true on every path,
 * including failures, so the dialog appears after each request.
 */
package it.mivatra.welfarebari;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;

import it.mivatra.welfarebari.entity.Utente;
import it.mivatra.welfarebari.utils.Costanti;
import it.mivatra.welfarebari.utils.Funzioni;
import it.mivatra.welfarebari.utils.MailHelper;
import it.mivatra.welfarebari.utils.Variabili;

import java.util.Random;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class RecuperoPasswordActivity extends AppCompatActivity {

	EditText email;
	/**
	 * Assigned in inviaEmail; finisci and errore dismiss it, so it must already be set when they
	 * run.
	 */
	public ProgressDialog progress;
	/**
	 * Written by showAlertResetPass during doInBackground and read afterwards by onPostExecute.
	 */
	public String messagePass;

	@Override
	protected void attachBaseContext (Context newBase){
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
			super.attachBaseContext(Funzioni.wrap(newBase, Variabili.SIGLALINGUA));
		}else{
			super.attachBaseContext(newBase);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_recupero_password);

		email = (EditText) findViewById(R.id.input_email);


	}

	public void resetPassword (View view){
		if (validaForm()) {
			// The raw field text becomes parameters[0] of the task.
			new ResettaPassword().execute(email.getText().toString());
		}
	}

	private boolean validaForm()
	{
		// Only emptiness is checked; the error appears on the field and no request is sent.
		if (email.getText().toString().isEmpty())
		{
			email.setError(getString(R.string.obbligatorio));
			return false;
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home){ onBackPressed();
			return true;
		} //se è android.R.id.home ritorna indietro
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Each of the length characters is picked from characters with rng.nextInt, so "AB" with
	 * length 3 can give "BAB"; length 0 gives an empty string, and empty characters makes nextInt
	 * throw.
	 */
	public String generateString(Random rng, String characters, int length)
	{
		char[] text = new char[length];
		for (int i = 0; i < length; i++)
		{
			text[i] = characters.charAt(rng.nextInt(characters.length()));
		}
		return new String(text);
	}


	public void finisci() {

		progress.dismiss();

		setResult(RESULT_OK); //Set that the result is fine
		finish(); //Finish the activity
	}

	public void errore(){
		Snackbar.make(findViewById(R.id.main), R.string.invioErrore, Snackbar.LENGTH_SHORT).show();
		progress.dismiss();
	}

	private class ResettaPassword extends AsyncTask<String, Void, Boolean> {

		String pass;


		@Override
		protected Boolean doInBackground(String... parameters) {

			try {
				Document doc;
				String json;

				//Aggiorna Password NUOVO WELFARE BARI
				Utente user = new Utente(0, "", pass, "", "", parameters[0], "", "", "", "true", "");

				Gson gson = new Gson();
				json = gson.toJson(user);

				// Posts the JSON with the user token and language headers; ignoreContentType lets
				// Jsoup accept the JSON reply, which is read back through doc.text().
				doc = Jsoup.connect("https://portal.example/api/user")
						.ignoreContentType(true)
						.header("Content-Type", "application/json")
						.header("User-Authorization", Funzioni.getUserToken())
						.header("Custom-Language", Funzioni.getUserLanguage())
						.timeout(Costanti.HTTP_REQUEST_TIMEOUT).requestBody(json)
						.post();

				JSONObject jsonResult = new JSONObject(doc.text());
				// "result" holds a JSON string that is parsed a second time: Code 200 gives
				// "successo", 404 gives "no email", and any other number gives "no reset"; an
				// empty result gives "errore". A non-numeric Code makes parseInt throw, which ends
				// in the catch as "errore".
				String responseUserPass = jsonResult.getString("result");

				String resultUserPass="";
				//Controllo Esito Aggiornamento User
				if (responseUserPass != null && responseUserPass.length() > 0) {
					JSONObject jsonObject = new JSONObject(responseUserPass);
					String codUserPass = jsonObject.getString("Code");
					String messageUserPass = jsonObject.getString("Description");
					if (codUserPass != null && !codUserPass.isEmpty() && Integer.parseInt(codUserPass) == 200) {
						resultUserPass = "successo";
					} else if (codUserPass != null && !codUserPass.isEmpty() && Integer.parseInt(codUserPass) == 404) {
						resultUserPass = "no email";
					} else {
						resultUserPass = "no reset";
					}
				} else {
					resultUserPass = "errore";
				}
				//ALERT DIALOG Controllo Esito Aggiornamento User
				showAlertResetPass(resultUserPass);

				return true;

			} catch (Exception e) {
				//Errore
				showAlertResetPass("errore");
				e.printStackTrace();
				// Failures still return true, since the error message is already in messagePass.
				return true;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			AlertDialog.Builder builder = new AlertDialog.Builder(RecuperoPasswordActivity.this);
			builder.setMessage(messagePass)
					.setNegativeButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {}
					});

			AlertDialog dialog = builder.create();
			dialog.show();

		}

		private void noInternet() {
			Snackbar.make(findViewById(R.id.main), R.string.noInternet, Snackbar.LENGTH_SHORT).show();
		}

		//ALERT DIALOG ESITO

		private void showAlertResetPass(String esito) {
			// Any key other than the three known ones, "errore" included, maps to the server
			// connection message.
			try {
				//Esito Password
				messagePass = "";
				if (esito.equals("successo")) {
					messagePass = getString(R.string.reset_pass_ok);
				} else if (esito.equals("no email")) {
					messagePass = getString(R.string.no_email);
				} else if (esito.equals("no reset")) {
					messagePass = getString(R.string.no_reset);
				} else {
					messagePass = getString(R.string.server_connection_error);
				}
			} catch (Exception e) {

			}
		}

		//Invia Email con la Password
		private void inviaEmail(){
			//messaggio, titolo, destinatario, context
			MailHelper.sendMailPassword(getString(R.string.mess_email) + pass, "Password", email.getText().toString(), RecuperoPasswordActivity.this);

			// The progress dialog appears after the mail is handed to MailHelper and shows an
			// indeterminate spinner.
			progress  = ProgressDialog.show(RecuperoPasswordActivity.this, getString(R.string.attendere),
					getString(R.string.invioCorso), true);
		}
	}


}
