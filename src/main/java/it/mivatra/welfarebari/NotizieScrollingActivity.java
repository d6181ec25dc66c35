/*
 * Shows one news item passed in the launching Intent under "notizia": title, date, HTML body in a
 * WebView, a header image, a two-column photo grid and floating buttons for sharing or opening
 * attached documents. When that extra is missing, only an alert built from the "titoloAlert" and
 * "messaggioAlert" extras is shown, and its button finishes the activity. onCreate runs
 * setFloatButton before settaFileAlertDialog fills fileNames and filePaths; the button dialogs
 * read those arrays only when clicked. The two arrays stay parallel, so a chosen index maps a name
 * to its path. controllVisibilityFloat is the shared open/closed state of the button menu, flipped
 * only by visibilityFloatinMenu.
 */
package it.mivatra.welfarebari;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.util.LayoutDirection;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import it.mivatra.welfarebari.entity.Galleria;
import it.mivatra.welfarebari.entity.Notizia;
import it.mivatra.welfarebari.galleria.DetailActivity;
import it.mivatra.welfarebari.galleria.GalleryAdapter;
import it.mivatra.welfarebari.galleria.ImageModel;
import it.mivatra.welfarebari.galleria.RecyclerItemClickListener;
import it.mivatra.welfarebari.utils.Funzioni;
import it.mivatra.welfarebari.utils.Variabili;

import java.util.ArrayList;
import java.util.List;

public class NotizieScrollingActivity extends AppCompatActivity {

    /**
     * News item read from the Intent; when it is null the alert branch runs and the views and
     * buttons below are never assigned.
     */
    Notizia notizia;

    /**
     * fabShare is the main button; fabDownload and fabShare2 are the secondary ones whose
     * visibility visibilityFloatinMenu switches.
     */
    FloatingActionButton fabShare2, fabDownload, fabShare;

    ImageView gradienteBotton;
    ImageView header;
    TextView titolo;
    TextView data;
    WebView descrizione;
    /**
     * Display names and full paths of the attached documents, filled together by
     * settaFileAlertDialog so index i of one matches index i of the other.
     */
    String[] fileNames;
    String[] filePaths;
    /**
     * True while the secondary buttons are shown; it starts false, so the first toggle opens the
     * menu.
     */
    boolean controllVisibilityFloat = false;


    RecyclerView mRecyclerView;
    GalleryAdapter mAdapter;
    /**
     * dataI holds at most the first two gallery images given to the grid adapter; dataFull holds
     * every image and is what DetailActivity receives on a tap.
     */
    ArrayList<ImageModel> dataI = new ArrayList<>();
    ArrayList<ImageModel> dataFull = new ArrayList<>();

    private ShareActionProvider mShareActionProvider;

    /**
     * Position taken from the Intent in onStart and saved to preferences; -1 when the extra is
     * absent.
     */
    private int positionList = 0;


