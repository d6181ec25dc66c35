/*
 * Edits a user profile. onCreate fills a form from the Utente passed in the launching intent and
 * reads a stored visibility type from the "backup" preferences; that type decides whether the ente
 * field is shown and which fields are required. inviaModifica validates the form, sends every
 * field to CreaUserService with action "modifica user" and shows a progress dialog. The reply
 * arrives as a broadcast with action ACTIONMODIFICA. Its "risposta" extra leads to a field error,
 * a snackbar, or copying the edits into utente, storing the username and finishing with RESULT_OK.
 * The receiver is registered in onCreate before any request can be sent.
 */
package it.mivatra.welfarebari;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import it.mivatra.welfarebari.entity.Utente;
import it.mivatra.welfarebari.servizi.CreaUserService;
import it.mivatra.welfarebari.utils.Funzioni;
import it.mivatra.welfarebari.utils.Variabili;

public class ModificaProfiloActivity extends AppCompatActivity {

    /**
     * Created only by inviaModifica and dismissed only by the receiver, so it spans the time from
     * sending a request to getting the reply.
     */
    ProgressDialog progress;

    /**
     * The filter built from this action admits only these broadcasts, and onReceive checks the
     * action again before reading the reply.
     */
    public static final String ACTIONMODIFICA = "prendi risposta modifica";

    /**
     * The same instance must go to registerReceiver and unregisterReceiver, so it is held in a
     * field rather than created per call.
     */
    ModificaBroadcast modificaBroadcast = new ModificaBroadcast();
    IntentFilter filte = new IntentFilter(ACTIONMODIFICA);

    TextInputLayout enteLayout;
    EditText username,
            nome,
            cognome,
            email,
            telefono,
            ente;

    /**
     * The selected position is the push notification level. settaForm turns the stored string into
     * a position and the receiver turns the position back into a string, so list index and level
     * match one to one.
     */
    Spinner notifiche;

    /**
     * Left untouched until the service answers "true", so a rejected edit leaves the caller's data
     * unchanged.
     */
    Utente utente;

    String id;

    /**
     * "0" hides ente. Only "1" or "2" make nome, cognome and ente required; any other value leaves
     * them optional.
     */
    String tipo;
    SharedPreferences prefs;

    @Override
    protected void attachBaseContext(Context newBase) {
        // On API levels above N_MR1 (26 and up) the base context passes through Funzioni.wrap with
        // Variabili.SIGLALINGUA; older levels get it unchanged.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            super.attachBaseContext(Funzioni.wrap(newBase, Variabili.SIGLALINGUA));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifica_profilo);

        //Register BroadcastReceiver
        //to receive event from our service
        registerReceiver(modificaBroadcast, filte);

        // Same preferences file that salvadati later writes the new username into.
        prefs = getApplicationContext().getSharedPreferences(
                "backup", Context.MODE_PRIVATE);

        // With nothing stored the default "0" applies: ente is hidden and only username, email and
        // telefono are required.
        tipo = prefs.getString("visibilita", "0");

        // Not read or checked here, only forwarded to the service with the edited fields.
        id = getIntent().getStringExtra("id");

        // Must be present, because settaForm dereferences it at the end of onCreate.
        utente = getIntent().getParcelableExtra("utente");

        enteLayout = (TextInputLayout) findViewById(R.id.input_layout_ente);

        username = (EditText) findViewById(R.id.input_username);
        nome = (EditText) findViewById(R.id.input_nome);
        cognome = (EditText) findViewById(R.id.input_cognome);
        email = (EditText) findViewById(R.id.input_email);
        telefono = (EditText) findViewById(R.id.input_telefono);
        ente = (EditText) findViewById(R.id.input_ente);

        // Only hides the input; its text is still sent to the service and copied into utente on
        // success.
        if (tipo.equalsIgnoreCase("0")) {
            enteLayout.setVisibility(View.GONE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Guarded because setNavigationBarColor exists only from API 21.
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, android.R.color.white));
        }

        notifiche = (Spinner) findViewById(R.id.notifiche);

