/*
 * Drives the help-request form of a logged-in user under Robolectric and checks what reaches
 * Backend. It covers a full request with a gallery photo, the required-field checks, and the
 * address filled in from the device position. Each test starts from prepara, which reaches the
 * main screen with the first language row and logs in, and apri then opens the form from the menu.
 * The Geocoder shadow in the config answers every lookup with the single address that
 * GeocoderDispositivo.trova last placed, so the expected address texts are fixed.
 */
package it.mivatra.welfarebari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stub.Backend;

@Config(shadows = GeocoderDispositivo.class)
public class AiutoTest extends ProvaApp {

    MainActivity main;

    @Before
    public void prepara() throws Exception {
        // avviaHome returns only once the home list shows news, so the menu is in place before the
        // login that follows.
        main = Host.avviaHome(0);
        // entra types into the login dialog and runs esegui, so the session exists before any test
        // opens the form; the prefilled email and phone depend on it.
        Host.entra(main, "mario", "mario123");
    }

    private RichiestaDiAiutoActivity apri() {
        // segui sets up whatever activity the menu started and runs pending services; the cast
        // fails if the menu opened any other screen.
        shadowOf(main).clickMenuItem(R.id.menu_aiuto);
        return (RichiestaDiAiutoActivity) Host.segui(main);
    }

    private static void scrivi(Activity schermata, int campo, String testo) {
        ((EditText) schermata.findViewById(campo)).setText(testo);
    }

    @Test
    public void unaRichiestaConFotoArrivaAlBackendELoSchermoSiChiude() {
        RichiestaDiAiutoActivity aiuto = apri();
        // The email was never typed: it is prefilled from the logged-in user.
        assertEquals("mario.rossi@mail.example", ((EditText) aiuto.findViewById(R.id.input_emailrequest)).getText().toString());

        // The photo comes from the gallery.
        aiuto.prendiFoto(null);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Item 0 of the photo-source dialog must be the gallery, so the request for a result is an
        // ACTION_PICK.
        Intent galleria = shadowOf(aiuto).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, galleria.getAction());
        Uri immagine = Uri.fromFile(new File("stubs/backend/data/img/notizia1.png").getAbsoluteFile());
        // receiveResult hands the file URI back as the gallery's answer; the PNG is a real file,
        // so reading it yields actual bytes.
        shadowOf(aiuto).receiveResult(galleria, Activity.RESULT_OK, new Intent().setData(immagine));

        scrivi(aiuto, R.id.input_nomehelp, "Giovanni");
        scrivi(aiuto, R.id.input_eta, "70");
        ((Spinner) aiuto.findViewById(R.id.sesso)).setSelection(0);
        scrivi(aiuto, R.id.input_indirizzo, "Piazza Umberto 5, Bari");
        scrivi(aiuto, R.id.input_descrizione, "Dorme da giorni sotto i portici.");
        // Sent while the photo is still being read, the request waits for it.
        shadowOf(aiuto).clickMenuItem(R.id.send);
        // This first send finds base64 still empty and posts nothing; attendi then runs the host's
        // part until the photo is encoded, and only the second send goes through.
        Host.esegui();
        assertTrue(Backend.richiesteAiuto.isEmpty());
        Host.attendi(() -> !aiuto.base64.isEmpty());
        shadowOf(aiuto).clickMenuItem(R.id.send);
        Host.esegui();

        assertTrue(aiuto.isFinishing());
        JsonObject richiesta = Backend.richiesteAiuto.get(0);
        assertEquals("Giovanni", richiesta.get("nome_cognome_help").getAsString());
        assertEquals(70, richiesta.get("age_help").getAsInt());
        assertEquals("0", richiesta.get("sex_help").getAsString());
        // idUtente and phone_request were not typed in this test: they come from the logged-in
        // user's data.
        assertEquals(1, richiesta.get("idUtente").getAsInt());
        assertEquals("3331234567", richiesta.get("phone_request").getAsString());
        // More than 100 bytes, so the photo content itself was sent, not an empty body.
        assertTrue(Backend.fotoAiuto.get(0).length > 100);
    }

    @Test
    public void senzaIDatiObbligatoriNonSiInviaNiente() {
        RichiestaDiAiutoActivity aiuto = apri();
        String obbligatorio = aiuto.getString(R.string.obbligatorio);
        // Email and phone start prefilled, so they are cleared to make all four fields empty.
        int[] campi = {R.id.input_indirizzo, R.id.input_descrizione, R.id.input_emailrequest, R.id.input_telefonorequest};
        scrivi(aiuto, R.id.input_emailrequest, "");
        scrivi(aiuto, R.id.input_telefonorequest, "");
        // Each pass sends, expects the error on the next field in this order, then fills that
        // field with "x". For example, in the second pass only the address is filled, so the
        // description is flagged.
        for (int campo : campi) {
            aiuto.inviaRichiestaDiAiuto();
            assertEquals(obbligatorio, ((EditText) aiuto.findViewById(campo)).getError().toString());
            scrivi(aiuto, campo, "x");
        }
        // esegui runs any service that the four attempts started; the list stays empty because
        // none passed the checks.
        Host.esegui();
        assertTrue(Backend.richiesteAiuto.isEmpty());
    }

    @Test
    public void laPosizioneDelDispositivoRiempieLIndirizzo() {
        // With these permissions the form reads the device position as it opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        // Both geocoder lookups return this one address, so any point maps to this street.
        GeocoderDispositivo.trova("Via Sparano da Bari 10", "Bari", 41.1240, 16.8700);
        RichiestaDiAiutoActivity aiuto = apri();
        EditText indirizzo = aiuto.findViewById(R.id.input_indirizzo);
        // On opening, from the position it has.
        Host.attendi(() -> indirizzo.getText().length() > 0);
        // The address line, the locality and the fixed postal code 70121 of the placed address,
        // joined with ", ".
        assertEquals("Via Sparano da Bari 10, Bari, 70121", indirizzo.getText().toString());

        // The location button, from where the device is now.
        LocationManager lm = (LocationManager) aiuto.getSystemService(Context.LOCATION_SERVICE);
        Location qui = new Location(LocationManager.PASSIVE_PROVIDER);
        qui.setLatitude(41.1262);
        qui.setLongitude(16.8690);
        // The button reads the passive provider's last known position; with a new address placed,
        // the text changes at once, without attendi.
        shadowOf(lm).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, qui);
        GeocoderDispositivo.trova("Corso Vittorio Emanuele 84", "Bari", 41.1262, 16.8690);
        aiuto.findViewById(R.id.location).performClick();
        assertEquals("Corso Vittorio Emanuele 84, Bari, 70121", indirizzo.getText().toString());
    }

    @Test
    public void senzaPosizioneLaRicercaFinisceColModulo() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        RichiestaDiAiutoActivity aiuto = apri();
        LocationManager lm = (LocationManager) aiuto.getSystemService(Context.LOCATION_SERVICE);
        // The device has no position yet, on opening nor from the button: the form waits for one.
        aiuto.findViewById(R.id.location).performClick();
        // With no last known position, the button registers mLocationListener for updates instead
        // of filling the address.
        assertTrue(shadowOf(lm).getLocationUpdateListeners().contains(aiuto.mLocationListener));
        // The controller kept by segui takes the form to destroy; after that the listener is no
        // longer registered with the location service.
        Host.controller(aiuto).pause().stop().destroy();
        assertFalse(shadowOf(lm).getLocationUpdateListeners().contains(aiuto.mLocationListener));
    }
}
