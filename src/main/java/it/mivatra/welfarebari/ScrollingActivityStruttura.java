package it.mivatra.welfarebari;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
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
import it.mivatra.welfarebari.entity.Fax;
import it.mivatra.welfarebari.entity.Galleria;
import it.mivatra.welfarebari.entity.Orario;
import it.mivatra.welfarebari.entity.Recapito;
import it.mivatra.welfarebari.entity.Struttura;
import it.mivatra.welfarebari.galleria.DetailActivity;
import it.mivatra.welfarebari.galleria.GalleryAdapter;
import it.mivatra.welfarebari.galleria.ImageModel;
import it.mivatra.welfarebari.galleria.RecyclerItemClickListener;
import it.mivatra.welfarebari.utils.Funzioni;
import it.mivatra.welfarebari.utils.Variabili;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * Dettaglio di una struttura ("struttura"): nome, immagine, descrizione, contatti, orari con lo
 * stato di oggi e galleria. Senza struttura mostra l'avviso ricevuto e si chiude.
 */
public class ScrollingActivityStruttura extends AppCompatActivity {

    Struttura struttura;
    CollapsingToolbarLayout titolo;
    ImageView header;
    TextView corrente, correnteOra;
    TextView stato, topT, titoloHeader, descrizione;
    TableLayout contatti;
    FrameLayout orariFrame;
    TableLayout orariSmall, orariLarge;
    ArrayList<ImageModel> data = new ArrayList<>();
    ArrayList<ImageModel> dataFull = new ArrayList<>();
    private Configuration config;

