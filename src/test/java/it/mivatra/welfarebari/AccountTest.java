/*
 * Robolectric tests of the account flows, driven from the main screen. They cover registration
 * checks and account creation, a screen recreated while waiting for a reply, login results and
 * reuse of the session token, device registration after login, password recovery, profile edits
 * and the notification level. Each test starts a fresh MainActivity, opens screens from its menu
 * with apri, and uses chiudi to finish pending work and pass the screen's result back to main as
 * the framework would. The Backend class exposes the stored users, devices and requests, so
 * assertions check what actually reached the server.
 */
package it.mivatra.welfarebari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import it.mivatra.welfarebari.utils.Funzioni;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.Backend;

public class AccountTest extends ProvaApp {

    MainActivity main;

    @Before
    public void prepara() throws Exception {
        main = Host.avviaHome(1);
    }

    /** Opens a screen from the menu, and hands its result back to the main screen once it closes. */
    private Activity apri(int voce) {
        shadowOf(main).clickMenuItem(voce);
        return Host.segui(main);
    }

    private void chiudi(Activity schermata) {
        // Pending work runs first so the reply can make the screen call finish; after the result
        // goes to main, work runs again so main's result handling, such as setting utente, is
        // visible.
        Host.esegui();
        assertTrue(schermata.isFinishing());
        shadowOf(main).receiveResult(schermata.getIntent(), shadowOf(schermata).getResultCode(), shadowOf(schermata).getResultIntent());
        Host.esegui();
    }

    private static void scrivi(Activity schermata, int campo, String testo) {
        ((EditText) schermata.findViewById(campo)).setText(testo);
    }

    private static String avviso() {
        // Reads the most recent dialog, so each validation step below is checked against the
        // message it just produced.
        TextView messaggio = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return messaggio.getText().toString();
    }

    @Test
    public void laRegistrazioneControllaIlModuloECreaLUtente() throws Exception {
        RegistrazioneActivity registrazione = (RegistrazioneActivity) apri(R.id.menu_registrati);
        // The checks stop at the first failure and run in this order: username, password rule,
        // confirmation match, email, phone, consent switch. For example "abc" fails the password
        // rule, while "giulia99" with confirmation "giulia98" fails the match.
        registrazione.onClickIscriviti(null);
        assertEquals(registrazione.getString(R.string.obbligatorio) + " username", avviso());
        scrivi(registrazione, R.id.input_username, "giulia");
        scrivi(registrazione, R.id.input_password, "abc");
        registrazione.onClickIscriviti(null);
        assertEquals(registrazione.getString(R.string.passwordInvalid), avviso());
        scrivi(registrazione, R.id.input_password, "giulia99");
        scrivi(registrazione, R.id.input_passwordConferma, "giulia98");
        registrazione.onClickIscriviti(null);
        assertEquals(registrazione.getString(R.string.passError), avviso());
        scrivi(registrazione, R.id.input_passwordConferma, "giulia99");
        registrazione.onClickIscriviti(null);
        assertEquals(registrazione.getString(R.string.obbligatorio) + " " + registrazione.getString(R.string.email), avviso());
        scrivi(registrazione, R.id.input_email, "mario.rossi@mail.example");
        registrazione.onClickIscriviti(null);
        assertEquals(registrazione.getString(R.string.obbligatorio) + " " + registrazione.getString(R.string.telefono), avviso());
        scrivi(registrazione, R.id.input_telefono, "3330001111");
        registrazione.onClickIscriviti(null);
        // With every field filled but switch1 off, the consent message is shown and no request is
        // made.
        assertEquals(registrazione.getString(R.string.trattamentoErrore), avviso());

        // The stand-in refuses an email or a username in use.
        ((SwitchCompat) registrazione.findViewById(R.id.switch1)).setChecked(true);
        // An email already in use is reported as an error on the email field, not as a dialog,
        // once Host.esegui has run the request.
        registrazione.onClickIscriviti(null);
        Host.esegui();
        assertEquals(registrazione.getString(R.string.email_usata), ((EditText) registrazione.findViewById(R.id.input_email)).getError().toString());
        scrivi(registrazione, R.id.input_email, "giulia@mail.example");
        // With a new email but a username already in use, the error moves to the username field.
        scrivi(registrazione, R.id.input_username, "anna");
        registrazione.onClickIscriviti(null);
        Host.esegui();
        assertEquals(registrazione.getString(R.string.usernameUso), ((EditText) registrazione.findViewById(R.id.input_username)).getError().toString());

        scrivi(registrazione, R.id.input_username, "giulia");
        registrazione.onClickIscriviti(null);
        // A valid form finishes the screen, and its result logs the new user in on main.
        chiudi(registrazione);
        assertEquals("giulia", main.utente.getUsername());
        assertEquals("giulia@mail.example", Backend.utente("giulia").get("email").getAsString());
    }

