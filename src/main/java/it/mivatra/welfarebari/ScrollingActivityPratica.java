/*
 * Shows one Pratica passed in through the launching Intent: its title, a shortened plain-text
 * preview of its description, and a table of contact rows built at runtime. onCreate reads the
 * Pratica and the current Configuration first, then fills the views and calls settaContatti, which
 * adds one row per contact through aggiungiContatto. Each clickable row gets a
 * View.OnClickListener from a small factory method (naviaga, mappa, inviaEmail, chiama,
 * browserAction) that fires an implicit Intent and shows a Snackbar if no app can handle it. The
 * options menu chooses its layout by whether a PDF link exists and offers download and share
 * actions.
 */
package it.mivatra.welfarebari;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.text.Html;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import it.mivatra.welfarebari.entity.Email;
import it.mivatra.welfarebari.entity.Pratica;
import it.mivatra.welfarebari.entity.Recapito;
import it.mivatra.welfarebari.utils.Funzioni;
import it.mivatra.welfarebari.utils.Variabili;

public class ScrollingActivityPratica extends AppCompatActivity {
    TextView titolo;
    TextView descrizione;
    /**
     * Read from the "pratica" extra in onCreate; every other method dereferences it, so the
     * launching Intent must carry it.
     */
    Pratica pratica;
    TableLayout contatti;
    private ShareActionProvider mShareActionProvider;
    /**
     * Set in onCreate before settaContatti runs, because aggiungiContatto reads the layout
     * direction from it.
     */
    private Configuration config;



