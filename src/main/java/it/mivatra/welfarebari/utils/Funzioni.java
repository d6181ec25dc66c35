package it.mivatra.welfarebari.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.util.Base64;

import it.mivatra.welfarebari.entity.DizionarioStrutture;
import it.mivatra.welfarebari.servizi.MyFirebaseMessagingService;

import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Funzioni di utilita' condivise da activity, fragment e servizi.
 */
public class Funzioni {

    /**
     * Token restituito dal login, "" prima del login.
     */
    private static String userToken = "";

    /**
     * Id della lingua scelta, "" prima della scelta.
     */
    private static String userLanguage = "";

    /**
     * Restituisce un contesto con la lingua della sigla data; null o "" lascia quella predefinita.
     */
    public static ContextWrapper wrap(Context context, String sigla) {
        // null or "" keeps the context as it is, so before a language is chosen the system locale
        // applies.
        if (sigla == null || sigla.isEmpty()) {
            return new ContextWrapper(context);
        }
        Locale locale = new Locale(sigla);
        // Locale.setDefault also changes the process-wide default used by later formatting that
        // does not name a locale.
        Locale.setDefault(locale);
        // A copy of the configuration, so the original context keeps its own.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return new ContextWrapper(context.createConfigurationContext(config));
    }

    /**
     * Vero una sola volta dopo che la versione dell'app e' cambiata (e al primo avvio).
     */
    public static boolean updateVersion(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("backup", Context.MODE_PRIVATE);
        int versione;
        try {
            versione = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package cannot be found, the method reports no change.
            return false;
        }
        // With nothing stored, the default -1 differs from the versionCode, so the first start
        // counts as a change.
        if (prefs.getInt("versioneApp", -1) == versione) {
            return false;
        }
        // Stored before returning true, so a second call during the same version returns false.
        prefs.edit().putInt("versioneApp", versione).commit();
        return true;
    }

    public static String getUserToken() {
        return userToken;
    }

    public static void setUserToken(String token) {
        userToken = token != null ? token : "";
    }

    /**
     * Credenziali inviate dalla chiamata di login: "Basic " e username:password in Base64.
     */
    public static String getUserToken(String username, String password) {
        String credenziali = username + ":" + password;
        // Example: "a" and "b" give "a:b", which becomes "Basic YTpi". NO_WRAP keeps the header on
        // one line.
        return "Basic " + Base64.encodeToString(credenziali.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }

    public static String getUserLanguage() {
        return userLanguage;
    }

    public static void setUserLanguage(String idLingua) {
        userLanguage = idLingua != null ? idLingua : "";
    }

    public static boolean isConnesso(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo rete = cm != null ? cm.getActiveNetworkInfo() : null;
        return rete != null && rete.isConnected();
    }

    public static String stripHtml(String html) {
        if (html == null) {
            return "";
        }
        // fromHtml drops tags and decodes entities. trim removes the whitespace block tags leave
        // at the ends.
        return Html.fromHtml(html).toString().trim();
    }

    public static int convertDpToPx(Context context, int dp) {
        // Example: 16 dp at density 2.625 gives 42 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Distanza in km tra due punti (formula dell'emisenoverso).
     */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // 6371 is the mean Earth radius in km. One degree of latitude comes out at about 111.2 km.
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * La data della notizia come la manda il backend ("yyyy-MM-dd'T'HH:mm:ss"), mostrata come
     * "dd/MM/yyyy"; una data che non si legge resta com'e'.
     */
    public static String FormattedData(String data) {
        if (data == null) {
            return "";
        }
        try {
            // Locale.US keeps the pattern and digits fixed whatever Locale.setDefault set. Parse
            // and format share the default time zone, so the day does not shift. Text after the
            // seconds is ignored by parse.
            Date d = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(data);
            return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(d);
        } catch (ParseException e) {
            return data;
        }
    }

    /**
     * La stringa della risorsa con quel nome, altrimenti il nome stesso.
     */
    public static String getStringResourceByName(String nome, Context context) {
        int id = context.getResources().getIdentifier(nome, "string", context.getPackageName());
        // getIdentifier returns 0 when no string resource has that name.
        return id != 0 ? context.getString(id) : nome;
    }

    /**
     * Vero se il processo del pacchetto dato e' in esecuzione.
     */
    public static boolean isAppRunning(Context context, String packageName) {
        return MyFirebaseMessagingService.isAppRunning(context, packageName);
    }

    /**
     * Svuota i dati in memoria dopo che il login ha svuotato i backup, cosi' il prossimo
     * aggiornamento li ricarica per il nuovo utente.
     */
    public static void resetLocalDB() {
        // New objects replace the old ones, so anything that kept a reference to an old list still
        // sees its former contents.
        Variabili.notizie = new ArrayList<>();
        Variabili.pratiche = new ArrayList<>();
        Variabili.categorie = new ArrayList<>();
        Variabili.categorieMenu = new ArrayList<>();
        Variabili.strutture = new ArrayList<>();
        Variabili.dizionarioStrutture = new DizionarioStrutture();
    }
}
