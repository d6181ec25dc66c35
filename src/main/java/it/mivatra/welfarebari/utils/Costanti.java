package it.mivatra.welfarebari.utils;

/**
 * Costanti condivise dai servizi.
 */
public class Costanti {

    /**
     * Timeout delle chiamate al backend, in millisecondi (Jsoup e Ion).
     */
    public static final int HTTP_REQUEST_TIMEOUT = 30 * 1000;
}
