/*
 * Checks the news screens against Backend's JSON data. It covers the home list and its refresh,
 * the detail with gallery and documents, and the full list reached from the last home row. It also
 * checks what survives a return from a detail or a backend that is off. Most tests reach the home
 * through Host.avviaHome; tests that change the data call Backend.cambia before the download they
 * check. Download counts are read before and after an action, so calls made during setup do not
 * affect the result.
 */
package it.mivatra.welfarebari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import it.mivatra.welfarebari.adapter.Notizie_Adapter;
import it.mivatra.welfarebari.entity.Notizia;
import it.mivatra.welfarebari.fragment.NotizieFragment;
import it.mivatra.welfarebari.galleria.DetailActivity;
import it.mivatra.welfarebari.galleria.GalleryAdapter;
import it.mivatra.welfarebari.galleria.ImageModel;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.Backend;

public class NotizieTest extends ProvaApp {

    /**
     * The match is on the whole request string, method and host included; Host.chiamate reads the
     * list under the Backend class lock because requests are added from other threads.
     */
    private static long chiamate(String richiesta) {
        return Host.chiamate(richiesta);
    }

    @Test
    public void laHomeMostraLeUltimeOttoNotizieEApreLeAltre() throws Exception {
        MainActivity main = Host.avviaHome(0);
        RecyclerView home = Host.lista(main, R.id.my_recycler_view);

        // The home holds eight news, while the full list opened below holds ten.
        assertEquals(8, home.getAdapter().getItemCount());
        assertEquals("Bonus affitto 2026: domande aperte", ((Notizie_Adapter) home.getAdapter()).getItemPosition(0).getTitolo());
        // Only row 0 shows the highlight arrow.
        assertEquals(View.VISIBLE, home.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.evidenza_arrow_linear_layout).getVisibility());
        assertEquals(View.GONE, home.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.evidenza_arrow_linear_layout).getVisibility());

        // Pull to refresh asks for the update date again; nothing changed, so the spinner stops.
        long prima = chiamate("GET service.example/api/updateDate");
        SwipeRefreshLayout swipe = main.findViewById(R.id.swiperefresh);
        // aggiorna turns the spinner on and calls the layout's refresh listener, read by
        // reflection, as a pull gesture would.
        Host.aggiorna(swipe);
        Host.esegui();
        assertEquals(prima + 1, chiamate("GET service.example/api/updateDate"));
        assertFalse(swipe.isRefreshing());

        // Row 7 is the last of eight; it needs scrolling into view to have a view holder, and its
        // text opens the full list.
        home.scrollToPosition(7);
        Host.esegui();
        home.findViewHolderForAdapterPosition(7).itemView.findViewById(R.id.notizieTextview).performClick();
        Host.esegui();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof NotizieFragment);
        // The full list shows all ten news, under the news title in the toolbar.
        assertEquals(10, Host.lista(main, R.id.list).getAdapter().getItemCount());
        assertEquals(main.getString(R.string.notizie), main.toolbar.getTitle());
    }

    @Test
    public void unaNotiziaApreIlDettaglioConGalleriaEDocumenti() {
        MainActivity main = Host.avviaHome(0);
        Host.lista(main, R.id.my_recycler_view).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card).performClick();
        NotizieScrollingActivity dettaglio = (NotizieScrollingActivity) Host.segui(main);

        assertEquals("Bonus affitto 2026: domande aperte", ((TextView) dettaglio.findViewById(R.id.textViewTITOLO)).getText().toString());
        assertEquals("10/12/2026", ((TextView) dettaglio.findViewById(R.id.textViewDATA)).getText().toString());
        // The description reaches the WebView through loadDataWithBaseURL, which the shadow
        // records.
        assertTrue(shadowOf((WebView) dettaglio.findViewById(R.id.webViewDescrizioneNotizia)).getLastLoadDataWithBaseURL().data.contains("contributo all'affitto"));

        // Two images of three are shown; the second opens the viewer there.
        RecyclerView galleria = dettaglio.findViewById(R.id.list);
        // The news has three images but only two cells; the last cell shows the count of the rest,
        // 3 - 2 = 1.
        assertEquals(2, galleria.getAdapter().getItemCount());
        assertEquals("+1", ((TextView) galleria.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.button4)).getText().toString());
        // Tapping cell 1 opens the viewer on page 1 of all three images, the hidden one included.
        Host.tocca(galleria, 1);
        DetailActivity viewer = (DetailActivity) Host.segui(dettaglio);
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.container)).getCurrentItem());
        assertEquals(3, ((ViewPager) viewer.findViewById(R.id.container)).getAdapter().getCount());

        // With documents the button lists them and opens the one chosen.
        dettaglio.findViewById(R.id.fabShare).performClick();
        assertEquals(View.VISIBLE, dettaglio.findViewById(R.id.fabDownload).getVisibility());
        dettaglio.findViewById(R.id.fabDownload).performClick();
        AlertDialog scelta = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Item 1 of the chooser is this document; choosing it opens its address with ACTION_VIEW.
        assertEquals("modulo-101.pdf", scelta.getListView().getAdapter().getItem(1));
        shadowOf(scelta).clickOnItem(1);
        Intent documento = shadowOf(dettaglio).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, documento.getAction());
        assertEquals("https://portal.example/documenti/modulo-101.pdf", documento.getDataString());
    }

    @Test
    public void unaDescrizioneConPercentualiECancellettiArrivaInteraAlDettaglio() throws Exception {
        // '%' and '#' have a meaning in URL encoding; the checks compare the whole string, so a
        // description cut or altered at either one fails.
        String testo = "<p>Sconto del 50% sui ticket, #welfare: domande dal 1 dicembre.</p>";
        JsonArray notizie = Backend.leggi("notizie.json").getAsJsonArray();
        // Replaces the description of the first language entry of the first news in Backend's
        // data, before the home downloads it.
        notizie.get(0).getAsJsonObject().getAsJsonArray("wf_notizie_lingua").get(0).getAsJsonObject().addProperty("descrizione", testo);
        Backend.cambia("notizie.json", notizie);
        MainActivity main = Host.avviaHome(0);
        Host.lista(main, R.id.my_recycler_view).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card).performClick();
        NotizieScrollingActivity dettaglio = (NotizieScrollingActivity) Host.segui(main);
        assertEquals(testo, shadowOf((WebView) dettaglio.findViewById(R.id.webViewDescrizioneNotizia)).getLastLoadDataWithBaseURL().data);

        // The other news detail screen shows it the same way.
        DettaglioNotizia altro = Robolectric.buildActivity(DettaglioNotizia.class,
                new Intent(main, DettaglioNotizia.class).putExtra("notizia", dettaglio.notizia)).setup().get();
        assertEquals(testo, shadowOf((WebView) altro.findViewById(R.id.webViewDescrizioneNotizia)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void unaCellaDellaGalleriaRiusataNonTieneIlPiuN() {
        Context app = RuntimeEnvironment.getApplication();
        String url = "https://welfare-api.example/img/categoria.png";
        // Two images shown out of three in total, given as the third argument; both share one URL
        // because only the +N button is checked.
        GalleryAdapter galleria = new GalleryAdapter(app, Arrays.asList(new ImageModel("Image 0", url), new ImageModel("Image 1", url)), 3);
        // One holder bound twice stands for a cell that the list recycles.
        RecyclerView.ViewHolder cella = galleria.createViewHolder(new FrameLayout(app), 0);
        Button piu = cella.itemView.findViewById(R.id.button4);
        // At position 1, the last cell shown, the button reads 3 - 2 = 1.
        galleria.bindViewHolder(cella, 1);
        assertEquals(View.VISIBLE, piu.getVisibility());
        assertEquals("+1", piu.getText().toString());
        // Rebound to position 0, the holder must hide the button that position 1 turned on.
        galleria.bindViewHolder(cella, 0);
        assertEquals(View.GONE, piu.getVisibility());
    }

    @Test
    public void senzaDocumentiIlBottoneCondivideIlLink() {
        MainActivity main = Host.avviaHome(0);
        // The news in row 1 has no documents.
        Host.lista(main, R.id.my_recycler_view).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.card).performClick();
        NotizieScrollingActivity dettaglio = (NotizieScrollingActivity) Host.segui(main);

        dettaglio.findViewById(R.id.fabShare).performClick();
        Intent condividi = shadowOf(dettaglio).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, condividi.getAction());
        // The shared text ends with the news deep link, which carries its id.
        assertTrue(condividi.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://portal.example/public/deeplink/news/102"));
    }

    @Test
    public void tornandoAllaListaUnToccoApreUnSoloDettaglio() throws Exception {
        MainActivity main = Host.avviaHome(0);
        Host.lista(main, R.id.my_recycler_view).scrollToPosition(7);
        Host.esegui();
        Host.lista(main, R.id.my_recycler_view).findViewHolderForAdapterPosition(7).itemView.findViewById(R.id.notizieTextview).performClick();
        Host.esegui();
        RecyclerView tutte = Host.lista(main, R.id.list);
        // Row 2 of the full list is news 103, read from the Notizia parcelable that the started
        // intent carries.
        Host.tocca(tutte, 2);
        assertEquals("103", ((Notizia) shadowOf(main).getNextStartedActivity().getParcelableExtra("notizia")).getIdNotizie());

        // Back from the detail the list still has one tap listener, so a tap opens one detail.
        Host.controller(main).pause().stop().restart().start().resume();
        Host.esegui();
        // ascoltatori reads the list's touch listeners by reflection; a second one added on resume
        // would make one tap open two details.
        assertEquals(1, Host.ascoltatori(tutte));
    }

    @Test
    public void laHomeTornandoDalDettaglioMostraLeNotizieEAggiornaUnaVolta() throws Exception {
        MainActivity main = Host.avviaHome(0);
        Host.controller(main).pause().stop().restart().start().resume();
        Host.esegui();
        // After the return the home still shows its eight news.
        assertEquals(8, Host.lista(main, R.id.my_recycler_view).getAdapter().getItemCount());

        // An update downloads the news once.
        long prima = chiamate("GET welfare-api.example/api/news");
        // The data is written back unchanged through cambia before the refresh; the check below
        // expects exactly one news download from it.
        Backend.cambia("notizie.json", Backend.leggi("notizie.json"));
        Host.aggiorna((SwipeRefreshLayout) main.findViewById(R.id.swiperefresh));
        // Ion answers on its own thread, so Host.fine waits until it has no pending requests;
        // esegui alone would not wait for them.
        Host.fine();
        assertEquals(prima + 1, chiamate("GET welfare-api.example/api/news"));
    }

    @Test
    public void leNotizieAggiornateRestanoTornandoDalDettaglio() throws Exception {
        MainActivity main = Host.avviaHome(0);
        Host.lista(main, R.id.my_recycler_view).scrollToPosition(7);
        Host.esegui();
        Host.lista(main, R.id.my_recycler_view).findViewHolderForAdapterPosition(7).itemView.findViewById(R.id.notizieTextview).performClick();
        Host.esegui();
        // A copy of the first news with the new Id 111 is added, so once downloaded the full list
        // grows from 10 to 11.
        JsonArray notizie = Backend.leggi("notizie.json").getAsJsonArray();
        JsonObject nuova = notizie.get(0).getAsJsonObject().deepCopy();
        nuova.addProperty("Id", "111");
        notizie.add(nuova);
        Backend.cambia("notizie.json", notizie);

        long prima = chiamate("GET welfare-api.example/api/news");
        Host.aggiorna((SwipeRefreshLayout) main.findViewById(R.id.swiperefresh));
        Host.fine();
        assertEquals(prima + 1, chiamate("GET welfare-api.example/api/news"));
        // This is the full list opened from row 7, not the home.
        RecyclerView tutte = Host.lista(main, R.id.list);
        assertEquals(11, tutte.getAdapter().getItemCount());
        // Back from a detail, before any new download.
        Host.controller(main).pause().stop().restart().start().resume();
        assertEquals(11, tutte.getAdapter().getItemCount());
    }

    @Test
    public void senzaBackendLaHomeMostraLeNotizieSalvate() throws Exception {
        // The first run stores the news. prepara then clears the static lists, and with Backend
        // off the second run can show them only from what the first run saved.
        Host.avviaHome(0);
        Host.prepara();
        Backend.spento = true;

        MainActivity main = Host.avviaHome(0);
        // The same eight news and first title as with Backend on.
        assertEquals(8, Host.lista(main, R.id.my_recycler_view).getAdapter().getItemCount());
        assertEquals("Bonus affitto 2026: domande aperte", ((Notizie_Adapter) Host.lista(main, R.id.my_recycler_view).getAdapter()).getItemPosition(0).getTitolo());
    }

    @Test
    public void leNotizieSonoNellaLinguaScelta() {
        // Row 1 of the language list; the titles come back in that language.
        MainActivity main = Host.avviaHome(1);
        assertEquals("Rent bonus 2026: applications open", ((Notizie_Adapter) Host.lista(main, R.id.my_recycler_view).getAdapter()).getItemPosition(0).getTitolo());
        // Backend received the chosen language as "2".
        assertEquals("2", Backend.ultimaLingua);
    }
}
