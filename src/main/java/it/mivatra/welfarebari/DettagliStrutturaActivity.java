package it.mivatra.welfarebari;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.MenuItem;
import android.widget.TextView;

import it.mivatra.welfarebari.utils.Funzioni;
import it.mivatra.welfarebari.utils.Variabili;

/**
 * Il testo completo di una descrizione ("descrizione", in HTML).
 */
public class DettagliStrutturaActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.N_MR1) {
            super.attachBaseContext(Funzioni.wrap(newBase, Variabili.SIGLALINGUA));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dettagli_struttura);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String descrizione = getIntent().getStringExtra("descrizione");
        ((TextView) findViewById(R.id.textViewDescrizione)).setText(Html.fromHtml(descrizione != null ? descrizione : ""));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
