/*
 * Shows one news item received as the "notizia" Parcelable extra: title and date in text views and
 * the HTML description in a WebView. When the item has a PDF link, the options menu gains a
 * download action that opens the link in an outside app and a share action that sends the link as
 * plain text. onCreate must fill the notizia field before the menu is built, because
 * onCreateOptionsMenu and the download handler both read it.
 */
package it.mivatra.welfarebari;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import it.mivatra.welfarebari.entity.Notizia;
import it.mivatra.welfarebari.utils.Funzioni;
import it.mivatra.welfarebari.utils.Variabili;

public class DettaglioNotizia extends AppCompatActivity {

    Notizia notizia;

    TextView
            titolo,
            data;

    WebView
            descrizione;

    private ShareActionProvider mShareActionProvider;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Same rule as the other activities: the language wrap applies only above N_MR1.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.N_MR1) {
            super.attachBaseContext(Funzioni.wrap(newBase, Variabili.SIGLALINGUA));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        notizia = getIntent().getParcelableExtra("notizia");
        setContentView(R.layout.activity_dettaglio_notizia);

        titolo = ((TextView) findViewById(R.id.textViewTITOLO));
        data = ((TextView) findViewById(R.id.textViewDATA));
        descrizione = ((WebView) findViewById(R.id.webViewDescrizioneNotizia));

        titolo.setText(notizia.getTitolo());
        data.setText(notizia.getData());
        // The WebView text size is fixed to NORMAL.
        descrizione.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        // The HTML is loaded as it is; loadData would read '%' and '#' in it as URL syntax.
        descrizione.loadDataWithBaseURL(null, notizia.getDescrizione(), "text/html", "utf-8", null);
    }

    @Override
    public void onBackPressed() {
        // The activity is finished first, then its exit animation is set; in right-to-left layouts
        // on API 17 and later the mirrored pair is set after the default pair, so that later pair
        // is the one used.
        super.onBackPressed();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Configuration config = getResources().getConfiguration();
            if (config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL)
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        else if (item.getItemId() == R.id.download){
            browser(notizia.getPdf());
            return true;
        }
        // Items other than home and download are left to the superclass.
        return super.onOptionsItemSelected(item);
    }

    private void browser(String path){
        // ACTION_VIEW lets the system choose an app for the link; when none can handle it, the
        // exception is caught and a Snackbar is shown on the content root instead of crashing.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(path));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Snackbar.make(findViewById(android.R.id.content), "There is no browser client installed.", Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // Without a PDF link nothing is inflated, so neither download nor share appears, yet
        // returning true still lets the menu be shown.
        if(notizia.getPdf() != null){
            getMenuInflater().inflate(R.menu.menu_pratica, menu);
            // The share intent is set once here, carrying the PDF link as EXTRA_TEXT, and the
            // provider offers it when share is tapped.
            mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(menu.findItem(R.id.share));
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, notizia.getPdf());
            mShareActionProvider.setShareIntent(shareIntent);
        }
        return true;
    }

}
