package it.mivatra.welfarebari.utils;

import it.mivatra.welfarebari.entity.Categoria;
import it.mivatra.welfarebari.entity.Categoria_Pratica;
import it.mivatra.welfarebari.entity.Categoria_Servizio;
import it.mivatra.welfarebari.entity.DizionarioStrutture;
import it.mivatra.welfarebari.entity.Notizia;
import it.mivatra.welfarebari.entity.Pratica;
import it.mivatra.welfarebari.entity.Struttura;

import java.util.ArrayList;

/**
 * Dati condivisi in memoria: i servizi li scrivono, fragment e activity li leggono.
 */
public class Variabili {

    /**
     * Sigla della lingua scelta (es. "it"), usata da Funzioni.wrap.
     */
    public static String SIGLALINGUA = "";

    /**
     * Foto della richiesta di aiuto in Base64, letta da RichiestaAiutoService.
     */
    public static String BASE64 = "";

    /**
     * Static fields last only as long as the process, so after a restart these start empty until
     * the services fill them. Funzioni.resetLocalDB replaces notizie, pratiche, categorie,
     * categorieMenu, strutture and dizionarioStrutture.
     */
    public static ArrayList<Notizia> notizie = new ArrayList<>();
    public static ArrayList<Pratica> pratiche = new ArrayList<>();
    public static ArrayList<Categoria> categorie = new ArrayList<>();
    public static ArrayList<Categoria> categorieMenu = new ArrayList<>();
    public static ArrayList<Categoria_Pratica> categoriePratiche = new ArrayList<>();
    public static ArrayList<Categoria_Servizio> categorieServizi = new ArrayList<>();
    public static ArrayList<Struttura> strutture = new ArrayList<>();
    public static ArrayList<Struttura> company = new ArrayList<>();

    /**
     * Strutture per Id, per trovare quelle di una categoria.
     */
    public static DizionarioStrutture dizionarioStrutture = new DizionarioStrutture();
}