    @Test
    public void unoSchermoRuotatoMentreAttendeLaRispostaLaRiceveESiChiude() throws Exception {
        RegistrazioneActivity registrazione = (RegistrazioneActivity) apri(R.id.menu_registrati);
        scrivi(registrazione, R.id.input_username, "giulia");
        scrivi(registrazione, R.id.input_password, "giulia99");
        scrivi(registrazione, R.id.input_passwordConferma, "giulia99");
        scrivi(registrazione, R.id.input_email, "giulia@mail.example");
        scrivi(registrazione, R.id.input_telefono, "3330001111");
        ((SwitchCompat) registrazione.findViewById(R.id.switch1)).setChecked(true);
        registrazione.onClickIscriviti(null);
        // recreate() rebuilds the screen while the request is still pending, as a rotation does;
        // the new instance must still get the reply and finish.
        chiudi(Host.controller(registrazione).recreate().get());
        assertEquals("giulia", main.utente.getUsername());

        Host.entra(main, "mario", "mario123");
        ModificaProfiloActivity profilo = (ModificaProfiloActivity) apri(R.id.menu_profilo);
        scrivi(profilo, R.id.input_telefono, "3330000000");
        profilo.inviaModifica(null);
        // The same rotation case for a profile edit, checked through the phone number that reaches
        // main.
        chiudi(Host.controller(profilo).recreate().get());
        assertEquals("3330000000", main.utente.getTelefono());
    }

    @Test
    public void ilLoginDiceComeEAndataECorreCoiTokenDopo() throws Exception {
        // A wrong password shows no_login and leaves main without a user.
        Host.entra(main, "mario", "sbagliata");
        assertEquals(main.getString(R.string.no_login), ShadowToast.getTextOfLatestToast());
        assertNull(main.utente);
        // A second known account gets in_attesa instead, and is not logged in either.
        Host.entra(main, "luca", "luca1234");
        assertEquals(main.getString(R.string.in_attesa), ShadowToast.getTextOfLatestToast());
        assertNull(main.utente);

        Host.entra(main, "mario", "mario123");
        assertEquals(main.getString(R.string.benvenuto, "mario"), ShadowToast.getTextOfLatestToast());
        assertEquals(1, main.utente.getId());
        String token = Funzioni.getUserToken();
        assertFalse(token.isEmpty());
        // Waits until the news request has been sent, then checks that it carried the token
        // received at login.
        Host.attendi(() -> Backend.richieste.contains("GET welfare-api.example/api/news"));
        assertEquals(token, Backend.ultimoToken);

        // No password stays on the device; the next start goes on with the session's token.
        assertFalse(main.getSharedPreferences("backup", Context.MODE_PRIVATE).getAll().containsValue("mario123"));
        // Clearing the in-memory token acts like a fresh process; a new home must restore the user
        // and the token from the saved session, and the unchanged count proves that login was not
        // called again.
        Funzioni.setUserToken("");
        long login = Host.chiamate("GET app-backend.example/api/login");
        MainActivity dopo = Host.avviaHome(1);
        assertEquals("mario", dopo.utente.getUsername());
        assertEquals(token, Funzioni.getUserToken());
        assertEquals(login, Host.chiamate("GET app-backend.example/api/login"));
    }

