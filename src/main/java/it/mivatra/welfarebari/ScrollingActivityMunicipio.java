/*
 * Shows one municipio passed in through the launching Intent: a header image and title, a weekly
 * opening-hours table, a list of tappable contacts and a two-image gallery preview. onCreate binds
 * every view first and only then calls settaMunicipio, which fills the header and runs
 * settaOrario, settaContatti and settaGalleria in that order, so those methods depend on the view
 * fields already being set. settaOrario also works out whether the place is open right now by
 * comparing the current time with today's hours, and copies today's row into a separate summary
 * line. Each contact row and the floating button open an external app (dialer, mail, maps,
 * browser) through Intents, and a Snackbar is shown when no app can handle one.
 */
package it.mivatra.welfarebari;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import it.mivatra.welfarebari.entity.Email;
import it.mivatra.welfarebari.entity.Galleria;
import it.mivatra.welfarebari.entity.Municipio;
import it.mivatra.welfarebari.entity.Orario;
import it.mivatra.welfarebari.entity.Recapito;
import it.mivatra.welfarebari.galleria.DetailActivity;
import it.mivatra.welfarebari.galleria.GalleryAdapter;
import it.mivatra.welfarebari.galleria.ImageModel;
import it.mivatra.welfarebari.galleria.RecyclerItemClickListener;
import it.mivatra.welfarebari.utils.Funzioni;
import it.mivatra.welfarebari.utils.Variabili;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Activity whose only data source is the municipio Parcelable read in onCreate; all other fields
 * are views or lists derived from it.
 */
public class ScrollingActivityMunicipio extends AppCompatActivity {

    Municipio municipio;
    Toolbar toolbar;
    CollapsingToolbarLayout titolo;
    ImageView header;
    TextView corrente, correnteOra;
    /**
     * One view per weekday for the hours; settaOrario writes the formatted times into these by day
     * id.
     */
    TextView lunedi, martedi, mercoledi, giovedi, venerdi, sabato, domenica;
    /**
     * Per-day companion views; settaOrario reads the current day's one as the label shown in the
     * summary line.
     */
    TextView lunediT, martediT, mercolediT, giovediT, venerdiT, sabatoT, domenicaT;
    TextView top, topT;
    TextView stato;
    TextView titoloHeader;
    TableLayout contatti;

    RecyclerView mRecyclerView;
    GalleryAdapter mAdapter;
    /**
     * Gallery preview holding at most the first two images; dataFull keeps every image and is what
     * the detail screen receives.
     */
    ArrayList<ImageModel> data = new ArrayList<>();
    ArrayList<ImageModel> dataFull = new ArrayList<>();

