/*
 * Collects a registration form, checks it in a fixed order and sends the values to CreaUserService
 * as a "crea user" Intent. A BroadcastReceiver listens for the ACTIONREGISTRAZIONE reply. It is
 * registered in onCreate and unregistered in onDestroy. On a reply it closes the progress dialog
 * opened by onClickIscriviti and marks the username or email field on a conflict. On success it
 * returns username and password to the calling activity with RESULT_OK. The "tipo" extra from the
 * launching Intent decides whether the ente field is shown and whether nome, cognome and ente are
 * required.
 */
package it.mivatra.welfarebari;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import it.mivatra.welfarebari.servizi.CreaUserService;
import it.mivatra.welfarebari.utils.Funzioni;
import it.mivatra.welfarebari.utils.Variabili;

public class RegistrazioneActivity extends AppCompatActivity
{
    /**
     * The same string builds the receiver's IntentFilter and is compared again in onReceive, so a
     * reply is only handled if it is broadcast with exactly this action.
     */
    public static final String ACTIONREGISTRAZIONE = "prendi risposta registrazione";
    EditText username, password, confermaPassword, nome, cognome, email, telefono, ente;
    /**
     * Null until the first valid submit; each submit stores a new dialog here, which the receiver
     * dismisses when a reply comes.
     */
    ProgressDialog progress;
    RegistrazioneBroadcast registrazioneBroadcast = new RegistrazioneBroadcast();
    IntentFilter filte =new IntentFilter(ACTIONREGISTRAZIONE);
    TextInputLayout enteLayout;
    TextView leggi;
    /**
     * Read from the launching Intent, default 0. Only the value 1 keeps the ente field visible,
     * while any value above 0 makes nome, cognome and ente mandatory in validaForm.
     */
    int tipo;
    SwitchCompat trattamento;


    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Above API 25 the base context is replaced by Funzioni.wrap applied to the language code
        // in Variabili.SIGLALINGUA; older versions receive the context unchanged.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1)
        {
            super.attachBaseContext(Funzioni.wrap(newBase, Variabili.SIGLALINGUA));
        } else
        {
            super.attachBaseContext(newBase);
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState)
    {



        super.onCreate(savedInstanceState);
        // Registered once here and unregistered in onDestroy, so each reply is handled once.
        this.registerReceiver(this.registrazioneBroadcast, filte);
        // With no "tipo" extra the value is 0, which hides ente and skips the nome, cognome and
        // ente checks.
        tipo =getIntent().getIntExtra("tipo",0);
        setContentView(R.layout.activity_registrazione);
        trattamento=(SwitchCompat)findViewById(R.id.switch1);

        enteLayout= (TextInputLayout) findViewById(R.id.input_layout_ente);

        username = (EditText) findViewById(R.id.input_username);
        password = (EditText) findViewById(R.id.input_password);
        confermaPassword = (EditText) findViewById(R.id.input_passwordConferma);
        nome = (EditText) findViewById(R.id.input_nome);
        cognome = (EditText) findViewById(R.id.input_cognome);
        email = (EditText) findViewById(R.id.input_email);
        leggi=(TextView)findViewById(R.id.LeggiDecreto);

        telefono = (EditText) findViewById(R.id.input_telefono);
        ente = (EditText) findViewById(R.id.input_ente);

        // The empty branch leaves the layout as inflated for tipo 1; every other value sets GONE,
        // so the ente field takes no space.
        if(tipo == 1)
        {

        }
        else
        {
            enteLayout.setVisibility(View.GONE);

        }

        // setNavigationBarColor exists only from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, android.R.color.white));
        }



