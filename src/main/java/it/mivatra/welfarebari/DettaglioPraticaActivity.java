/*
 * Shows one Pratica passed in the launching intent: its title, a shortened description that opens
 * a full view when tapped, a table of contact rows (office, address, emails, phones, web link)
 * each wired to an external intent, and floating buttons for sharing the practice or opening and
 * sharing its attached documents. If the intent carries no Pratica, onCreate only shows an alert
 * built from other extras and closes the screen when Ok is pressed. Otherwise onCreate stores the
 * configuration, fills the views through settaContatti, wires the buttons in setFloatButton and
 * then builds the document arrays in settaFileAlertDialog. The fileNames and filePaths arrays are
 * parallel by index and are read by the document dialogs at click time. controllVisibilityFloat
 * holds whether the small floating menu is expanded and is flipped by visibilityFloatinMenu.
 */
package it.mivatra.welfarebari;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.text.Html;
import android.text.Spanned;
import android.util.LayoutDirection;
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

import java.util.ArrayList;
import java.util.List;

public class DettaglioPraticaActivity extends AppCompatActivity {


    /**
     *  variabili globali
     */
    Pratica pratica;

    private ShareActionProvider mShareActionProvider;


    /**
     * Read once in onCreate; aggiungiContatto checks its layout direction to pick the padding side
     * of each icon, so it must be set before any contact row is added.
     */
    private Configuration config;

    TextView titolo;
    TextView descrizione;
    /**
     * Table that aggiungiContatto appends one row to per contact.
     */
    TableLayout contatti;
    FloatingActionButton fabDownload;
    FloatingActionButton fabShare;

    /**
     * False while the download and second share buttons are hidden. It starts collapsed and
     * visibilityFloatinMenu sets it to the new state.
     */
    boolean controllVisibilityFloat=false;
    FloatingActionButton fabShare2;
    /**
     * Display names for the document dialogs. Entry i names the document whose path is
     * filePaths[i].
     */
    String[] fileNames;
    /**
     * Document paths opened or shared when the matching entry of fileNames is picked.
     */
    String[] filePaths;


