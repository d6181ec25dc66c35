/*
 * Lets the user pick the app language from a list that LinguaService sends back as a broadcast.
 * onCreate registers BroadcastLingue for the "PrendiLingue" action and only then starts the
 * service, so the reply finds a live receiver; the receiver fills the ListView with a
 * Lingua_Adapter over the "lingue" extra. A tap saves the language's code and id in the "backup"
 * preferences, copies them into Variabili.SIGLALINGUA and Funzioni, then opens MainActivity with
 * "AvvioApp" true and closes this screen. onDestroy unregisters the receiver registered in
 * onCreate.
 */
package it.mivatra.welfarebari;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import it.mivatra.welfarebari.adapter.Lingua_Adapter;
import it.mivatra.welfarebari.entity.Lingua;
import it.mivatra.welfarebari.servizi.LinguaService;
import it.mivatra.welfarebari.utils.Funzioni;
import it.mivatra.welfarebari.utils.Variabili;

import java.util.ArrayList;

/**
 * Scelta della lingua: la lista arriva da LinguaService ("PrendiLingue"); la lingua toccata viene
 * salvata e si apre la schermata principale.
 */
public class SelezionaLinguaActivity extends AppCompatActivity {

    ListView listaLingue;
    SharedPreferences prefs;
    BroadcastLingue receiver = new BroadcastLingue();

    @Override
    protected void attachBaseContext(Context newBase) {
        // Only above API 25 (N_MR1) is the base context wrapped with the chosen code;
        // Funzioni.wrap returns an unchanged wrapper when the code is null or empty.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.N_MR1) {
            super.attachBaseContext(Funzioni.wrap(newBase, Variabili.SIGLALINGUA));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seleziona_lingua);
        prefs = getApplicationContext().getSharedPreferences("backup", Context.MODE_PRIVATE);

        listaLingue = (ListView) findViewById(R.id.listViewLingue);
        listaLingue.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                scegliLingua((Lingua) parent.getItemAtPosition(position));
            }
        });

        // Must come before startService, otherwise the service's broadcast could be sent with no
        // receiver listening and the list would stay empty.
        registerReceiver(receiver, new IntentFilter("PrendiLingue"));
        startService(new Intent(this, LinguaService.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    private void scegliLingua(Lingua lingua) {
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString("siglalingua", lingua.getSigla());
        ed.putString("idlingua", lingua.getId());
        // commit writes synchronously, so the values are on disk before MainActivity starts and
        // reads the same "backup" preferences.
        ed.commit();
        // The in-memory code is what attachBaseContext of the next activities passes to
        // Funzioni.wrap, so it must be set before startActivity.
        Variabili.SIGLALINGUA = lingua.getSigla();
        Funzioni.setUserLanguage(lingua.getId());

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("AvvioApp", true);
        startActivity(intent);
        finish();
    }

    private class BroadcastLingue extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ArrayList<Lingua> lingue = intent.getParcelableArrayListExtra("lingue");
            // Each broadcast replaces the whole adapter, so a later reply shows its own list
            // instead of adding to the old one.
            listaLingue.setAdapter(new Lingua_Adapter(SelezionaLinguaActivity.this, lingue));
        }
    }
}