        leggi.setOnClickListener(browser("registration.example/public/privacy-policy/privacy.html"));


    }
    /**
     * Builds a click listener that opens the address in an ACTION_VIEW activity. When no installed
     * app handles it, the ActivityNotFoundException is caught and a Snackbar is shown on the
     * clicked view instead of crashing.
     */
    private View.OnClickListener browser(final String gotoURL) {
        return new View.OnClickListener() {
            public void onClick(View v) {
                Intent openURL = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + gotoURL));
                try {
                    startActivity(openURL);
                } catch (ActivityNotFoundException e) {
                    Snackbar.make(v, "There is no browser client installed.", Snackbar.LENGTH_LONG) .setAction("Action", null).show();
                }
            }
        };
    }

    /**
     * Does nothing when validaForm returns false, since that method has already marked the field
     * and shown its dialog. Otherwise every field is sent as a String extra, ente included even
     * when its field is hidden.
     */
    public void onClickIscriviti(View view)
    {
        if (validaForm())
        {
            Intent creaUser = new Intent(RegistrazioneActivity.this, CreaUserService.class);
            creaUser.putExtra("username", username.getText().toString());
            creaUser.putExtra("password", password.getText().toString());
            creaUser.putExtra("telefono", telefono.getText().toString());
            creaUser.putExtra("email", email.getText().toString());
            creaUser.putExtra("ente", ente.getText().toString());
            creaUser.putExtra("nome", nome.getText().toString());
            creaUser.putExtra("cognome", cognome.getText().toString());
            // tipo travels as a String, not an int, so the receiving side must read it with
            // getStringExtra.
            creaUser.putExtra("tipo", String.valueOf(tipo));

            creaUser.setAction("crea user");
            this.startService(creaUser);
            // The indeterminate dialog stays open until RegistrazioneBroadcast dismisses it when a
            // reply arrives.
            progress = ProgressDialog.show(this, getString(R.string.attendere), getString(R.string.registrazioneCorso), true);


        }


    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Balances the registration in onCreate; without it the activity's receiver would stay
        // registered after the screen is gone.
        this.unregisterReceiver(this.registrazioneBroadcast);
    }
    /**
     * Checks run in a fixed order and stop at the first failure: username empty, over 20
     * characters, then password empty, under 6, over 45, then the confirmation, nome, cognome,
     * email, telefono, ente and the consent switch. A failure sets the field error, shows a dialog
     * whose Ok button only closes it, and returns false. Errors on fields later in the order are
     * not cleared, because the method returns before their setError(null). For example, the
     * password "abcde" fails the under-6 check, so the confirmation is never compared.
     */
    private boolean validaForm()
    {
        if (username.getText().toString().isEmpty())
        {
            username.setError(getString(R.string.obbligatorio));

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setMessage(getString(R.string.obbligatorio) + " username")
                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            //Mostro il messaggio
            AlertDialog alert = builder.create();
            alert.show();

            return false;
        }
        else if(username.getText().length()>20)
        {
            username.setError(getString(R.string.userLungoError));
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setMessage(getString(R.string.userLungoError))
                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            //Mostro il messaggio
            AlertDialog alert = builder.create();
            alert.show();
            return false;
        }
        else if (password.getText().toString().isEmpty())
      {
          password.setError(getString(R.string.obbligatorio));
          AlertDialog.Builder builder = new AlertDialog.Builder(this);

          builder.setMessage(getString(R.string.obbligatorio) + " password")
                  .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int id) {
                      }
                  });
          //Mostro il messaggio
          AlertDialog alert = builder.create();
          alert.show();
          return false;
      }
      else if (password.getText().length()<6)
      {
              password.setError(getString(R.string.passwordInvalid));
              AlertDialog.Builder builder = new AlertDialog.Builder(this);

              builder.setMessage(getString(R.string.passwordInvalid))
                      .setNegativeButton("Ok", new DialogInterface.OnClickListener()
                      {
                          @Override
                          public void onClick(DialogInterface dialog, int id) {
                          }
                      });
              //Mostro il messaggio
              AlertDialog alert = builder.create();
              alert.show();
              return false;
      }
      else
      {
              password.setError(null);
      }

      // This separate if runs only after the chain above found no problem, so it sees a non-empty
      // password of at least 6 characters.
      if (password.getText().length()>45)
      {
          password.setError(getString(R.string.passLungaError));
          AlertDialog.Builder builder = new AlertDialog.Builder(this);

          builder.setMessage(getString(R.string.passLungaError))
                  .setNegativeButton("Ok", new DialogInterface.OnClickListener()
                  {
                      @Override
                      public void onClick(DialogInterface dialog, int id)
                      {
                      }
                  });
          //Mostro il messaggio
          AlertDialog alert = builder.create();
          alert.show();
          return false;

      }
        else
      {
          password.setError(null);
      }
      // Exact, case-sensitive comparison with no trimming: "Abc123" and "abc123 " both fail
      // against "abc123".
      if (!(confermaPassword.getText().toString()).equals(password.getText().toString()))
        {
                confermaPassword.setError(getString(R.string.passError));
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setMessage(getString(R.string.passError))
                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            //Mostro il messaggio
            AlertDialog alert = builder.create();
            alert.show();
                return false;
        }
        else
      {
              confermaPassword.setError(null);
      }

      // Required only when tipo is above 0; with tipo 0 an empty nome passes.
      if (nome.getText().toString().isEmpty()&& tipo>0)
      {
              nome.setError(getString(R.string.obbligatorio));

          AlertDialog.Builder builder = new AlertDialog.Builder(this);

          builder.setMessage(getString(R.string.obbligatorio) + " " + getString(R.string.nome))
                  .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int id) {
                      }
                  });
          //Mostro il messaggio
          AlertDialog alert = builder.create();
          alert.show();
              return false;
      }
      else
      {
              nome.setError(null);
      }

      if (cognome.getText().toString().isEmpty() && tipo > 0)
      {
              // Here the field error carries the field label while the dialog shows only the
              // generic message, the reverse of the nome check.
              cognome.setError(getString(R.string.obbligatorio) + " " + getString(R.string.cognome));

          AlertDialog.Builder builder = new AlertDialog.Builder(this);

          builder.setMessage(getString(R.string.obbligatorio))
                  .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int id) {
                      }
                  });
          //Mostro il messaggio
          AlertDialog alert = builder.create();
          alert.show();
              return false;
      }
      else
      {
              cognome.setError(null);
      }
      // Only emptiness is checked; any non-empty text is accepted as email.
      if (email.getText().toString().isEmpty())
      {
              email.setError(getString(R.string.obbligatorio));
          AlertDialog.Builder builder = new AlertDialog.Builder(this);

          builder.setMessage(getString(R.string.obbligatorio) + " " + getString(R.string.email))
                  .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int id) {
                      }
                  });
          //Mostro il messaggio
          AlertDialog alert = builder.create();
          alert.show();
              return false;
      }
      else
      {
              email.setError(null);
      }

      if (telefono.getText().toString().isEmpty())
      {
              telefono.setError(getString(R.string.obbligatorio));
          AlertDialog.Builder builder = new AlertDialog.Builder(this);

          builder.setMessage(getString(R.string.obbligatorio) + " " + getString(R.string.telefono))
                  .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int id) {
                      }
                  });
          //Mostro il messaggio
          AlertDialog alert = builder.create();
          alert.show();
              return false;
      }
      else
      {
              telefono.setError(null);
      }

        // Like nome and cognome, ente is required only when tipo is above 0.
        if (ente.getText().toString().isEmpty() && tipo > 0)
      {
              ente.setError(getString(R.string.obbligatorio) + " " + getString(R.string.ente));

              AlertDialog.Builder builder = new AlertDialog.Builder(this);

              builder.setMessage(getString(R.string.obbligatorio))
                      .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                          @Override
                          public void onClick(DialogInterface dialog, int id) {
                          }
                      });
              //Mostro il messaggio
              AlertDialog alert = builder.create();
              alert.show();
              return false;

      }
        else
        {
            ente.setError(null);
        }
        // The consent switch must be on. This branch sets no field error and shows only the
        // dialog.
        if(!trattamento.isChecked())
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setMessage(getString(R.string.trattamentoErrore))
                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            //Mostro il messaggio
            AlertDialog alert = builder.create();
            alert.show();
            return false;

        }
        else
        {
            trattamento.setError(null);

        }

        return true;
    }
    /**
     * Inner class, so it reads the activity's progress, username, password and email fields
     * directly.
     */
    private class RegistrazioneBroadcast extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if(intent.getAction().equals(ACTIONREGISTRAZIONE))
            {
                // The reply is matched case-insensitively against four values. Any other value
                // only closes the dialog and leaves the form unchanged.
                String risposta = intent.getStringExtra("risposta");

                // A screen rebuilt (e.g. rotated) while the reply was on its way has no dialog.
                if (progress != null)
                    progress.dismiss();

                // Username and email conflicts only mark the field, with no dialog, so the user
                // can edit it and submit again.
                if(risposta.equalsIgnoreCase("username in uso"))
                {
                    username.setError(getString(R.string.usernameUso));
                }
                else if(risposta.equalsIgnoreCase("email in uso"))
                {
                    email.setError(getString(R.string.email_usata));
                }
                else if(risposta.equalsIgnoreCase("true"))
                {
                    // The result carries the credentials just entered back to the caller.
                    // setResult must come before finish for the result to be delivered.
                    Intent main =new Intent();
                    main.putExtra("username", username.getText().toString());
                    main.putExtra("password", password.getText().toString());
                    RegistrazioneActivity.this.setResult(Activity.RESULT_OK, main);
                    finish();
                }
                else if(risposta.equalsIgnoreCase("false"))
                {
                    // Any exception from building or showing the Snackbar is logged instead of
                    // escaping onReceive, and the form stays open for another try.
                    try
                    {
                        Snackbar.make(findViewById(android.R.id.content), R.string.registrazioneError, Snackbar.LENGTH_SHORT).show();

                    }
                    catch (Exception e)
                    {
                        Log.e("RegistrazioneActivity",e.toString());
                    }
                }
            }
        }
    }
}