    @Override
    protected void attachBaseContext(Context newBase) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            super.attachBaseContext(Funzioni.wrap(newBase, Variabili.SIGLALINGUA));
        } else
            super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        config = getResources().getConfiguration();
        struttura = getIntent().getParcelableExtra("struttura");
        setContentView(R.layout.activity_scrolling_activity_struttura);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (struttura == null) {
            // La struttura non c'e': l'avviso passato nell'intent, poi si chiude
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getIntent().getStringExtra("titoloAlert"));
            builder.setMessage(getIntent().getStringExtra("messaggioAlert"))
                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
            builder.create().show();
            return;
        }

        header = (ImageView) findViewById(R.id.image);
        titolo = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        titoloHeader = (TextView) findViewById(R.id.textViewTITOLO);
        descrizione = (TextView) findViewById(R.id.textViewDescrizione);
        corrente = (TextView) findViewById(R.id.giornoCorrente);
        correnteOra = (TextView) findViewById(R.id.orarioCorrente);
        stato = (TextView) findViewById(R.id.textViewAperto);
        topT = (TextView) findViewById(R.id.textViewTopText);
        contatti = (TableLayout) findViewById(R.id.contatti);
        orariFrame = (FrameLayout) findViewById(R.id.orariframe);
        orariSmall = (TableLayout) findViewById(R.id.orarismall);
        orariLarge = (TableLayout) findViewById(R.id.orarilarge);

        settaStruttura();

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        if (isDouble(struttura.getLat()) && isDouble(struttura.getLon())) {
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    navigate(struttura.getLat(), struttura.getLon(), view);
                }
            });
        } else {
            fab.setVisibility(View.INVISIBLE);
        }
    }

    private void settaStruttura() {
        Glide.with(this).load(struttura.getImmagine()).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().error(R.drawable.icon_fiore).into(header);
        titolo.setTitle(" " + struttura.getNome() + " ");
        titoloHeader.setText(struttura.getNome());
        if (struttura.getDescrizione() != null && !struttura.getDescrizione().isEmpty()) {
            descrizione.setText(Html.fromHtml(struttura.getDescrizione()));
            descrizione.setVisibility(View.VISIBLE);
        }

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

        settaOrario();
        settaContatti();
        settaGalleria();
    }

    /**
     * Indirizzo, PEC, email, telefoni, fax e sito, in quest'ordine.
     */
    private void settaContatti() {
        if (!struttura.getVia().isEmpty())
            if (isDouble(struttura.getLat()) && isDouble(struttura.getLon()))
                aggiungiContatto(struttura.getVia(), R.drawable.map_marker, mappa(struttura.getLat(), struttura.getLon(), struttura.getNome()));
            else
                aggiungiContatto(struttura.getVia(), R.drawable.map_marker, null);

        if (!struttura.getPec().isEmpty())
            aggiungiContatto(struttura.getPec(), R.drawable.pec, inviaEmail(struttura.getPec()));

        for (Email em : struttura.getEmail())
            if (!em.getEmail().isEmpty())
                aggiungiContatto(em.getEmail(), R.drawable.email, inviaEmail(em.getEmail()));

        for (Recapito re : struttura.getTelefono())
            if (re.getNumero() != null && !re.getNumero().isEmpty())
                aggiungiContatto(re.getNumero(), getIconaContatto(re.getDescrizione()), chiama(re.getNumero()));

        for (Fax fax : struttura.getFax())
            if (!fax.getFax().isEmpty())
                aggiungiContatto(fax.getFax(), R.drawable.fax, null);

        if (!struttura.getLink().isEmpty())
            aggiungiContatto(getString(R.string.visitaSito), R.drawable.earth, browser(struttura.getLink()));
    }

    private void aggiungiContatto(String contenuto, int icona, View.OnClickListener listener) {
        TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        TableRow riga = new TableRow(this);
        TextView conTesto = new TextView(this);
        ImageView conIcona = new ImageView(this);
        conIcona.setLayoutParams(lp);
        conTesto.setLayoutParams(lp);
        if (listener != null) {
            riga.setOnClickListener(listener);
        }
        if (config.getLayoutDirection() != View.LAYOUT_DIRECTION_RTL) {
            conIcona.setPadding(0, 0, Funzioni.convertDpToPx(this, 40), 0);
        } else {
            conIcona.setPadding(Funzioni.convertDpToPx(this, 10), 0, 0, 0);
        }
        lp.setMargins(0, 0, 0, Funzioni.convertDpToPx(this, 10));
        conTesto.setTextColor(getResources().getColor(android.R.color.black));
        conIcona.setImageResource(icona);
        conTesto.setText(contenuto);
        riga.setLayoutParams(lp);
        riga.addView(conIcona);
        riga.addView(conTesto);
        contatti.addView(riga);
    }

    /**
     * Gli orari della settimana e lo stato di adesso: aperto se l'ora corrente cade in una delle
     * due fasce di oggi ("HH:mm", estremi compresi), chiuso altrimenti.
     */
    private void settaOrario() {
        if (struttura.getOrario().isEmpty()) {
            stato.setText(R.string.nessun_orario);
            stato.setTextColor(getResources().getColor(android.R.color.darker_gray));
            orariFrame.setVisibility(View.GONE);
            return;
        }
        Calendar c = Calendar.getInstance();
        String idGiorno = String.valueOf(c.get(Calendar.DAY_OF_WEEK) - 1);
        String adesso = new SimpleDateFormat("HH:mm", Locale.US).format(c.getTime());
        HashMap<String, TextView[]> tab = new HashMap<>();
        tab.put("0", new TextView[]{(TextView) findViewById(R.id.textViewDomenica), (TextView) findViewById(R.id.textViewDomenicaText)});
        tab.put("1", new TextView[]{(TextView) findViewById(R.id.textViewLunedi), (TextView) findViewById(R.id.textViewLunediText)});
        tab.put("2", new TextView[]{(TextView) findViewById(R.id.textViewMartedi), (TextView) findViewById(R.id.textViewMartediText)});
        tab.put("3", new TextView[]{(TextView) findViewById(R.id.textViewMercoledi), (TextView) findViewById(R.id.textViewMercolediText)});
        tab.put("4", new TextView[]{(TextView) findViewById(R.id.textViewGiovedi), (TextView) findViewById(R.id.textViewGiovediText)});
        tab.put("5", new TextView[]{(TextView) findViewById(R.id.textViewVenerdi), (TextView) findViewById(R.id.textViewVenerdiText)});
        tab.put("6", new TextView[]{(TextView) findViewById(R.id.textViewSabato), (TextView) findViewById(R.id.textViewSabatoText)});

        boolean aperto = false;
        for (Orario orario : struttura.getOrario()) {
            String aM = orario.getAperturaMattina(), cM = orario.getChiusuraMattina();
            String aS = orario.getAperturaSera(), cS = orario.getChiusuraSera();
            String testo = aM.isEmpty() ? getString(R.string.chiuso) : aM + " - " + cM;
            if (!aS.isEmpty())
                testo = (aM.isEmpty() ? "" : testo + "\n") + aS + " - " + cS;
            if (tab.get(orario.getIdGiorno()) != null)
                tab.get(orario.getIdGiorno())[0].setText(testo);
            if (idGiorno.equals(orario.getIdGiorno()))
                aperto = (!aM.isEmpty() && adesso.compareTo(aM) >= 0 && adesso.compareTo(cM) <= 0)
                        || (!aS.isEmpty() && adesso.compareTo(aS) >= 0 && adesso.compareTo(cS) <= 0);
        }
        stato.setText(aperto ? R.string.aperto : R.string.chiuso);
        stato.setTextColor(getResources().getColor(aperto ? android.R.color.holo_green_light : android.R.color.holo_red_light));

        TextView[] txtCorrente = tab.get(idGiorno);
        topT.setText(stato.getText().toString());
        topT.setTextColor(stato.getTextColors());
        corrente.setText(txtCorrente[1].getText());
        correnteOra.setText(txtCorrente[0].getText());
        ((View) txtCorrente[0].getParent()).setVisibility(View.GONE);
    }

    private boolean isDouble(String numero) {
        try {
            Double.parseDouble(numero);
            return true;
        } catch (NumberFormatException | NullPointerException e) {
            return false;
        }
    }

    private View.OnClickListener inviaEmail(final String indirizzoEmail) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{indirizzoEmail});
                try {
                    startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                    Snackbar.make(v, "There is no email client installed.", Snackbar.LENGTH_LONG).show();
                }
            }
        };
    }

    private View.OnClickListener chiama(final String numero) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + numero)));
                } catch (ActivityNotFoundException ex) {
                    Snackbar.make(v, "There is no phone client installed.", Snackbar.LENGTH_LONG).show();
                }
            }
        };
    }

    private View.OnClickListener mappa(final String lat, final String lng, final String mTitle) {
        return new View.OnClickListener() {
            public void onClick(View v) {
                String geoUri = "geo:" + lat + "," + lng + "?q=" + lat + "," + lng;
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri)));
                } catch (ActivityNotFoundException ex) {
                    String url = "http://maps.google.com/maps?q=loc:" + lat + "," + lng + " (" + mTitle + ")";
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            }
        };
    }

    private void navigate(String latitude, String longitude, View v) {
        Intent navigationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + latitude + "," + longitude));
        try {
            startActivity(navigationIntent);
        } catch (ActivityNotFoundException ex) {
            Snackbar.make(v, "There is no maps client installed.", Snackbar.LENGTH_LONG).show();
        }
    }

    private View.OnClickListener browser(final String url) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + url)));
                } catch (ActivityNotFoundException ex) {
                    Snackbar.make(v, "There is no browser client installed.", Snackbar.LENGTH_LONG).show();
                }
            }
        };
    }

    private int getIconaContatto(String desc) {
        if (desc.toLowerCase().contains("fax"))
            return R.drawable.fax;
        else return R.drawable.phone;
    }

    /**
     * Le prime due immagini nella griglia; un tocco apre tutte le immagini da quella toccata.
     */
    public void settaGalleria() {
        ArrayList<Galleria> gallery = struttura.getGalleria();
        for (int i = 0; i < gallery.size(); i++) {
            ImageModel imageModel = new ImageModel("Image " + i, gallery.get(i).getUrl());
            dataFull.add(imageModel);
            if (i <= 1) {
                data.add(imageModel);
            }
        }
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        mRecyclerView.setAdapter(new GalleryAdapter(this, data, dataFull.size()));
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(ScrollingActivityStruttura.this, DetailActivity.class);
                intent.putParcelableArrayListExtra("data", dataFull);
                intent.putExtra("pos", position);
                startActivity(intent);
            }
        }));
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
