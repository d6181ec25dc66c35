package stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's HTTPS backend (the six hosts of API.md), for tests and the start.
 * It listens on the loopback address of -Dstub.ip, port 443, with the key store that the build
 * makes (-Dstub.keystore); the hosts file of -Djdk.net.hosts.file points the hosts here.
 * It answers from the JSON files in stubs/backend/data and from what the requests carry.
 */
public class Backend {

    private static final Path DATI = Paths.get("stubs", "backend", "data");
    private static HttpsServer server;
    private static final Gson gson = new GsonBuilder().create();

    /** When true every call answers 503, as a backend that is down. */
    public static volatile boolean spento = false;

    /** The requests received, "METHOD host/path", newest last. */
    public static final List<String> richieste = new ArrayList<>();
    /** The Custom-Language and User-Authorization headers of the last request. */
    public static volatile String ultimaLingua, ultimoToken;

    /** Data changed since the files were read, by file name, and when it last changed. */
    private static final Map<String, JsonElement> cambiati = new HashMap<>();
    private static long ultimoCambio = 0;

    /** The users (utenti.json, then what registrations and edits make of them), the login tokens, the devices. */
    private static JsonArray utenti;
    private static final Map<String, Integer> token = new HashMap<>();
    /** The help requests stored by /api/help, oldest first, and their photos. */
    public static final List<JsonObject> richiesteAiuto = new ArrayList<>();
    public static final List<byte[]> fotoAiuto = new ArrayList<>();
    /** The devices stored by /api/device, oldest first. */
    public static final List<JsonObject> dispositivi = new ArrayList<>();