    @Override
    protected void attachBaseContext(Context base) {

        // Only above API 25 is the base context replaced by Funzioni.wrap with
        // Variabili.SIGLALINGUA; older versions get the base context unchanged.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1){
            super.attachBaseContext(Funzioni.wrap(base, Variabili.SIGLALINGUA));
        }else{
            super.attachBaseContext(base);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        config = getResources().getConfiguration();
        // If the extra is missing, this is null and the setText call below throws.
        pratica = getIntent().getParcelableExtra("pratica");


        setContentView(R.layout.activity_pratica_scrolling);
        titolo = (TextView) findViewById(R.id.textViewTitoloPratica);
        descrizione = (TextView) findViewById(R.id.webViewDescrizionePratica);
        titolo.setText(pratica.getTitolo());
        contatti = (TableLayout) findViewById(R.id.contatti);
        settaContatti();
        // The preview may contain HTML markup for the "read more" suffix, so it is parsed with
        // Html.fromHtml rather than set as plain text.
        Spanned testo =Html.fromHtml(getAnteprima(pratica.getDescrizione()));
        descrizione.setText(testo);
        // Tapping the preview opens DettagliStrutturaActivity with the full, unshortened
        // description under the "descrizione" key.
        descrizione.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ScrollingActivityPratica.this, DettagliStrutturaActivity.class);
                i.putExtra("descrizione", pratica.getDescrizione());
                startActivity(i );
                overridePendingTransition(
                        android.R.anim.fade_in, android.R.anim.fade_out
                );
            }
        });

    }
    /**
     * Strips HTML from the text and cuts it to 150 characters followed by "..." and a small bold
     * "read more" label. For example, 400 stripped characters give the first 150 plus the suffix,
     * while 80 characters make substring throw and the 80-character text is returned without any
     * suffix.
     */
    private String getAnteprima(String text) {
        final int interruzioneTesto= 150;

        String leggiAltro = "<small><strong>" + getResources().getString(R.string.leggi_altro) + "</strong></small>";
        try {

            String descrizione = Funzioni.stripHtml(text); //Pulisco stringa da html
            descrizione = descrizione.substring(0, interruzioneTesto) + "..." + leggiAltro;
            return descrizione;
        } catch (StringIndexOutOfBoundsException e) {
            //Quando il testo è minore della soglia da tagliare
            return Funzioni.stripHtml(text);
        }

    }

    @Override
    public void onBackPressed() {
        //Aggiunge animazioni andando indietro
        super.onBackPressed();
        // When the layout direction is RTL, the second overridePendingTransition below replaces
        // this one, so the slide runs the other way.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        Configuration config = getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {

            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    }
    /**
     * Rows are appended in a fixed order: office name, address, emails, phones, then website.
     * Empty values add no row.
     */
    private void settaContatti() {


        //Creo dinamicamente i contatti
        if (!pratica.getNomeUfficio().isEmpty()) {

            // Both coordinates must parse as doubles before a listener is attached. For example,
            // lat "41.12" with an empty lng gives a row that does nothing when tapped.
            if(this.isDouble(pratica.getLat()) && this.isDouble(pratica.getLng())) {
                //Aggiungo un onclick per la navigazione
                aggiungiContatto("", pratica.getNomeUfficio(), R.drawable.home_modern_y,this.naviaga(pratica.getLat(),pratica.getLng()));
            }else{
                aggiungiContatto("", pratica.getNomeUfficio(), R.drawable.home_modern_y,null);
            }
        }

        if (!pratica.getIndirizzo().isEmpty()) {


            if(this.isDouble(pratica.getLat())&&this.isDouble(pratica.getLng())) {
                //Aggiungo un onclick per la mappa
                aggiungiContatto("", pratica.getIndirizzo(), R.drawable.map_marker,this.mappa(pratica.getLat(),pratica.getLng(),pratica.getNomeUfficio()));
            }else{
                aggiungiContatto("", pratica.getIndirizzo(), R.drawable.map_marker,null);
            }
        }


        // Each non-empty address gets its own row, with its description shown after the address.
        for (Email email : pratica.getEmail()) {
            if (!email.getEmail().isEmpty()) {
                aggiungiContatto(email.getDescrizione(), email.getEmail(), R.drawable.email, this.inviaEmail(email.getEmail()));
            }
        }
        if(pratica.getTelefono() != null && pratica.getTelefono().size()>0){
            for(Recapito recapito : pratica.getTelefono()){
                // Null or empty numbers are skipped; the icon is picked from the number's
                // description.
                if(recapito.getNumero() != null && !recapito.getNumero().isEmpty()) {
                    aggiungiContatto("", recapito.getNumero(), getIconaContatto(recapito.getDescrizione()), this.chiama(recapito.getNumero()));
                }
            }
        }

        if(!pratica.getLink().isEmpty()){

            // The row shows a fixed "visit site" label rather than the link itself.
            aggiungiContatto("",getString(R.string.visitaSito),R.drawable.earth , this.browserAction(pratica.getLink()));
        }



    }

    /**
     * Any description containing "fax", in any case (for example "Fax ufficio"), gets the fax
     * icon; all others get the phone icon.
     */
    private int getIconaContatto(String descrizione) {
        if(descrizione.toLowerCase().contains("fax".toLowerCase())){
            return R.drawable.fax;
        }else{
            return R.drawable.phone;
        }
    }

    private View.OnClickListener naviaga(final String lat, final String lng) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Uri gmmIntentUri = Uri.parse("google.navigation:q="+lat+","+lng);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // The Intent is limited to the Maps app package, so if that app is absent an
                // ActivityNotFoundException is thrown and the Snackbar is shown.
                mapIntent.setPackage("com.google.android.apps.maps");
                try{
                    startActivity(mapIntent);
                }catch(ActivityNotFoundException ex){
                    Snackbar.make(v, "There is no maps client installed.", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
            }
        };
    }

    private View.OnClickListener browserAction(final String url) {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + url));
                try {
                    startActivity(browserIntent);
                } catch (ActivityNotFoundException ex) {
                    Snackbar.make(v, "There is no browser client installed.", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
            }
        };
    }


    /**
     * The single LayoutParams object is shared by the icon, the text and the row, so the bottom
     * margin set after the setLayoutParams calls still applies to all three.
     */
    private void aggiungiContatto(String nome, String valore, int idIcon, View.OnClickListener onClickListener) {
        //Creo la riga di contatto
        TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        TableRow tr = new TableRow(this);
        TextView valoreNome = new TextView(this);
        ImageView icon = new ImageView(this);
        icon.setLayoutParams(lp);
        valoreNome.setLayoutParams(lp);
        if(onClickListener!=null){
            tr.setOnClickListener(onClickListener);
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

            // In left-to-right layouts the 40dp padding goes on the icon's right to separate it
            // from the text. In RTL layouts a 10dp padding goes on its left instead. Before API 17
            // there is no layout direction, so the left-to-right padding is used.
            if (config.getLayoutDirection() != View.LAYOUT_DIRECTION_RTL) {
                icon.setPadding(0, 0, Funzioni.convertDpToPx(this, 40), 0);
            } else {
                icon.setPadding(Funzioni.convertDpToPx(this, 10), 0, 0, 0);
            }
        }else{
            icon.setPadding(0, 0, Funzioni.convertDpToPx(this, 40), 0);
        }
        lp.setMargins(0,0,0,Funzioni.convertDpToPx(this,10));


        valoreNome.setTextColor(getResources().getColor(android.R.color.black));

        icon.setImageResource(idIcon);

        // The value comes first and then the label. For example, an email with description
        // "Segreteria" shows as "address Segreteria", and an empty label leaves a trailing space.
        valoreNome.setText(valore + " " + nome);

        //Creo il layout per la row
        tr.setLayoutParams(lp);
        tr.addView(icon);
        tr.addView(valoreNome);
        //aggiungo la row
        contatti.addView(tr);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Routed through onBackPressed so the up button plays the same exit animations as the
            // back key.
            onBackPressed();
            return true;
        }


        if (id == R.id.download) {

            // The download item only exists in the menu inflated when a PDF link is present (see
            // onCreateOptionsMenu).
            browser(pratica.getPdf());
            return true;
        }


        if (id == R.id.share) {

            // With a PDF link, a dialog asks what to share. The first share_option label shares
            // the title plus a deep link built from the practice id, and the second shares the PDF
            // URL. The array must therefore hold at least two entries.
            if(pratica.getPdf()!=null && !pratica.getPdf().isEmpty()) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setMessage(R.string.cosa_vuoi_condividere);
                dialog.setCancelable(true);
                dialog.setPositiveButton(
                        getResources().getStringArray(R.array.share_option)[0],
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                //Creo l'intent di condivisione
                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                sendIntent.putExtra(Intent.EXTRA_TEXT, pratica.getTitolo() + " " + getString(R.string.altro_info_su) + " https://social-portal.example/public/deeplink/pratiche/"
                                        + pratica.getIdPratiche());

                                sendIntent.setType("text/plain");

                                startActivity(sendIntent);
                            }
                        });
                dialog.setNegativeButton(
                        getResources().getStringArray(R.array.share_option)[1],
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                //Creo l'intent di condivisione
                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                sendIntent.putExtra(Intent.EXTRA_TEXT, pratica.getPdf());

                                sendIntent.setType("text/plain");

                                startActivity(sendIntent);
                            }
                        });


                AlertDialog d = dialog.create();
                d.show();
            }else{
                // Without a PDF link there is nothing to choose, so the title and deep link are
                // shared directly.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, pratica.getTitolo() + " " + getString(R.string.altro_info_su) + " https://social-portal.example/public/deeplink/pratiche/"
                        + pratica.getIdPratiche());

                sendIntent.setType("text/plain");

                startActivity(sendIntent);
            }

            return true;
        }

        // Items not handled above fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }



    private void browser(String url){
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try{
            startActivity(browserIntent);
        }catch(ActivityNotFoundException ex){
            // The Snackbar is anchored to the content root because this runs from a menu item, not
            // from a clicked view.
            Snackbar.make(findViewById(android.R.id.content), "There is no browser client installed.", Snackbar.LENGTH_LONG).show();
        }
    }



    /**
     * Returns true for any string that Double.parseDouble accepts, such as "41.12" or "1e3", and
     * false when it throws a NumberFormatException.
     */
    private boolean isDouble(String numero) {
        try {
            Double.parseDouble(numero);
            return true;

        } catch (NumberFormatException ex) {
            return false;
        }
    }
    private View.OnClickListener inviaEmail(final String indrizzoEmail) {


        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String[] emails = new String[]{indrizzoEmail};
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setData(Uri.parse("mailto:"));
                // The message/rfc822 type and the chooser below limit the choices to apps that
                // handle email messages.
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, emails);


                try {
                    startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                    Snackbar.make(v, "There is no email client installed.", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
            }
        };

    }

    private View.OnClickListener chiama(final String numero) {

        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call, so no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + numero));

                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    Snackbar.make(v, "There is no phone client installed.", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
            }
        };
    }


    private View.OnClickListener mappa(final String lat, final String lng,final String mTitle) {

        return new View.OnClickListener() {
        @Override
            public void onClick(View v) {
                // The q parameter repeats the coordinates so that map apps drop a pin there
                // instead of only centering the map.
                String geoUri = "geo:" + lat + "," + lng + "?q="+lat + "," + lng;
                Intent mapIntent = new Intent(Intent.ACTION_VIEW);

                mapIntent.setData(Uri.parse(geoUri));
                try{
                    startActivity(mapIntent);
                }catch(ActivityNotFoundException ex){
                    // If no app handles geo URIs, the location is opened as a web maps URL with
                    // the office name in parentheses as its label.
                    String url = "http://maps.google.com/maps?q=loc:" + lat + "," + lng + " (" + mTitle + ")";
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    startActivity(intent);
                }
            }
        };
    }


    private void navigate(String lat, String lng, View v){
        Uri gmmIntentUri = Uri.parse("google.navigation:q="+lat+","+lng);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        try{
            startActivity(mapIntent);
        }catch(ActivityNotFoundException ex){
            Snackbar.make(v, "There is no maps client installed.", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // If both the PDF and the title are null, no menu is inflated. Otherwise the menu variant
        // depends on whether a non-empty PDF link exists.
        if (pratica.getPdf()!=null || pratica.getTitolo()!=null) {

            if(pratica.getPdf()!=null && !pratica.getPdf().isEmpty()) {
                getMenuInflater().inflate(R.menu.menu_pratica, menu);
            }else{
                getMenuInflater().inflate(R.menu.menu_pratica_pdf_null, menu);
            }
        }


        return true;
    }


}