    @Test
    public void dopoIlLoginIlDispositivoArrivaAlBackend() {
        Host.entra(main, "mario", "mario123");
        // The most recently registered device must carry the current Firebase token, the logged-in
        // user's id and a language id.
        JsonObject dispositivo = Backend.dispositivi.get(Backend.dispositivi.size() - 1);
        assertEquals(com.google.firebase.iid.FirebaseInstanceId.getInstance().getToken(), dispositivo.get("DeviceToken").getAsString());
        assertEquals(1, dispositivo.get("IdUtente").getAsInt());
        assertEquals(2, dispositivo.get("IdLingua").getAsInt());
    }

    @Test
    public void ilRecuperoPasswordReimpostaSoloUnaEmailNota() throws Exception {
        RecuperoPasswordActivity recupero = (RecuperoPasswordActivity) apri(R.id.menu_recupero);
        // An empty email is caught on the field itself, with no request made.
        recupero.resetPassword(null);
        assertEquals(recupero.getString(R.string.obbligatorio), ((EditText) recupero.findViewById(R.id.input_email)).getError().toString());

        scrivi(recupero, R.id.input_email, "nessuno@mail.example");
        recupero.resetPassword(null);
        // Recovery is asynchronous, so the test waits until an unknown email produces the no_email
        // dialog.
        Host.attendi(() -> ShadowDialog.getLatestDialog() != null && recupero.getString(R.string.no_email).equals(avviso()));

        scrivi(recupero, R.id.input_email, "mario.rossi@mail.example");
        recupero.resetPassword(null);
        Host.attendi(() -> recupero.getString(R.string.reset_pass_ok).equals(avviso()));
        // A known email shows reset_pass_ok, and the stored password no longer matches the old
        // one.
        assertNotEquals("mario123", Backend.utente("mario").get("password").getAsString());
    }

    @Test
    public void ilProfiloModificatoArrivaAlBackendETorna() throws Exception {
        Host.entra(main, "mario", "mario123");
        ModificaProfiloActivity profilo = (ModificaProfiloActivity) apri(R.id.menu_profilo);
        // The form opens filled in with the logged-in user's data.
        assertEquals("Mario", ((EditText) profilo.findViewById(R.id.input_nome)).getText().toString());

        // Another user's email is refused on the field, and the screen stays open.
        scrivi(profilo, R.id.input_email, "anna.bianchi@mail.example");
        profilo.inviaModifica(null);
        Host.esegui();
        assertEquals(profilo.getString(R.string.email_usata), ((EditText) profilo.findViewById(R.id.input_email)).getError().toString());

        scrivi(profilo, R.id.input_email, "mario.rossi@mail.example");
        scrivi(profilo, R.id.input_telefono, "3330000000");
        ((Spinner) profilo.findViewById(R.id.notifiche)).setSelection(0);
        profilo.inviaModifica(null);
        chiudi(profilo);
        assertEquals("3330000000", main.utente.getTelefono());
        assertEquals("3330000000", Backend.utente("mario").get("telefono").getAsString());
        assertEquals("0", Backend.utente("mario").get("tipo").getAsString());
        assertEquals("0", Backend.utente("mario").get("livelloNotifichePush").getAsString());
    }

    @Test
    public void ilLivelloDelleNotificheArrivaAlBackendESiRivede() throws Exception {
        Host.entra(main, "mario", "mario123");
        SettaNotificheActivity notifiche = (SettaNotificheActivity) apri(R.id.menu_notifiche);
        // For this user the screen opens with only the highlighted-notifications box checked.
        assertTrue(((CheckBox) notifiche.findViewById(R.id.checkbox_notifiche_solo_evidenza)).isChecked());

        // The two boxes exclude each other: checking "tutte" clears "solo evidenza", and saving
        // stores level "2".
        notifiche.findViewById(R.id.checkbox_notifiche_tutte).performClick();
        assertFalse(((CheckBox) notifiche.findViewById(R.id.checkbox_notifiche_solo_evidenza)).isChecked());
        notifiche.settaNotificheClick(null);
        chiudi(notifiche);
        assertEquals("2", Backend.utente("mario").get("livelloNotifichePush").getAsString());

        // Reopening the screen shows "tutte" checked, read back from the saved level.
        SettaNotificheActivity ancora = (SettaNotificheActivity) apri(R.id.menu_notifiche);
        assertTrue(((CheckBox) ancora.findViewById(R.id.checkbox_notifiche_tutte)).isChecked());
    }
}