    /** Starts the server once for this JVM. */
    public static synchronized void avvia() throws Exception {
        if (server != null) {
            return;
        }
        char[] pass = "stubpass".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(System.getProperty("stub.ip", "127.0.0.1"), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", Backend::gestisci);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
    }

    /** Brings the data back to the files' state. */
    public static synchronized void reset() {
        spento = false;
        richieste.clear();
        ultimaLingua = null;
        ultimoToken = null;
        cambiati.clear();
        ultimoCambio = 0;
        utenti = null;
        token.clear();
        dispositivi.clear();
        richiesteAiuto.clear();
        fotoAiuto.clear();
    }

    /** The stored user with that username, or null. */
    public static synchronized JsonObject utente(String username) throws IOException {
        for (JsonElement u : utenti()) {
            if (u.getAsJsonObject().get("username").getAsString().equalsIgnoreCase(username)) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonArray utenti() throws IOException {
        if (utenti == null) {
            utenti = leggi("utenti.json").getAsJsonArray();
        }
        return utenti;
    }

    /** Replaces the data of one file, as the backend's editors would; updateDate then moves on. */
    public static synchronized void cambia(String nome, JsonElement dati) {
        cambiati.put(nome, dati);
        ultimoCambio = System.currentTimeMillis() + 1000;
    }

    private static void gestisci(HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceAll(":\\d+$", "");
            String path = ex.getRequestURI().getRawPath();
            synchronized (Backend.class) {
                richieste.add(ex.getRequestMethod() + " " + host + path);
                ultimaLingua = ex.getRequestHeaders().getFirst("Custom-Language");
                ultimoToken = ex.getRequestHeaders().getFirst("User-Authorization");
            }
            if (spento) {
                rispondi(ex, 503, "text/plain", new byte[0]);
                return;
            }
            if (path.startsWith("/img/")) {
                Path file = DATI.resolve("img").resolve(Paths.get(path).getFileName().toString());
                if (Files.exists(file)) {
                    rispondi(ex, 200, "image/png", Files.readAllBytes(file));
                } else {
                    rispondi(ex, 404, "text/plain", new byte[0]);
                }
                return;
            }
            JsonObject risposta = risposta(ex, host, path);
            if (risposta == null) {
                rispondi(ex, 404, "text/plain", new byte[0]);
            } else {
                // Gson escapes <, > and & as \u003c, \u003e, \u0026, so the JSON survives Jsoup's parser.
                rispondi(ex, 200, "application/json", gson.toJson(risposta).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            rispondi(ex, 500, "text/plain", new byte[0]);
        }
    }

    private static JsonObject risposta(HttpExchange ex, String host, String path) throws IOException {
        String lingua = ex.getRequestHeaders().getFirst("Custom-Language");
        switch (path) {
            case "/api/login":
                return login(ex.getRequestHeaders().getFirst("User-Authorization"));
            case "/api/user":
                return utente(corpo(ex), ex.getRequestHeaders().getFirst("User-Authorization"));
            case "/api/device": {
                JsonObject dispositivo = corpo(ex);
                synchronized (Backend.class) {
                    dispositivi.add(dispositivo);
                }
                return esito(dispositivo, 200, "OK");
            }
            case "/api/help": {
                JsonObject richiesta = corpo(ex);
                JsonObject data = new JsonObject();
                synchronized (Backend.class) {
                    String foto = richiesta.has("immagine") ? richiesta.get("immagine").getAsString() : "";
                    fotoAiuto.add(Base64.getMimeDecoder().decode(foto));
                    richiesteAiuto.add(richiesta);
                    data.addProperty("Id", richiesteAiuto.size());
                }
                data.addProperty("Link", "https://portal.example/public/help/" + data.get("Id").getAsInt());
                return esito(data, 200, "OK");
            }
            case "/api/language":
                return esito(leggi("lingue.json"), 200, "OK");
            case "/api/updateDate":
                return esito(ultimoAggiornamento(), 200, "OK");
            case "/api/news":
                return esito(nellaLingua(leggi("notizie.json"), lingua), 200, "OK");
            case "/api/company":
                return esito(nellaLingua(leggi("strutture.json"), lingua), 200, "OK");
            case "/api/buildingCategory":
                return esito(nellaLingua(leggi("categorie.json"), lingua), 200, "OK");
            case "/api/paperworkCategory":
                return esito(nellaLingua(leggi("categorie_pratiche.json"), lingua), 200, "OK");
            case "/api/socialServiceCategory":
                return esito(nellaLingua(leggi("categorie_servizi.json"), lingua), 200, "OK");
            case "/api/paperwork":
                return esito(nellaLingua(leggi("pratiche.json"), lingua), 200, "OK");
            case "/api/virtualAddress": {
                String categoria = JsonParser.parseString(query(ex, "search")).getAsJsonObject().get("categoryId").getAsString();
                JsonArray virtuali = new JsonArray();
                for (JsonElement v : leggi("virtuali.json").getAsJsonArray()) {
                    if (v.getAsJsonObject().getAsJsonArray("categorie").contains(new JsonPrimitive(categoria))) {
                        virtuali.add(v);
                    }
                }
                return esito(virtuali, 200, "OK");
            }
            case "/api/cityHall":
                return esito(municipioVicino(JsonParser.parseString(query(ex, "search")).getAsJsonObject()), 200, "OK");
            case "/api/immigrationOffice":
                return esito(leggi("uffici_immigrazione.json"), 200, "OK");
            default:
                if (path.startsWith("/api/cityHall/")) {
                    String id = path.substring("/api/cityHall/".length());
                    for (JsonElement m : leggi("municipi.json").getAsJsonArray()) {
                        if (m.getAsJsonObject().get("Id").getAsString().equals(id)) {
                            return esito(m, 200, "OK");
                        }
                    }
                    return esito(new JsonObject(), 404, "Not found");
                }
                return null;
        }
    }

    /** Checks the credentials ("Basic " and username:password in Base64) and gives the user a token. */
    private static synchronized JsonObject login(String credenziali) throws IOException {
        String[] parti = new String(Base64.getDecoder().decode(credenziali.substring("Basic ".length())), StandardCharsets.UTF_8).split(":", 2);
        JsonObject utente = utente(parti[0]);
        if (utente == null || parti.length < 2 || !utente.get("password").getAsString().equals(parti[1])) {
            return esito(new JsonPrimitive(""), 401, "Wrong username or password");
        }
        if (!"attivo".equals(utente.get("stato").getAsString())) {
            return esito(new JsonPrimitive(""), 406, "Waiting for approval");
        }
        String nuovo = UUID.randomUUID().toString();
        token.put(nuovo, utente.get("Id").getAsInt());
        JsonObject data = new JsonObject();
        data.add("User", pubblico(utente));
        data.addProperty("Token", nuovo);
        return esito(data, 200, "OK");
    }

    /** The user as others may see it: no password, no state. */
    private static JsonObject pubblico(JsonObject utente) {
        JsonObject copia = utente.deepCopy();
        copia.remove("password");
        copia.remove("stato");
        return copia;
    }

    /** Registration (Id 0), password reset (ResetPassword "true") and profile edits (Id > 0, with the token). */
    private static synchronized JsonObject utente(JsonObject richiesta, String credenziali) throws IOException {
        String email = richiesta.has("email") ? richiesta.get("email").getAsString() : "";
        if (richiesta.has("ResetPassword") && "true".equals(richiesta.get("ResetPassword").getAsString())) {
            for (JsonElement u : utenti()) {
                if (u.getAsJsonObject().get("email").getAsString().equalsIgnoreCase(email)) {
                    u.getAsJsonObject().addProperty("password", UUID.randomUUID().toString().substring(0, 8));
                    return esito(new JsonObject(), 200, "Password reset");
                }
            }
            return esito(new JsonObject(), 404, "No user with this email");
        }
        int id = richiesta.get("Id").getAsInt();
        if (id > 0 && !Integer.valueOf(id).equals(token.get(credenziali))) {
            return esito(new JsonObject(), 401, "Not logged in");
        }
        String username = richiesta.get("username").getAsString();
        for (JsonElement e : utenti()) {
            JsonObject altro = e.getAsJsonObject();
            if (altro.get("Id").getAsInt() == id) {
                continue;
            }
            if (altro.get("username").getAsString().equalsIgnoreCase(username)) {
                return esito(new JsonObject(), 409, "Username in use");
            }
            if (altro.get("email").getAsString().equalsIgnoreCase(email)) {
                return esito(new JsonObject(), 300, "Email in use");
            }
        }
        JsonObject utente = id > 0 ? null : new JsonObject();
        for (JsonElement e : utenti()) {
            if (e.getAsJsonObject().get("Id").getAsInt() == id) {
                utente = e.getAsJsonObject();
            }
        }
        if (id == 0) {
            utente.addProperty("Id", utenti().size() + 1);
            utente.addProperty("stato", "attivo");
            utenti().add(utente);
        }
        for (String campo : new String[]{"username", "password", "nome", "cognome", "email", "telefono", "ente", "tipo", "livelloNotifichePush"}) {
            // An edit sends an empty password and type: those stay as they are.
            if (richiesta.has(campo) && !(id > 0 && (campo.equals("password") || campo.equals("tipo")) && richiesta.get(campo).getAsString().isEmpty())) {
                utente.add(campo, richiesta.get(campo));
            }
        }
        return esito(pubblico(utente), 200, "OK");
    }

    /** The city hall competent for a point and a category: the nearest one that serves it. */
    private static JsonArray municipioVicino(JsonObject cerca) throws IOException {
        double lat = cerca.get("lat").getAsDouble();
        double lng = cerca.get("lng").getAsDouble();
        String categoria = cerca.get("categoryId").getAsString();
        JsonObject vicino = null;
        double minima = Double.MAX_VALUE;
        for (JsonElement e : leggi("municipi.json").getAsJsonArray()) {
            JsonObject m = e.getAsJsonObject();
            if (!m.getAsJsonArray("categorie").contains(new JsonPrimitive(categoria))) {
                continue;
            }
            double dLat = m.get("lat").getAsDouble() - lat;
            double dLng = (m.get("lng").getAsDouble() - lng) * Math.cos(Math.toRadians(lat));
            double distanza = dLat * dLat + dLng * dLng;
            if (distanza < minima) {
                minima = distanza;
                vicino = m;
            }
        }
        JsonArray risultato = new JsonArray();
        if (vicino != null) {
            risultato.add(vicino);
        }
        return risultato;
    }

    /** [{DateString, data}]: when the data files last changed. */
    private static JsonArray ultimoAggiornamento() throws IOException {
        long ultimo = ultimoCambio;
        try (Stream<Path> files = Files.list(DATI)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                ultimo = Math.max(ultimo, Files.getLastModifiedTime(file).toMillis());
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("DateString", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ultimo)));
        data.addProperty("data", "dati");
        JsonArray date = new JsonArray();
        date.add(data);
        return date;
    }

    /**
     * Keeps, in every per-language list (wf_..._lingua, wf_..._lingue), the entries of the language
     * whose Id is given (IdLingua), so that entry [0] is in that language.
     */
    static JsonElement nellaLingua(JsonElement e, String lingua) {
        if (e.isJsonArray()) {
            for (JsonElement figlio : e.getAsJsonArray()) {
                nellaLingua(figlio, lingua);
            }
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> campo : e.getAsJsonObject().entrySet()) {
                if (campo.getKey().startsWith("wf_") && campo.getKey().contains("lingu") && campo.getValue().isJsonArray()) {
                    JsonArray scelte = new JsonArray();
                    for (JsonElement voce : campo.getValue().getAsJsonArray()) {
                        if (voce.getAsJsonObject().has("IdLingua") && voce.getAsJsonObject().get("IdLingua").getAsString().equals(lingua)) {
                            scelte.add(voce);
                        }
                    }
                    if (scelte.size() > 0) {
                        campo.setValue(scelte);
                    }
                } else {
                    nellaLingua(campo.getValue(), lingua);
                }
            }
        }
        return e;
    }

    /** {"data": data, "count": n, "result": {"Code": code, "Description": descrizione}}. */
    static JsonObject esito(JsonElement data, int code, String descrizione) {
        JsonObject o = new JsonObject();
        o.add("data", data);
        o.addProperty("count", data != null && data.isJsonArray() ? data.getAsJsonArray().size() : (data == null || data.isJsonNull() ? 0 : 1));
        JsonObject result = new JsonObject();
        result.addProperty("Code", code);
        result.addProperty("Description", descrizione);
        o.add("result", result);
        return o;
    }

    public static synchronized JsonElement leggi(String nome) throws IOException {
        if (cambiati.containsKey(nome)) {
            return cambiati.get(nome).deepCopy();
        }
        return JsonParser.parseString(new String(Files.readAllBytes(DATI.resolve(nome)), StandardCharsets.UTF_8));
    }

    static JsonObject corpo(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return JsonParser.parseString(out.toString("UTF-8")).getAsJsonObject();
    }

    static String query(HttpExchange ex, String nome) throws IOException {
        String q = ex.getRequestURI().getRawQuery();
        if (q == null) {
            return null;
        }
        for (String p : q.split("&")) {
            int i = p.indexOf('=');
            if (i > 0 && p.substring(0, i).equals(nome)) {
                return URLDecoder.decode(p.substring(i + 1), "UTF-8");
            }
        }
        return null;
    }

    private static void rispondi(HttpExchange ex, int status, String tipo, byte[] corpo) throws IOException {
        ex.getResponseHeaders().set("Content-Type", tipo);
        ex.sendResponseHeaders(status, corpo.length == 0 ? -1 : corpo.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(corpo);
        }
    }
}