    /**
     * Tapping this frame toggles between the orariSmall and orariLarge tables; exactly one of the
     * two is visible after each tap.
     */
    FrameLayout orariFrame;
    private TableLayout orariSmall;
    TableLayout orariLarge;
    /**
     * Resource configuration captured in onCreate and used by aggiungiContatto to read the layout
     * direction.
     */
    private Configuration config;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Above API 25 the base context is wrapped by Funzioni.wrap with Variabili.SIGLALINGUA; on
        // API 25 and below the context is passed through unchanged.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            super.attachBaseContext(Funzioni.wrap(newBase, Variabili.SIGLALINGUA));
        } else
            super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        config = getResources().getConfiguration();
        // municipio is read before settaMunicipio and the FAB check, which call its getters
        // directly, so starting without a "municipio" extra fails at the first use.
        municipio = getIntent().getParcelableExtra("municipio");
        // The layout must be inflated before any findViewById call below, otherwise every lookup
        // returns null.
        setContentView(R.layout.activity_scrolling_activity_municipio);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        corrente = (TextView) findViewById(R.id.giornoCorrente);
        correnteOra = (TextView) findViewById(R.id.orarioCorrente);

        header = (ImageView) findViewById(R.id.image);
        titolo = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);

        lunedi = (TextView) findViewById(R.id.textViewLunedi);
        martedi = (TextView) findViewById(R.id.textViewMartedi);
        mercoledi = (TextView) findViewById(R.id.textViewMercoledi);
        giovedi = (TextView) findViewById(R.id.textViewGiovedi);
        venerdi = (TextView) findViewById(R.id.textViewVenerdi);
        sabato = (TextView) findViewById(R.id.textViewSabato);
        domenica = (TextView) findViewById(R.id.textViewDomenica);


        contatti = (TableLayout) findViewById(R.id.contatti);
        orariFrame = (FrameLayout) findViewById(R.id.orariframe);
        orariSmall = (TableLayout) findViewById(R.id.orarismall);
        orariLarge = (TableLayout) findViewById(R.id.orarilarge);


        lunediT = (TextView) findViewById(R.id.textViewLunediText);
        martediT = (TextView) findViewById(R.id.textViewMartediText);
        mercolediT = (TextView) findViewById(R.id.textViewMercolediText);
        giovediT = (TextView) findViewById(R.id.textViewGiovediText);
        venerdiT = (TextView) findViewById(R.id.textViewVenerdiText);
        sabatoT = (TextView) findViewById(R.id.textViewSabatoText);
        domenicaT = (TextView) findViewById(R.id.textViewDomenicaText);

        stato = (TextView) findViewById(R.id.textViewAperto);
        top = (TextView) findViewById(R.id.textViewTop);
        topT = (TextView) findViewById(R.id.textViewTopText);
        titoloHeader = (TextView) findViewById(R.id.textViewTITOLO);

        // Must run after all views above are bound, since it and the methods it calls write into
        // them.
        settaMunicipio();


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);


        // The navigation button is wired only when both coordinates parse as numbers; otherwise it
        // is hidden but still takes its space (INVISIBLE, not GONE).
        if (isDouble(municipio.getLng()) && isDouble(municipio.getLat())) {
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    navigate(municipio.getLat(), municipio.getLng(), view);
                }
            });
        } else {
            fab.setVisibility(View.INVISIBLE);
        }
    }


    private void settaMunicipio() {
        // Glide caches the header image on disk with DiskCacheStrategy.ALL and crops it to fill
        // the ImageView.
        Glide.with(this).load(municipio.getImmagine()).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().into(header);
        titolo.setTitle(" " + municipio.getNome() + " ");
        titoloHeader.setText(municipio.getNome());

        // The listener checks orariLarge alone, so the first tap shows the large table if the
        // layout starts with it GONE.
        orariFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (orariLarge.getVisibility() == View.GONE) {
                    orariLarge.setVisibility(View.VISIBLE);
                    orariSmall.setVisibility(View.GONE);
                } else {
                    orariLarge.setVisibility(View.GONE);
                    orariSmall.setVisibility(View.VISIBLE);
                }
            }
        });

        // Hours are filled before the contact rows and gallery; the order only matters for what
        // appears when a step fails with an exception.
        settaOrario();
        settaContatti();
        settaGalleria();

    }

    /**
     * Appends one row per available contact in a fixed order: address, PEC, each e-mail, each
     * phone or fax, then the website; empty entries are skipped. The address row gets a map
     * listener only when both coordinates parse, otherwise it is added with a null listener and is
     * not tappable.
     */
    private void settaContatti() {

        // indirizzo
        if (!municipio.getIndirizzo().isEmpty())
            if (isDouble(municipio.getLng()) && isDouble(municipio.getLat()))
                aggiungiContatto("", municipio.getIndirizzo(), R.drawable.map_marker, mappa(municipio.getLat(), municipio.getLng(), municipio.getNome()));
            else
                aggiungiContatto("", municipio.getIndirizzo(), R.drawable.map_marker, null);

        // PEC
        if (!municipio.getPec().isEmpty())
            aggiungiContatto("", municipio.getPec(), R.drawable.pec, inviaEmail(municipio.getPec()));

        // Email
        for (Email em : municipio.getEmail())
            if (!em.getEmail().isEmpty())
                aggiungiContatto("", em.getEmail(), R.drawable.email, inviaEmail(em.getEmail()));

        // Telefono + fax
        if (municipio.getTelefono() != null && municipio.getTelefono().size() > 0) {
            // A number that is null or empty is skipped; the description picks the icon, so an
            // entry described as fax still dials the number when tapped.
            for (Recapito re : municipio.getTelefono())
                if (re.getNumero() != null && !re.getNumero().isEmpty())
                    aggiungiContatto("", re.getNumero(), getIconaContatto(re.getDescrizione()), chiama(re.getNumero()));
        }
        // The site row shows a fixed label from resources instead of the link text, so the address
        // itself is never displayed.
        if (!municipio.getLink().isEmpty()) {
            aggiungiContatto("", getString(R.string.visitaSito), R.drawable.earth, browser(municipio.getLink()));
        }
    }


    /**
     * Builds a TableRow with an icon and a text and appends it to the contatti table; tipo is
     * appended after the content with a space, and every caller passes an empty string. A null
     * listener leaves the row without a click handler.
     */
    private void aggiungiContatto(String tipo, String contenuto, int icona, View.OnClickListener listener) {
        // This single params object is passed to the icon, the text and the row, so the bottom
        // margin set further down is applied to that same shared object.
        TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        TableRow riga = new TableRow(this);
        TextView conTesto = new TextView(this);
        ImageView conIcona = new ImageView(this);
        conIcona.setLayoutParams(lp);
        conTesto.setLayoutParams(lp);


        if (listener != null) {
            riga.setOnClickListener(listener);
        }

        // getLayoutDirection needs API 17; in left-to-right layouts the icon gets 40dp of right
        // padding, in right-to-left layouts 10dp of left padding, and older devices always get the
        // left-to-right padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (config.getLayoutDirection() != View.LAYOUT_DIRECTION_RTL) {
                conIcona.setPadding(0, 0, Funzioni.convertDpToPx(this, 40), 0);
            } else {
                conIcona.setPadding(Funzioni.convertDpToPx(this, 10), 0, 0, 0);
            }
        } else {
            conIcona.setPadding(0, 0, Funzioni.convertDpToPx(this, 40), 0);
        }

        lp.setMargins(0, 0, 0, Funzioni.convertDpToPx(this, 10));
        // getColor(int) on Resources is the pre-theme variant; it resolves the platform black for
        // the contact text.
        conTesto.setTextColor(getResources().getColor(android.R.color.black));
        conIcona.setImageResource(icona);
        conTesto.setText(contenuto + " " + tipo);
        riga.setLayoutParams(lp);

        riga.addView(conIcona);
        riga.addView(conTesto);
        contatti.addView(riga);
    }


    /**
     * Writes each day's hours into that day's view, sets the open status for today, then moves
     * today's label and hours into the summary views and hides today's row in the table. Every
     * Orario's idGiorno must be one of "0" to "6", as the map lookup has no fallback.
     */
    private void settaOrario() {

        Calendar c = Calendar.getInstance();

        // Calendar numbers days from SUNDAY = 1 to SATURDAY = 7, so subtracting 1 gives "0" for
        // Sunday up to "6" for Saturday; on a Wednesday DAY_OF_WEEK is 4 and idGiorno is "3",
        // matching the mercoledi entry.
        String idGiorno = String.valueOf(c.get(Calendar.DAY_OF_WEEK) - 1);
        // Maps each day id to a pair: index 0 is the hours view, index 1 the companion label view.
        HashMap<String, TextView[]> tab = new HashMap<>();
        tab.put("0", new TextView[]{domenica, domenicaT});
        tab.put("1", new TextView[]{lunedi, lunediT});
        tab.put("2", new TextView[]{martedi, martediT});
        tab.put("3", new TextView[]{mercoledi, mercolediT});
        tab.put("4", new TextView[]{giovedi, giovediT});
        tab.put("5", new TextView[]{venerdi, venerdiT});
        tab.put("6", new TextView[]{sabato, sabatoT});

        // Every entry is written to its day's view, but only the entry whose id equals today's
        // idGiorno takes part in the open check.
        for (Orario orario : municipio.getOrario()) {

            // Stored times are parsed as 24-hour HH:mm and reformatted with the device's time
            // format, so "14:30" can show as "2:30 PM" on a 12-hour device.
            SimpleDateFormat inputFormat = new SimpleDateFormat("HH:mm");

            String aM = orario.getAperturaMattina();
            String cM = orario.getChiusuraMattina();
            String aS = orario.getAperturaSera();
            String cS = orario.getChiusuraSera();

            // If parsing fails the remaining fields keep their raw stored strings, so the row
            // still shows text, just unformatted.
            try {
                Date date = inputFormat.parse(orario.getAperturaMattina());
                aM = DateFormat.getTimeFormat(this).format(date);
                date = inputFormat.parse(orario.getChiusuraMattina());
                cM = DateFormat.getTimeFormat(this).format(date);
                // An empty evening opening means there is only a morning slot; the evening closing
                // is then neither parsed nor shown.
                if (!aS.isEmpty()) {
                    date = inputFormat.parse(orario.getAperturaSera());
                    aS = DateFormat.getTimeFormat(this).format(date);
                    date = inputFormat.parse(orario.getChiusuraSera());
                    cS = DateFormat.getTimeFormat(this).format(date);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Looks up the hours view (index 0) for this entry's day id.
            TextView conOrario = tab.get(orario.getIdGiorno())[0];
            if (orario.getAperturaSera().isEmpty())
                conOrario.setText(aM + " - " + cM);
            else
                conOrario.setText(aM + " - " + cM + "\n" + aS + " - " + cS);

            Log.e("orario", conOrario.getLayoutParams().toString());
            // equalsIgnoreCase on digit strings behaves like equals; today's entry is the only one
            // that can turn the status to open.
            if (idGiorno.equalsIgnoreCase(orario.getIdGiorno())) {
                // Each Calendar starts as the current instant and only hour and minute are
                // replaced, so seconds and milliseconds stay those of now; these times are parsed
                // from the raw stored values, not the reformatted ones.
                String[] partiApertura = orario.getAperturaMattina().split(":");
                Calendar apertura = Calendar.getInstance();
                Calendar chiusura = Calendar.getInstance();

                Calendar aperturaSera = Calendar.getInstance();
                Calendar chiusuraSera = Calendar.getInstance();

                apertura.set(Calendar.HOUR_OF_DAY, Integer.valueOf(partiApertura[0]));
                apertura.set(Calendar.MINUTE, Integer.valueOf(partiApertura[1]));

                String[] partiChiusura = orario.getChiusuraMattina().split(":");
                chiusura.set(Calendar.HOUR_OF_DAY, Integer.valueOf(partiChiusura[0]));
                chiusura.set(Calendar.MINUTE, Integer.valueOf(partiChiusura[1]));

                // With an evening slot the place counts as open if now is inside either slot; for
                // morning 09:00–13:00 and evening 15:00–18:00, a time of 16:10 fails the first
                // range and passes the second, so the status becomes open.
                if (!orario.getAperturaSera().isEmpty()) {
                    partiApertura = orario.getAperturaSera().split(":");
                    aperturaSera.set(Calendar.HOUR_OF_DAY, Integer.valueOf(partiApertura[0]));
                    aperturaSera.set(Calendar.MINUTE, Integer.valueOf(partiApertura[1]));

                    partiChiusura = orario.getChiusuraSera().split(":");
                    chiusuraSera.set(Calendar.HOUR_OF_DAY, Integer.valueOf(partiChiusura[0]));
                    chiusuraSera.set(Calendar.MINUTE, Integer.valueOf(partiChiusura[1]));


                    // after and before are strict, and when neither range matches nothing is
                    // written, so stato keeps whatever text and colour the layout gave it.
                    if ((c.after(apertura) && c.before(chiusura)) || (c.after(aperturaSera) && c.before(chiusuraSera))) {
                        stato.setText(R.string.aperto);
                        stato.setTextColor(getResources().getColor(android.R.color.holo_green_light));
                    }
                } else {
                    // Morning-only case: for 09:00–13:00 and a time of 10:30, 10:30 is after 09:00
                    // and before 13:00, so the status becomes open.
                    if (c.after(apertura) && c.before(chiusura)) {
                        stato.setText(R.string.aperto);
                        stato.setTextColor(getResources().getColor(android.R.color.holo_green_light));
                    }
                }
            }

        }
        // Runs after the loop so it picks up today's hours as written above; if no entry had
        // today's id, the view keeps its layout text.
        TextView[] txtCorrente = tab.get(idGiorno);
        TextView textViewOrarioCorrente = txtCorrente[0];
        TextView textViewGiornoCorrente = txtCorrente[1];
        // The top status copies both text and colour from stato, so it shows either open or the
        // layout default.
        topT.setText(stato.getText().toString());
        topT.setTextColor(stato.getTextColors());
        // The summary line takes today's label from the companion view and today's hours from the
        // hours view.
        corrente.setText(textViewGiornoCorrente.getText());
        correnteOra.setText(textViewOrarioCorrente.getText());
        ((View) textViewOrarioCorrente.getParent()).setVisibility(View.GONE);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * True for any string Double.parseDouble accepts, such as "41.12" or "-3"; an empty or
     * non-numeric string returns false.
     */
    private boolean isDouble(String numero) {
        try {
            Double.parseDouble(numero);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Builds a listener that opens a mail app chooser with the given address as recipient; if no
     * app can take the Intent, a Snackbar is shown on the tapped view.
     */
    private View.OnClickListener inviaEmail(final String indrizzoEmail) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] TO = new String[]{indrizzoEmail};

                // The message/rfc822 type limits the chooser to apps that declare they handle
                // e-mail messages.
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
                try {
                    startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                    Snackbar.make(v, "There is no email client installed.", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
            }
        };
    }

    /**
     * Builds a listener that opens the dialer with the number prefilled; ACTION_DIAL does not
     * place the call itself, so no call permission is involved.
     */
    private View.OnClickListener chiama(final String numero) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + numero));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    Snackbar.make(v, "There is no phone client installed.", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
            }
        };
    }

    /**
     * Builds a listener that opens a map app at the given coordinates and, when no app handles geo
     * URIs, falls back to a web maps URL with the name in parentheses.
     */
    private View.OnClickListener mappa(final String lat, final String lng, final String mTitle) {
        return new View.OnClickListener() {
            public void onClick(View v) {
                // The coordinates appear both as the map centre and as the q query, so a pin is
                // placed at the point rather than just centring the view.
                String geoUri = "geo:" + lat + "," + lng + "?q=" + lat + "," + lng;
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));
                try {
                    startActivity(mapIntent);
                } catch (ActivityNotFoundException ex) {
                    String url = "http://maps.google.com/maps?q=loc:" + lat + "," + lng + " (" + mTitle + ")";
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
            }
        };
    }

    /**
     * Starts turn-by-turn navigation with the google.navigation scheme; when no app handles it, a
     * Snackbar is shown on the tapped button.
     */
    private void navigate(String latitude, String longitude, View v) {
        Uri navigation = Uri.parse("google.navigation:q=" + latitude + "," + longitude);
        Intent navigationIntent = new Intent(Intent.ACTION_VIEW, navigation);
        try {
            startActivity(navigationIntent);
        } catch (ActivityNotFoundException ex) {
            Snackbar.make(v, "There is no maps client installed.", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }
    }

    /**
     * Builds a listener that opens the site in a browser; if no app can take the Intent, a
     * Snackbar is shown.
     */
    private View.OnClickListener browser(final String url) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    Snackbar.make(v, "There is no browser client installed.", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
            }
        };
    }

    /**
     * Picks the fax icon when the description contains "fax" in any letter case, for example "Fax
     * ufficio", otherwise the phone icon.
     */
    private int getIconaContatto(String desc) {
        if (desc.toLowerCase().contains("fax".toLowerCase()))
            return R.drawable.fax;
        else return R.drawable.phone;
    }

    /**
     * Fills both image lists from the municipio's gallery, binds a two-column grid to the short
     * list and opens the detail screen on tap.
     */
    public void settaGalleria() {
        // recupera immagini
        ArrayList<Galleria> gallery = municipio.getGalleria();

        // Images are named by their index, so the first one is "Image 0".
        for (int i = 0; i < gallery.size(); i++) {
            ImageModel imageModel = new ImageModel();
            imageModel.setName("Image " + i);
            imageModel.setUrl(gallery.get(i).getUrl());
            dataFull.add(imageModel);
            // The condition i <= 1 keeps indices 0 and 1 only; a gallery of five images gives
            // dataFull five entries and data two.
            if (i <= 1) {
                data.add(imageModel);
            }
        }

        mRecyclerView = (RecyclerView) findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));

        mRecyclerView.setHasFixedSize(true);
        // The adapter receives the two-image list plus the total count, so it can know how many
        // images exist beyond the preview.
        mAdapter = new GalleryAdapter(this, data, dataFull.size());
        mRecyclerView.setAdapter(mAdapter);
        // The tapped position in the preview equals the same image's index in dataFull, because
        // both lists are filled in the same order from index 0.
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(ScrollingActivityMunicipio.this, DetailActivity.class);
                // The detail screen receives the full list and the start position, so it can page
                // through every image, not only the two shown.
                intent.putParcelableArrayListExtra("data", dataFull);
                intent.putExtra("pos", position);
                startActivity(intent);
            }
        }));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow behaves like the back button and returns to the previous screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