    /**
     * Runs before onCreate. On API levels above N_MR1 (26 and up) the base context is replaced by
     * the one Funzioni.wrap builds from it and Variabili.SIGLALINGUA. Older levels keep the
     * context they were given.
     */
    @Override
    protected void attachBaseContext(Context newBase)
    {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            super.attachBaseContext(Funzioni.wrap(newBase, Variabili.SIGLALINGUA));
        } else {
            super.attachBaseContext(newBase);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The up arrow is delivered as android.R.id.home and handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        config=getResources().getConfiguration();


        setContentView(R.layout.activity_pratica_scrolling);

        // Reads the parcelable under the key "pratica". A missing extra leaves pratica null, which
        // selects the alert branch below.
        pratica=getIntent().getParcelableExtra("pratica");
        //se pratica è null mostro l'avviso passato nell'intent
        if (pratica==null)
        {
            String titoloAlert = getIntent().getStringExtra("titoloAlert");
            String messaggioAlert = getIntent().getStringExtra("messaggioAlert");
            // The dialog offers only an Ok button, and pressing it finishes the activity, because
            // this screen has nothing to show without a Pratica.
            AlertDialog.Builder builder = new AlertDialog.Builder(DettaglioPraticaActivity.this);
            builder.setTitle(titoloAlert);
            builder.setMessage(messaggioAlert)
                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
        else
        {
            titolo = (TextView) findViewById(R.id.textViewTitoloPratica);
            descrizione = (TextView) findViewById(R.id.webViewDescrizionePratica);
            titolo.setText(pratica.getTitolo());
            contatti = (TableLayout) findViewById(R.id.contatti);
            // Must come after contatti and config are assigned, since each row is added to
            // contatti and padded according to config.
            settaContatti();
            // getAnteprima returns plain text followed by a small bold "read more" markup, so
            // fromHtml is needed to render that final link styling.
            Spanned result = Html.fromHtml(getAnteprima(pratica.getDescrizione()));
            descrizione.setText(result);
            // Tapping the preview opens DettagliStrutturaActivity with the full, unstripped
            // description, which is what the "read more" text refers to.
            descrizione.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(DettaglioPraticaActivity.this, DettagliStrutturaActivity.class);
                    intent.putExtra("descrizione", pratica.getDescrizione());
                    DettaglioPraticaActivity.this.startActivity(intent);
                    DettaglioPraticaActivity.this.overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
                }
            });
            // setFloatButton only installs listeners. The document arrays those listeners read are
            // filled by the next call, before any click can happen.
            setFloatButton();
            settaFileAlertDialog();
        }

    }


    /**
     * Cuts the HTML-stripped description to its first 150 characters. For example, a 400-character
     * text becomes characters 0 to 149, then "...", then the localized read-more link.
     */
    private String getAnteprima(String descrizione)
    {
        String link="<small><strong>"+getResources().getString(R.string.leggi_altro)+"</strong></small>";
        try
        {
            // A description of fewer than 150 characters after stripping makes substring throw, and
            // then the whole stripped text is shown without the "read more" link.
            descrizione= Funzioni.stripHtml(descrizione).substring(0,150)+"..."+link;
        }
        catch (StringIndexOutOfBoundsException ex)
        {
            descrizione=Funzioni.stripHtml(descrizione);
        }

        return descrizione;
    }


    /**
     * The up button also ends here, so both exits get the same transition.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        Configuration config=getResources().getConfiguration();
        // overridePendingTransition is called a second time on right-to-left layouts from API 17.
        // The later call replaces the left-to-right animation chosen just above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if( config.getLayoutDirection() == LayoutDirection.RTL){
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        }
    }


    /**
     * Adds rows in a fixed order: office name, address, each email, each phone, then the web link.
     * The office row starts turn-by-turn navigation and the address row opens a map, but only when
     * both coordinates parse as numbers. Otherwise they are added without a click action. Name,
     * address and link have isEmpty called on them directly, while phone numbers are also checked
     * for null.
     */
    private void settaContatti()
    {
        //aggiungo nome Ufficio
        if(!pratica.getNomeUfficio().isEmpty()){
            // se le coordinate sono valide aggiungi il click per navigare
            if(isDouble(pratica.getLat()) && isDouble(pratica.getLng()))
                aggiungiContatto("", pratica.getNomeUfficio(), R.drawable.home_modern_y, naviaga(pratica.getLat(), pratica.getLng()));
            else aggiungiContatto("", pratica.getNomeUfficio(), R.drawable.home_modern_y, null);
        }
        //aggiungo indirizzo con immagine mappa
        if(!pratica.getIndirizzo().isEmpty()) {
            // se le coordinate sono valide aggiungi il click per aprire la mappa
            if(isDouble(pratica.getLat()) && isDouble(pratica.getLng()))
                aggiungiContatto("", pratica.getIndirizzo(), R.drawable.map_marker, mappa(pratica.getLat(), pratica.getLng(),pratica.getNomeUfficio()));
            else aggiungiContatto("", pratica.getIndirizzo(), R.drawable.map_marker, null);
        }

        // aggiungo email
        for(Email e : pratica.getEmail())
            if(!e.getEmail().isEmpty())
                aggiungiContatto(e.getDescrizione(),e.getEmail(),R.drawable.email,inviaEmail(e.getEmail()));

        // aggiungo telefono

        for(Recapito r : pratica.getTelefono())
            if(r.getNumero()!=null && !r.getNumero().isEmpty())
                aggiungiContatto("", r.getNumero(), getIconaContatto(r.getDescrizione()), chiama(r.getNumero()));

        // aggiungo link
        if(!pratica.getLink().isEmpty())
            aggiungiContatto("", getString(R.string.visitaSito), R.drawable.earth, browserAction(pratica.getLink()));
    }

    /**
     * Picks the icon by a case-insensitive substring test. A description "Fax Ufficio" gives the
     * fax icon, while "Telefono" or an empty string gives the phone icon. The description is
     * lowercased directly, so it must not be null.
     */
    private int getIconaContatto(String descrizione)
    {
        String keyword="fax";
        boolean isFax=descrizione.toLowerCase().contains(keyword.toLowerCase());
        if(isFax)
            return R.drawable.fax;
        else return R.drawable.phone;
    }



    /**
     * Returns a row listener that asks the Google Maps app for navigation to the coordinates,
     * inserted as given. For example, "41.12" and "16.87" give q=41.12,16.87. setPackage restricts
     * the intent to that one app, so without it installed startActivity throws and a snackbar is
     * shown instead.
     */
    private View.OnClickListener naviaga(final String lat,final String lng)
    {

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Build the intent
                Uri location = Uri.parse("google.navigation:q="+lat+","+lng);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, location);
                mapIntent.setPackage("com.google.android.apps.maps");
                try
                {
                    startActivity(mapIntent);
                }
                catch(ActivityNotFoundException ex)
                {
                    Snackbar.make(v, "There is no maps client installed.", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }

            }
        };
    }

    private View.OnClickListener browserAction(final String url)
    {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"+url));
                try{
                    startActivity(browserIntent);
                } catch (ActivityNotFoundException e) {
                    Snackbar.make(v, "There is no browser client installed.", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
            }
        };
    }

    /**
     * Builds one table row holding an icon followed by the text "category valore". With the empty
     * category used for most rows, the text starts with a space. The listener is set on the whole
     * row, so the icon and text are both tappable, and rows without a listener stay inert.
     */
    private void aggiungiContatto(String category,String valore,int icona,View.OnClickListener onClick)
    {

        TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT);

        TableRow row=new TableRow(this);
        TextView descrizione=new TextView(this);
        ImageView img=new ImageView(this);

        img.setLayoutParams(params);
        descrizione.setLayoutParams(params);



        if(onClick!=null)
        {
            row.setOnClickListener(onClick);
        }

        // The 40dp gap goes on the side of the icon that faces the text. That is the right side in
        // left-to-right layouts and before API 17, where layout direction cannot be queried.
        // Right-to-left layouts get 10dp on the left instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if( config.getLayoutDirection() != LayoutDirection.RTL){
                img.setPadding(0, 0, Funzioni.convertDpToPx(this, 40), 0);
            }
            else
                img.setPadding(Funzioni.convertDpToPx(this, 10), 0, 0, 0);
        }
        else
            img.setPadding(0,0,Funzioni.convertDpToPx(this,40),0);

        // The same params object is given to the icon, the text and the row. This 10dp bottom
        // margin spaces consecutive contact rows.
        params.setMargins(0,0,0, Funzioni.convertDpToPx(this,10));

        descrizione.setTextColor(getResources().getColor(android.R.color.black));

        img.setImageResource(icona);
        descrizione.setText(category+" "+valore);
        row.setLayoutParams(params);
        row.addView(img);
        row.addView(descrizione);
        contatti.addView(row);
    }

    /**
     * Adds no items and returns true.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Home calls onBackPressed so the up arrow gets the same exit animation. The download and
     * share items work on the Pratica's PDF URL and deep-link text.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            DettaglioPraticaActivity.this.onBackPressed();
            return true;
        }
        else if(id == R.id.download)
        {
            // Opens the PDF URL with no check for null or empty.
            browser(pratica.getPdf());
            return true;
        }
        else if(id==R.id.share)
        {
            // With a PDF available, the user chooses between the first share option (title plus
            // practice link) and the second (the PDF URL). Without one, the practice link is
            // shared directly in the else branch.
            if(pratica.getPdf()!=null && !pratica.getPdf().isEmpty())
            {

                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                builder.setMessage(R.string.cosa_vuoi_condividere);
                builder.setCancelable(true);
                builder.setPositiveButton(
                        getResources().getStringArray(R.array.share_option)[0],
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                // The shared text is the title, a localized phrase and a deep link
                                // ending in the practice id. setFloatButton builds the same text.
                                sendIntent.putExtra(Intent.EXTRA_TEXT, pratica.getTitolo()+" "+getString(R.string.altro_info_su)+" https://services.example/public/deeplink/pratiche/"+pratica.getIdPratiche());
                                sendIntent.setType("text/plain");
                                startActivity(sendIntent);
                            }
                        });
                builder.setNegativeButton(
                        getResources().getStringArray(R.array.share_option)[1],
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                sendIntent.putExtra(Intent.EXTRA_TEXT, pratica.getPdf());
                                sendIntent.setType("text/plain");
                                startActivity(sendIntent);
                            }
                        });
                android.app.AlertDialog alert = builder.create();
                alert.show();
            }
            else
            {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, pratica.getTitolo()+" "+getString(R.string.altro_info_su)+" https://services.example/public/deeplink/pratiche/"+pratica.getIdPratiche());
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            }

            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Opens the URL as given, with no scheme added. No view is passed in, so the snackbar is
     * anchored to the activity's root content view.
     */
    private void browser(String pdf)
    {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(pdf));
        try{
            startActivity(browserIntent);
        } catch (ActivityNotFoundException e) {
            Snackbar.make(findViewById(android.R.id.content), "There is no browser client installed.", Snackbar.LENGTH_LONG).show();
        }
    }


    //*************************
    //funzione che controlla che la stringa sia di tipo double
    //*************************

    private boolean isDouble(String text)
    {
        try
        {
            // Only the parse outcome matters. " 41.12 " passes because surrounding whitespace is
            // ignored, while "41,12", with a comma decimal, fails and leaves the office and
            // address rows without a click action.
            Double.parseDouble(text);

        } catch (NumberFormatException ex) {
            return false;
        }

        return true;
    }

    //*************************
    //funzione che permette di inviare una mail
    //*************************


    private View.OnClickListener inviaEmail(final String indrizzoEmail)
    {
        // Returns a listener that sends mail to one address through a chooser. setType clears the
        // mailto data set just before it, so apps are matched by the rfc822 type, and the
        // recipient travels in EXTRA_EMAIL as a one-element array.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] to = {indrizzoEmail};
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, to);

                try
                {
                    startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                }
                catch(ActivityNotFoundException ex)
                {
                    Snackbar.make(v, "There is no email client installed.", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
            }
        };
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and places no call, so no call
     * permission is involved.
     */
    private View.OnClickListener chiama(final String numero){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+numero));
                try{
                    startActivity(callIntent);
                } catch (ActivityNotFoundException e) {
                    Snackbar.make(v, "There is no phone client installed.", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
            }
        };
    }

    /**
     * Returns a listener that opens any app handling geo URIs. For example, "41.12", "16.87" give
     * geo:41.12,16.87?q=41.12,16.87. The title is used only in the web maps URL tried when no such
     * app exists, where it appears in parentheses after the coordinates.
     */
    private View.OnClickListener mappa(final String lat,final String lng, final String title){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String uriString = "geo:" + lat + "," + lng + "?q=" + lat + "," + lng;
                Uri uri = Uri.parse(uriString);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch(ActivityNotFoundException ex) {
                    Intent unrestrictedIntent = new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://maps.google.com/maps?q=loc:" + lat + ","
                                    + lng + " (" + title + ")"));
                    startActivity(unrestrictedIntent);
                }

            }
        };
    }

    //metodo che permette di navigare dal punto attuale al punto di destinazione, usando la navigazione di google maps
    private void navigate(String lat,String lng,View view) {
        // Build the intent
        Uri location = Uri.parse("google.navigation:q="+lat+","+lng);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, location);
        try
        {
            startActivity(mapIntent);
        }
        catch(ActivityNotFoundException ex)
        {
            Snackbar.make(view, "There is no maps client installed.", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }
    }

    /**
     * The two dialog builders are created once and reused on every click. Each handler sets the
     * title or message, the items or buttons again before calling create, so earlier settings are
     * overwritten. With attached documents, fabShare shows an open icon and toggles the small
     * menu. Without them it shares the practice text at once.
     */
    public void setFloatButton()
    {
        final android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this);
        final android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(this);
        fabDownload=(FloatingActionButton)findViewById(R.id.fabDownload);
        fabShare2=(FloatingActionButton)findViewById(R.id.fabShare2);
        fabShare=(FloatingActionButton)findViewById(R.id.fabShare);

        if(pratica.getBS_Documenti_Pratica()!=null && pratica.getBS_Documenti_Pratica().size()>0)
            fabShare.setImageResource(R.drawable.ic_open_float);
        else
            fabShare.setImageResource(R.drawable.ic_menu_share);

        fabShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The same document test as above is repeated at click time to choose between
                // toggling the menu and sharing directly.
                if(pratica.getBS_Documenti_Pratica()!=null && pratica.getBS_Documenti_Pratica().size()>0)
                {
                    visibilityFloatinMenu(controllVisibilityFloat);
                }
                else {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, pratica.getTitolo()+" "+getString(R.string.altro_info_su)+" https://services.example/public/deeplink/pratiche/"+pratica.getIdPratiche());
                        sendIntent.setType("text/plain");
                        startActivity(sendIntent);
                    }

            }
        });

        fabDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                    // Lists fileNames; picking index i opens filePaths[i], which relies on the two
                    // arrays being parallel.
                    alertDialog.setTitle(R.string.quale_file_vuoi_aprire);
                    alertDialog.setItems(fileNames, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int index) {

                            DownloadPdf(filePaths[index]);
                        }

                    });

                    alertDialog.create().show();
                // The menu collapses as soon as the list dialog is shown, not after a file is
                // picked.
                visibilityFloatinMenu(controllVisibilityFloat);
            }
        });
        fabShare2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                    alert.setMessage(R.string.cosa_vuoi_condividere);
                    alert.setCancelable(true);
                    alert.setPositiveButton(
                            getResources().getStringArray(R.array.share_option)[0],
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    // The first option shares the practice text and then collapses
                                    // the menu.
                                    ShareLinkPdf(pratica.getTitolo()+" "+getString(R.string.altro_info_su)+" https://services.example/public/deeplink/pratiche/"+pratica.getIdPratiche());
                                    visibilityFloatinMenu(controllVisibilityFloat);
                                }
                            });
                    alert.setNegativeButton(
                            getResources().getStringArray(R.array.share_option)[1],
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The second option reuses the file-list builder with a
                                    // sharing title, so picking index i shares the path
                                    // filePaths[i] as plain text.
                                    alertDialog.setTitle(R.string.quale_file_vuoi_condividere);
                                    alertDialog.setItems(fileNames, new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int index) {

                                            ShareLinkPdf(filePaths[index]);
                                        }

                                    });

                                    alertDialog.create().show();
                                    visibilityFloatinMenu(controllVisibilityFloat);
                                }

                            });

                    alert.create().show();
            }

        });
    }

    /**
     * The argument is the current state, and callers pass controllVisibilityFloat, so each call
     * toggles. When expanded (true) it collapses: open icon, primary tint, both extra buttons
     * gone, state false. When collapsed it expands with the close icon, a gray tint, both buttons
     * visible and state true.
     */
    private void visibilityFloatinMenu(boolean visibile)
    {
        if(visibile) {
            fabShare.setImageResource(R.drawable.ic_open_float);
            fabShare.setActivated(true);

            fabShare.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
            fabDownload.setVisibility(View.GONE);
            fabShare2.setVisibility(View.GONE);
            controllVisibilityFloat=false;
        }
        else
        {
            fabShare.setImageResource(R.drawable.ic_close_float);
            fabShare.setActivated(false);
            fabShare.setBackgroundTintList(ColorStateList.valueOf(Color.GRAY));

            fabDownload.setVisibility(View.VISIBLE);
            fabShare2.setVisibility(View.VISIBLE);
            controllVisibilityFloat=true;
        }
    }

    /**
     * Sends the given text through ACTION_SEND as plain text. It is used both for the practice
     * message and for raw document paths.
     */
    private void ShareLinkPdf(String link)
    {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, link);
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    /**
     * Opens a document URL in an external viewer; if none is installed, a snackbar says so.
     */
    private void DownloadPdf(String url)
    {
        // Unlike browserAction, no scheme is prefixed, so the document path is parsed exactly as
        // stored.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try{
            startActivity(browserIntent);
        } catch (ActivityNotFoundException e) {
            Snackbar.make(findViewById(android.R.id.content), "There is no browser client installed.", Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Collects the non-empty document paths and, for each, a display name, keeping both lists in
     * step. Documents "x/a.pdf", "" and "y/b.pdf" give fileNames ["a.pdf", "b.pdf"] and filePaths
     * ["x/a.pdf", "y/b.pdf"], because the empty entry is skipped in both lists.
     */
    private void settaFileAlertDialog()
    {
        List<String> list = new ArrayList<String>();
        List<String> listPath = new ArrayList<String>();


        for(Integer i=0;i<pratica.getBS_Documenti_Pratica().size();i++) {
            String str=pratica.getBS_Documenti_Pratica().get(i).getDocumento();
            if(!str.isEmpty()) {
                listPath.add(str);
                String[] strToArray = str.split("/", 0);
                // The shown name is the text after the last slash; "a/b/doc.pdf" becomes
                // "doc.pdf", and a path ending in "/" gives its last folder because split drops
                // trailing empty strings.
                list.add(strToArray[strToArray.length - 1]);
            }
        }
        // Each kept document adds exactly one entry to each list, so the two arrays have equal
        // length and matching indices.
        fileNames = new String[list.size()];
        fileNames = list.toArray(fileNames);

        filePaths = new String[listPath.size()];
        filePaths = listPath.toArray(filePaths);
    }

}