    @Override
    protected void attachBaseContext (Context newBase){
        // Above API 25 the base context is passed through Funzioni.wrap with Variabili.SIGLALINGUA
        // before attaching; older versions attach it unchanged.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
        super.attachBaseContext(Funzioni.wrap(newBase, Variabili.SIGLALINGUA));
    }else{
        super.attachBaseContext(newBase);
    }
}



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notizie_scrolling);

        notizia =  getIntent().getParcelableExtra("notizia");


        // With no news item, only the alert appears and its Ok button closes the activity;
        // toolbar, buttons, gallery and file lists are never set up.
        if(notizia==null){
            //News not Exist
            String titoloAlert = getIntent().getStringExtra("titoloAlert");
            String messaggioAlert = getIntent().getStringExtra("messaggioAlert");

            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(NotizieScrollingActivity.this);
            builder.setTitle(titoloAlert);
            builder.setMessage(messaggioAlert)
                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });

            android.support.v7.app.AlertDialog dialog = builder.create();
            dialog.show();
        }else {
            //News Exist
            final CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
            // The expanded title is transparent, so the title text shows only once the toolbar
            // collapses, and then in white.
            collapsingToolbarLayout.setExpandedTitleColor(getResources().getColor(android.R.color.transparent));
            collapsingToolbarLayout.setCollapsedTitleTextColor(Color.WHITE);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // Runs before settaFileAlertDialog, which is fine because the listeners it installs
            // read fileNames and filePaths only at click time, after both arrays are filled.
            setFloatButton();



            gradienteBotton = (ImageView) findViewById(R.id.gradientbotton);
            header = (ImageView) findViewById(R.id.image);
            titolo = (TextView) findViewById(R.id.textViewTITOLO);
            data = (TextView) findViewById(R.id.textViewDATA);
            descrizione = (WebView) findViewById(R.id.webViewDescrizioneNotizia);

            titolo.setText(notizia.getTitolo());
            data.setText(notizia.getData());
            descrizione.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
            // The HTML is loaded as it is; loadData would read '%' and '#' in it as URL syntax.
            descrizione.loadDataWithBaseURL(null, notizia.getDescrizione(), "text/html", "utf-8", null);

            if(notizia!=null) {
                // A non-empty image URL is loaded and cropped into the header, falling back to
                // icon_fiore if loading fails; an empty URL loads icon_fiore directly.
                if (!notizia.getImmagine().isEmpty()) {

                    Glide.
                            with(this).
                            load(notizia.getImmagine()).
                            diskCacheStrategy(DiskCacheStrategy.ALL).
                            centerCrop().
                            error(R.drawable.icon_fiore).
                            into(header);
                } else {
                    Glide.
                            with(this).
                            load(R.drawable.icon_fiore).
                            diskCacheStrategy(DiskCacheStrategy.ALL).
                            centerCrop().
                            into(header);
                }
            }

            // The gradient drawable over the bottom of the header is disk-cached only as its
            // transformed result.
            Glide.
                    with(this).
                    load(R.drawable.grad).
                    diskCacheStrategy(DiskCacheStrategy.RESULT).
                    centerCrop().
                    into(gradienteBotton);

            // Tapping the header opens DetailActivity with a one-item list holding the header
            // image, positioned at 0.
            header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<ImageModel> data = new ArrayList<>();
                    data.add(new ImageModel(notizia.getTitolo(), notizia.getImmagine()));

                    Intent i = new Intent(NotizieScrollingActivity.this, DetailActivity.class);
                    i.putParcelableArrayListExtra("data", data);
                    i.putExtra("pos",0);
                    startActivity(i);
                }
            });

            // settaGalleria catches its own exceptions, so settaFileAlertDialog still runs when
            // the gallery setup fails.
            settaGalleria();

            settaFileAlertDialog();
        }
    }


    @Override
    public void onStart() {
        super.onStart();

        // Read on every start, not only in onCreate; a missing extra gives -1.
        positionList =  getIntent().getIntExtra("positionList",-1);

        // The position and news id are written together to positionListPrefs; commit writes
        // synchronously, and when notizia is null the id key keeps whatever value it had before.
        SharedPreferences settings = getSharedPreferences("positionListPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("positionlist", positionList);
        if (notizia != null) {
            editor.putString("positionIdNotizia",notizia.getIdNotizie());
        }
        editor.commit();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The left/right slide is the default; in right-to-left layouts, checked only from API 17
        // where layout direction exists, a second call sets the mirrored pair instead.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        Configuration config = getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (config.getLayoutDirection() == LayoutDirection.RTL) {
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through onBackPressed so it gets the same exit animation as the back
        // key.
        if(item.getItemId() == android.R.id.home){ onBackPressed();
            return true;
        } //se è android.R.id.home ritorna indietro
        if (item.getItemId() == R.id.download) {
            // Opens the news PDF URL through browser, which shows a Snackbar when no app can
            // handle it.
            browser( notizia.getPdf());
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    // Browser
    private void browser(String url)
    {
        // ACTION_VIEW on the parsed URL; when no app matches, the ActivityNotFoundException
        // becomes a Snackbar instead of a crash.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Snackbar.make(findViewById(android.R.id.content), "There is no browser client installed.", Snackbar.LENGTH_LONG).show();
        }
    }


    public void setFloatButton() {

        // builder1 asks what to share; builderDialog is reused by both file pickers, and each
        // click sets title and items again before create, so the latest settings win.
        android.app.AlertDialog.Builder builder1 = new android.app.AlertDialog.Builder(NotizieScrollingActivity.this);
        android.app.AlertDialog.Builder builderDialog = new android.app.AlertDialog.Builder(NotizieScrollingActivity.this);

        fabDownload = (FloatingActionButton) findViewById(R.id.fabDownload);
        fabShare2 = (FloatingActionButton) findViewById(R.id.fabShare2);
        fabShare = (FloatingActionButton) findViewById(R.id.fabShare);

        //Se ci sono documenti il bottone diventa Mostra File
        if (notizia.getBS_Documenti_Notizia() != null && notizia.getBS_Documenti_Notizia().size() > 0) {
            fabShare.setImageResource(R.drawable.ic_open_float);
        }else {
            fabShare.setImageResource(R.drawable.ic_menu_share);
        }

        fabShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same document check is repeated on each click to choose between toggling the
                // menu and sharing.
                if (notizia.getBS_Documenti_Notizia() != null && notizia.getBS_Documenti_Notizia().size() > 0) {
                    visibilityFloatinMenu(controllVisibilityFloat);
                }else{
                    //Condidivere FloatButton
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    // The shared text is the title, the altro_info_su string and a deep link
                    // ending in the news id, so id 42 yields a link ending in "/news/42".
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, notizia.getTitolo() + " "
                            + getString(R.string.altro_info_su) + " "
                            + "https://portal.example/public/deeplink/news/" + notizia.getIdNotizie());
                    startActivity(sharingIntent);
                }


            }
        });


        fabDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Mostra Alert per scaricare PDF
                builderDialog.setTitle(R.string.quale_file_vuoi_aprire);
                // The tapped row index selects the matching path, because fileNames and filePaths
                // are built in the same order.
                builderDialog.setItems(fileNames, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int which) {
                        DownloadPdf(filePaths[which]);
                    }
                });
                builderDialog.create().show();
                //Chiudo i PULSANTI
                visibilityFloatinMenu(controllVisibilityFloat);
            }
        });
        fabShare2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Mostra Alert per scegliere
                builder1.setMessage(R.string.cosa_vuoi_condividere);
                builder1.setCancelable(true);

                // The positive button (first share_option entry) shares the deep link text; the
                // negative one (second entry) opens the file picker and shares the chosen file
                // path as text.
                builder1.setPositiveButton(
                        getResources().getStringArray(R.array.share_option)[0],
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                //Condividere App
                                ShareLinkPdf(notizia.getTitolo() + " " +
                                        getString(R.string.altro_info_su) + " " +
                                        "https://portal.example/public/deeplink/news/" + notizia.getIdNotizie());
                                //Chiudo i pulsanti
                                visibilityFloatinMenu(controllVisibilityFloat);
                            }
                        });
                builder1.setNegativeButton(
                        getResources().getStringArray(R.array.share_option)[1],
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                //Condividere PDF
                                builderDialog.setTitle(R.string.quale_file_vuoi_condividere);
                                builderDialog.setItems(fileNames, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface arg0, int which) {
                                        ShareLinkPdf(filePaths[which]);
                                    }
                                });
                                builderDialog.create().show();
                                //Chiudo i pulasnti pdf
                                visibilityFloatinMenu(controllVisibilityFloat);
                            }
                        });
                android.app.AlertDialog alert11 = builder1.create();
                alert11.show();
            }
        });
    }

    /**
     * Mostra e Chiude il FLOAT
     * @param controllVisibilityFloat Controllo
     */
    private void visibilityFloatinMenu(boolean controllVisibilityFloat) {
        // The argument is the current state: true closes the menu, restoring the open icon and
        // primary tint and hiding both secondary buttons; false opens it with the close icon, gray
        // tint and both buttons visible. The field is then set to the opposite value, so passing
        // the field on each call toggles the menu.
        if(controllVisibilityFloat){
            fabShare.setImageResource(R.drawable.ic_open_float);
            fabShare.setActivated(true);
            fabShare.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
            fabDownload.setVisibility(View.GONE);
            fabShare2.setVisibility(View.GONE);
            this.controllVisibilityFloat = false;
        }else {
            fabShare.setImageResource(R.drawable.ic_close_float);
            fabShare.setActivated(false);
            fabShare.setBackgroundTintList(ColorStateList.valueOf(Color.GRAY));
            fabDownload.setVisibility(View.VISIBLE);
            fabShare2.setVisibility(View.VISIBLE);
            this.controllVisibilityFloat = true;
        }
    }

    /**
     * Sends the given string as plain text with ACTION_SEND and leaves the choice of target app to
     * the system.
     */
    private void ShareLinkPdf(String url) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, url);
        startActivity(sharingIntent);
    }

    /**
     * Same handling as browser: the document path is opened with ACTION_VIEW, and a Snackbar
     * appears when no app can open it.
     */
    private void DownloadPdf(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Snackbar.make(findViewById(android.R.id.content), "There is no browser client installed.", Snackbar.LENGTH_LONG).show();
        }
    }

    private void settaFileAlertDialog() {
        List<String> nomiFile = new ArrayList<String>();
        List<String> percorsiFile = new ArrayList<String>();

        // Documents with an empty path are skipped, so both lists can be shorter than the document
        // list, but they stay aligned.
        for (Integer s = 0; s < notizia.getBS_Documenti_Notizia().size(); s++) {
            String percorso = notizia.getBS_Documenti_Notizia().get(s).getDocumento();
            if (!percorso.isEmpty()) {

                percorsiFile.add(percorso);


                // The display name is the text after the last slash: "docs/bando.pdf" gives
                // "bando.pdf", and a path with no slash is kept whole. Limit 0 drops trailing
                // empty pieces, so "a/b/" gives "b".
                String[] parti = percorso.split("/", 0);

                nomiFile.add(parti[parti.length - 1]);
            }
        }
        // toArray fills the pre-sized arrays; with no usable paths both are zero-length and the
        // picker lists nothing.
        fileNames = new String[nomiFile.size()];
        fileNames = nomiFile.toArray(fileNames);

        filePaths = new String[percorsiFile.size()];
        filePaths = percorsiFile.toArray(filePaths);
    }

    public void settaGalleria(){
        // Any exception while reading the gallery or binding the grid ends setup here and does not
        // reach onCreate.
        try {

            ArrayList<Galleria> galleria = notizia.getGalleria();
            // Every image goes into dataFull and only indices 0 and 1 also go into dataI, so with
            // five images the adapter gets two models plus the total count 5.
            for (int i = 0; i < galleria.size(); i++) {
                ImageModel imageModel = new ImageModel();
                imageModel.setName("Image " + i);
                imageModel.setUrl(galleria.get(i).getUrl());
                dataFull.add(imageModel);
                if(i <= 1) {
                    dataI.add(imageModel);
                }

            }

            mRecyclerView = (RecyclerView) findViewById(R.id.list);
            // A two-column grid, so the two preview images fill a single row.
            mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
            mRecyclerView.setHasFixedSize(true);

            mAdapter = new GalleryAdapter(this, dataI,dataFull.size());
            mRecyclerView.setAdapter(mAdapter);

            // ClickListener
            mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
                // The tapped grid position indexes dataFull, whose first two entries are the same
                // models held in dataI.
                @Override public void onItemClick(View view, int position) {

                    //Show photo on fullscreen
                    Intent i = new Intent(NotizieScrollingActivity.this, DetailActivity.class);
                    i.putParcelableArrayListExtra("data", dataFull);
                    i.putExtra("pos",position);
                    startActivity(i);
                }
            }));
        }catch (Exception e){
            e.toString();
        }
    }

}
