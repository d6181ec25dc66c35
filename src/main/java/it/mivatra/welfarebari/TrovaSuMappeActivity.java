package it.mivatra.welfarebari;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import it.mivatra.welfarebari.utils.Funzioni;
import it.mivatra.welfarebari.utils.Variabili;

public class TrovaSuMappeActivity extends AppCompatActivity {

    String nome;
    String url;
    WebView mappeWebView;
    ProgressDialog progress;
    Integer countNavigationUrl = 0;
    SharedPreferences prefs;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context with the chosen language code above API N_MR1, so strings such as the
        // dialog texts follow the user's selection.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            super.attachBaseContext(Funzioni.wrap(newBase, Variabili.SIGLALINGUA));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);

        // All setup runs in one try whose exception is ignored, so a throw partway through
        // silently skips every later step. For example, a null action bar would leave the layout
        // unset and no page loaded.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setContentView(R.layout.activity_trova_su_mappe);
            // The dialog is only dismissed in MyWebViewClient.onPageFinished, once the first page
            // finishes loading.
            progress = ProgressDialog.show(this,
                    getString(R.string.attendere),
                    getString(R.string.caricamentoRisorse),
                    true);

            //Setto il colore bianco della navigation bar
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setNavigationBarColor(ContextCompat.getColor(this, android.R.color.white));
            }

            nome = getIntent ().getStringExtra("nomeCategoria");
            setTitle(nome);

            countNavigationUrl = 0;
            mappeWebView = (WebView) findViewById (R.id.mappeWebView);
            mappeWebView.setWebViewClient(new MyWebViewClient(this));
            url = getIntent().getStringExtra("urlCategoria");
            mappeWebView.getSettings().setJavaScriptEnabled(true);
            mappeWebView.loadUrl(url);

            prefs = getApplicationContext().getSharedPreferences("backup", Context.MODE_PRIVATE);

        }catch (Exception ignored){
        }
    }

    /**
     * Writes json under key chiave in the "backup" preferences with a synchronous commit. prefs is
     * only assigned at the end of onCreate's try, so it stays null if setup threw earlier.
     */
    private void salvadati(String json,String chiave) {
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString(chiave, json);
        ed.commit();
    }

    @Override
    protected void onStart() {
        super.onStart ();
    }

    @Override
    protected void onRestart() {
        super.onRestart ();
    }

    @Override
    protected void onResume() {

        super.onResume ();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy ();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Sends the up arrow to onBackPressed, so it behaves exactly like the back key.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Keeps the activity so it can start external intents for web links and reads the outer
     * progress field to close the dialog.
     */
    private class MyWebViewClient extends WebViewClient {

        Activity activity;

        public MyWebViewClient(Activity activity) {
            this.activity = activity;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlNewString)
        {
            try {
                //i link web vengono aperti in un'app esterna
                if (urlNewString != null && (urlNewString.contains("http://") || urlNewString.contains("https://"))) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlNewString)));
                    return true;
                } else {
                    // Non-web addresses are loaded into the same view. If startActivity throws,
                    // for example because no app handles the intent, the catch returns false and
                    // the WebView handles the load itself.
                    view.loadUrl(urlNewString);
                    return true;
                }
            }catch (Exception e){
                return false;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // progress is null if onCreate threw before the dialog was created. Dismiss runs each
            // time a page finishes, and after the first time the dialog is already closed.
            if(progress != null)
                progress.dismiss();
        }
    }

}