        // Runs last, because it needs both the views found above and utente.
        settaForm();

    }

    /**
     * commit writes synchronously and its boolean result is ignored; the only caller stores the
     * username under "username".
     */
    private void salvadati(String user, String nomeChiave) {

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(nomeChiave, user);
        editor.commit();

    }

    private class ModificaBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTIONMODIFICA)) {
                // Compared case-insensitively against four known answers; any other text only
                // dismisses the dialog and leaves the screen as it is.
                String risposta = intent.getStringExtra("risposta");

                // progress is only assigned in inviaModifica: a screen rebuilt (e.g. rotated) while
                // the reply was on its way has no dialog.
                if (progress != null)
                    progress.dismiss();

                // Server-side conflicts show up as inline errors and the screen stays open, so the
                // user can change the value and send again.
                if (risposta.equalsIgnoreCase("username in uso")) {
                    username.setError(getString(R.string.usernameUso));
                } else if (risposta.equalsIgnoreCase("email in uso")) {
                    email.setError(getString(R.string.email_usata));
                } else if (risposta.equalsIgnoreCase("true")) {
                    // aggiorno l'utente, salvo in sharedpreferences lo username
                    // dopo faccio tornare indietro

                    utente.setCognome(cognome.getText().toString());
                    utente.setNome(nome.getText().toString());
                    utente.setEmail(email.getText().toString());
                    utente.setEnte(ente.getText().toString());
                    utente.setTelefono(telefono.getText().toString());
                    utente.setUsername(username.getText().toString());
                    // For example, position 2 becomes "2", the same form settaForm parses when the
                    // screen opens again.
                    Integer posizione = notifiche.getSelectedItemPosition();
                    utente.setLivelloNotifichePush(posizione.toString());

                    salvadati(utente.getUsername(), "username");

                    // The caller receives the updated utente as this activity's result, not only
                    // the username kept in preferences.
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("utente", utente);
                    ModificaProfiloActivity.this.setResult(Activity.RESULT_OK, returnIntent);
                    ModificaProfiloActivity.this.finish();


                } else if (risposta.equalsIgnoreCase("false")) {
                    // Any exception from building or showing the snackbar is logged under
                    // "ModificaActivity" instead of being thrown out of onReceive.
                    try {
                        Snackbar.make(findViewById(android.R.id.content), R.string.modificaError, Snackbar.LENGTH_SHORT)
                                .show();
                    } catch (Exception e) {
                        Log.e("ModificaActivity", e.toString());
                    }
                }
            }

        }
    }

    /**
     * getLivelloNotifichePush must hold a decimal integer that is a valid spinner position; for
     * example "1" selects the second entry.
     */
    private void settaForm() {
        username.setText(utente.getUsername());
        nome.setText(utente.getNome());
        cognome.setText(utente.getCognome());
        email.setText(utente.getEmail());
        telefono.setText(utente.getTelefono());
        ente.setText(utente.getEnte());
        notifiche.setSelection(Integer.parseInt(utente.getLivelloNotifichePush()));
    }

    /**
     * Checks fields in a fixed order and stops at the first failure, setting an inline error and
     * showing one OK dialog. Fields that passed before it have their errors cleared. Example: with
     * tipo "1", username "abc" and nome empty, the username error is cleared, nome gets an error,
     * false is returned and email is never checked.
     */
    private boolean validaForm() {

        if (username.getText().toString().isEmpty()) {
            username.setError(getString(R.string.obbligatorio));

            AlertDialog.Builder builderOperazione = new AlertDialog.Builder(this);

            builderOperazione
                    .setMessage(getString(R.string.obbligatorio) + " username")
                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

            AlertDialog scelta = builderOperazione.create();
            scelta.show();
            return false;
        } else
            username.setError(null);

        // The limit is inclusive: 20 characters pass, 21 fail.
        if (username.getText().length() > 20) {
            username.setError(getString(R.string.userLungoError));

            AlertDialog.Builder builderOperazione = new AlertDialog.Builder(this);

            builderOperazione
                    .setMessage(getString(R.string.userLungoError))
                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

            AlertDialog scelta = builderOperazione.create();
            scelta.show();
            return false;
        } else
            username.setError(null);

        // Skipped for every type except "1" and "2", so an empty nome passes for type "0".
        if (nome.getText().toString().isEmpty() && (tipo.equalsIgnoreCase("1") || tipo.equalsIgnoreCase("2"))) {
            nome.setError(getString(R.string.obbligatorio));

            AlertDialog.Builder builderOperazione = new AlertDialog.Builder(this);

            builderOperazione
                    .setMessage(getString(R.string.obbligatorio) + " " + getString(R.string.nome))
                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

            AlertDialog scelta = builderOperazione.create();
            scelta.show();
            return false;
        } else
            nome.setError(null);

        if (cognome.getText().toString().isEmpty() && (tipo.equalsIgnoreCase("1") || tipo.equalsIgnoreCase("2"))) {
            cognome.setError(getString(R.string.obbligatorio));

            AlertDialog.Builder builderOperazione = new AlertDialog.Builder(this);

            builderOperazione
                    .setMessage(getString(R.string.obbligatorio))
                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

            AlertDialog scelta = builderOperazione.create();
            scelta.show();
            return false;
        } else
            cognome.setError(null);

        // Email and telefono are required for every type. Only emptiness is checked, not format.
        if (email.getText().toString().isEmpty()) {
            email.setError(getString(R.string.obbligatorio));

            AlertDialog.Builder builderOperazione = new AlertDialog.Builder(this);

            builderOperazione
                    .setMessage(getString(R.string.obbligatorio) + " " + getString(R.string.email))
                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

            AlertDialog scelta = builderOperazione.create();
            scelta.show();
            return false;
        } else {
            email.setError(null);
        }

        if (telefono.getText().toString().isEmpty()) {
            telefono.setError(getString(R.string.obbligatorio));

            AlertDialog.Builder builderOperazione = new AlertDialog.Builder(this);

            builderOperazione
                    .setMessage(getString(R.string.obbligatorio) + " " + getString(R.string.telefono))
                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

            AlertDialog scelta = builderOperazione.create();
            scelta.show();
            return false;
        } else {
            telefono.setError(null);
        }

        // Checked last. It is not required for type "0", where its input is hidden.
        if (ente.getText().toString().isEmpty() && (tipo.equalsIgnoreCase("1") || tipo.equalsIgnoreCase("2"))) {
            ente.setError(getString(R.string.obbligatorio));

            AlertDialog.Builder builderOperazione = new AlertDialog.Builder(this);

            builderOperazione
                    .setMessage(getString(R.string.obbligatorio))
                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

            AlertDialog scelta = builderOperazione.create();
            scelta.show();
            return false;
        } else {
            ente.setError(null);
        }

        // Reached only when every check above passed, so each field's error has been cleared.
        return true;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Registered once in onCreate and unregistered only here, the receiver stays active while
        // the activity is stopped, so a late reply can still finish it in the background.
        unregisterReceiver(modificaBroadcast);
    }

    public void inviaModifica(View view) {
        // When validation fails, nothing is sent and no dialog appears beyond the validation
        // alert.
        if (validaForm()) {

            Intent modificaIntent = new Intent(ModificaProfiloActivity.this, CreaUserService.class);
            modificaIntent.putExtra("username", username.getText().toString());
            modificaIntent.putExtra("id", id);
            modificaIntent.putExtra("telefono", telefono.getText().toString());
            modificaIntent.putExtra("email", email.getText().toString());
            modificaIntent.putExtra("ente", ente.getText().toString());
            modificaIntent.putExtra("nome", nome.getText().toString());
            modificaIntent.putExtra("cognome", cognome.getText().toString());
            // Sent as an int position, while utente stores the level as a string.
            modificaIntent.putExtra("livelloNotifichePush", notifiche.getSelectedItemPosition());

            // The service receives this action string together with the field extras.
            modificaIntent.setAction("modifica user");

            startService(modificaIntent);

            // Indeterminate and shown right after startService; it stays up until the receiver
            // dismisses it.
            progress = ProgressDialog.show(ModificaProfiloActivity.this, getString(R.string.attendere), getString(R.string.modificaCorso), true);

        }
    }
}
