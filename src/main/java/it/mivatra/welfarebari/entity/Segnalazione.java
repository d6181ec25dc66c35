/*
 * Carries one report: a name, an address, lat/lng as strings, opening times, a description, an
 * image string and a user id. It is passed between Android components as a Parcelable. String
 * getters give an empty string for null. The string constructor parses the user id only when it is
 * non-empty and leaves it at 0 otherwise.
 */
package it.mivatra.welfarebari.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Segnalazione implements Parcelable {

    private int idUtente;

    private String nome;

    private String indirizzo;

    private String lat;

    private String lng;

    /**
     * Written by set_orario and read by get_orari; the two names differ, but both touch this same
     * field.
     */
    private String orari;

    private String descrizione;

    private String immagine;

    public String get_nome() {
        return nome != null ? nome : "";
    }

    public String get_indirizzo() {
        return indirizzo != null ? indirizzo : "";
    }

    public String get_lat() {
        return lat != null ? lat : "";
    }

    public String get_lng() {
        return lng != null ? lng : "";
    }

    public String get_orari() {
        return orari != null ? orari : "";
    }

    public String get_descrizione() {
        return descrizione != null ? descrizione : "";
    }

    public String get_immagine() {
        return immagine != null ? immagine : "";
    }

    public int get_idUtente() {
        return idUtente;
    }

    /**
     * Unboxes its argument, so passing null throws NullPointerException.
     */
    public void set_idUtente(Integer idUtente) {
        this.idUtente = idUtente;
    }

    public void set_nome(String nome) {
        this.nome = nome;
    }

    public void set_indirizzo(String indirizzo) {
        this.indirizzo = indirizzo;
    }

    public void set_orario(String orario) {
        this.orari = orario;
    }

    public void set_lat(String lat) {
        this.lat = lat;
    }

    public void set_lng(String lng) {
        this.lng = lng;
    }

    public void set_descrizione(String descrizione) {
        this.descrizione = descrizione;
    }

    public void set_immagine(String immagine) {
        this.immagine = immagine;
    }

    /**
     * Unlike Richiesta, the int id comes last here. The read order must stay identical to
     * writeToParcel, or every later value shifts into the wrong field.
     */
    protected Segnalazione(Parcel in) {
        nome = in.readString();
        indirizzo = in.readString();
        lat = in.readString();
        lng = in.readString();
        orari = in.readString();
        descrizione = in.readString();
        immagine = in.readString();
        idUtente = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the parcel constructor: seven strings, then the id as an int.
        dest.writeString(nome);
        dest.writeString(indirizzo);
        dest.writeString(lat);
        dest.writeString(lng);
        dest.writeString(orari);
        dest.writeString(descrizione);
        dest.writeString(immagine);
        dest.writeInt(idUtente);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Segnalazione> CREATOR = new Creator<Segnalazione>() {
        @Override
        public Segnalazione createFromParcel(Parcel in) {
            return new Segnalazione(in);
        }

        @Override
        public Segnalazione[] newArray(int size) {
            return new Segnalazione[size];
        }
    };

    /**
     * Leaves strings null and idUtente 0 until the setters run.
     */
    public Segnalazione(){

    }

    /**
     * The second argument is the time string and goes to orari. Callers must keep the order name,
     * time, lat, lng, address, description, image, id.
     */
    public Segnalazione(String _name, String _time, String _lat, String _lng, String _addr, String _des, String _imm, String _idUtente) {
        set_nome(_name);
        set_orario(_time);
        set_lat(_lat);
        set_lng(_lng);
        set_indirizzo(_addr);
        set_descrizione(_des);
        set_immagine(_imm);
        // "" leaves idUtente at 0 and "7" sets 7; a non-numeric or null argument makes the
        // constructor throw.
        if(!_idUtente.isEmpty())
            set_idUtente(Integer.parseInt(_idUtente));
    }
}
