/*
 * Lets the user choose a push-notification level with three mutually exclusive check boxes and
 * sends it to CreaUserService together with the user's other data. onCreate reads the user and id
 * from the intent, checks the box for the current level and registers for the ACTIONMODIFICA
 * reply. settaNotificheClick starts the service and shows a progress dialog. The receiver closes
 * that dialog, saves the username and returns the updated user as the RESULT_OK extra "utente".
 */
package it.mivatra.welfarebari;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;

import it.mivatra.welfarebari.entity.Utente;
import it.mivatra.welfarebari.servizi.CreaUserService;
import it.mivatra.welfarebari.utils.Funzioni;
import it.mivatra.welfarebari.utils.Variabili;

public class SettaNotificheActivity extends AppCompatActivity {

    CheckBox checkBoxNessuna;
    CheckBox checkBoxSoloEvidenza;
    CheckBox checkBoxTutte;

    ProgressDialog progress;
    SharedPreferences prefs;
    String id;
    String tipo;
    /**
     * Comes from the caller, takes the chosen level in settaNotificheClick and is returned as the
     * result.
     */
    Utente utente;


    @Override
    protected void attachBaseContext(Context newBase) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1)
            super.attachBaseContext(Funzioni.wrap(newBase, Variabili.SIGLALINGUA));
        else
            super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setta_notifiche);
        // The "backup" file is where salvadati writes its values.
        prefs = getApplicationContext().getSharedPreferences("backup", Context.MODE_PRIVATE);
        tipo = prefs.getString("visibilita", "0");
        // Passed unchanged to the service with the edit.
        id = getIntent().getStringExtra("id");
        utente = getIntent().getParcelableExtra("utente");
        registraReceiver();

        // The user's level string must parse to 0, 1 or 2, because it indexes the three boxes; any
        // other value throws here in onCreate.
        checkBoxNessuna = (CheckBox) findViewById(R.id.checkbox_notifiche_nessuna);
        checkBoxSoloEvidenza = (CheckBox) findViewById(R.id.checkbox_notifiche_solo_evidenza);
        checkBoxTutte = (CheckBox) findViewById(R.id.checkbox_notifiche_tutte);
        // Le caselle mostrano il livello attuale: 0 nessuna, 1 solo in evidenza, 2 tutte.
        new CheckBox[]{checkBoxNessuna, checkBoxSoloEvidenza, checkBoxTutte}[Integer.parseInt(utente.getLivelloNotifichePush())].setChecked(true);

        // From API 21 the navigation bar is painted white.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, android.R.color.white));
        }
    }

    /**
     * commit writes synchronously, so the value is stored before the receiver calls finish.
     */
    private void salvadati(String dati, String chiave) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(chiave, dati);
        editor.commit();
    }

    private class ModificaBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals(ACTIONMODIFICA)) {
                    // Closes the dialog opened by settaNotificheClick before the result is
                    // returned.
                    progress.dismiss();
                    // Only the username is persisted before the user is returned as the result.
                    salvadati(utente.getUsername(), "username");

                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("utente", utente);
                    // The caller gets utente carrying the level set by settaNotificheClick.
                    SettaNotificheActivity.this.setResult(RESULT_OK, returnIntent);
                    finish();

                }
            } catch (Exception e) {
                Log.e("SettaNotificheActivity", e.toString());
            }
        }
    }


    ModificaBroadcast modificaBroadcast = new ModificaBroadcast();

    public static final String ACTIONMODIFICA = "prendi risposta modifica";
    IntentFilter intentFilter = new IntentFilter(ACTIONMODIFICA);


    /**
     * This is called once, from onCreate, and onDestroy unregisters; RECEIVER_NOT_EXPORTED is
     * mandatory from API 33.
     */
    private void registraReceiver() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(modificaBroadcast, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(modificaBroadcast, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(modificaBroadcast);
    }


    /**
     * Sends every user field plus the level with the action "modifica user". The level is also
     * stored in utente before the reply, so the returned user already carries it.
     */
    public void settaNotificheClick(View view) {
        try {
            Intent intent = new Intent(this, CreaUserService.class);
            intent.putExtra("username", utente.getUsername());
            intent.putExtra("id", id);
            intent.putExtra("telefono", utente.getTelefono());
            intent.putExtra("email", utente.getEmail());
            intent.putExtra("ente", utente.getEnte());
            intent.putExtra("nome", utente.getNome());
            intent.putExtra("cognome", utente.getCognome());
            // Il livello scelto con le caselle; nessuna casella scelta vale 1, come in CreaUserService.
            int livello = checkBoxNessuna.isChecked() ? 0 : (checkBoxTutte.isChecked() ? 2 : 1);
            intent.putExtra("livelloNotifichePush", livello);
            utente.setLivelloNotifichePush(String.valueOf(livello));

            intent.setAction("modifica user");
            startService(intent);
            // The dialog stays up until the ACTIONMODIFICA broadcast arrives.
            progress = ProgressDialog.show(this, getString(R.string.attendere), getString(R.string.modificaCorso), true);

        } catch (Exception e) {
        }
    }


    /**
     * Makes the boxes act like radio buttons: checking one clears the other two, and unchecking
     * one leaves none checked. For example, checking the all box while none is checked clears none
     * and sends level 2.
     */
    public void onCheckboxClicked(View view) {

        boolean checked = ((CheckBox) view).isChecked();

        switch (view.getId()) {
            case R.id.checkbox_notifiche_nessuna:
                if (checked) {
                    checkBoxSoloEvidenza.setChecked(false);
                    checkBoxTutte.setChecked(false);
                }
                break;
            case R.id.checkbox_notifiche_solo_evidenza:
                if (checked) {
                    checkBoxNessuna.setChecked(false);
                    checkBoxTutte.setChecked(false);
                }
                break;
            case R.id.checkbox_notifiche_tutte:
                if (checked) {
                    checkBoxNessuna.setChecked(false);
                    checkBoxSoloEvidenza.setChecked(false);

                }
                break;
        }
    }
}
