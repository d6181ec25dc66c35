/*
 * Carries one request: a name, sex and age, an address with lat/lng as strings, a description, an
 * image string, a user id, and email/phone pairs with the suffixes _request and _help. Gson fills
 * it by field name, except nome, which reads the key nome_cognome_help, and it travels between
 * Android components as a Parcelable. Every string getter turns null into an empty string, while
 * the two int fields default to 0. The string constructor parses the two numeric arguments and
 * leaves them at 0 when they are empty.
 */
package it.mivatra.welfarebari.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Richiesta implements Parcelable{

    /**
     * As an int this reads 0 when the JSON omits it or when the string constructor gets an empty
     * id.
     */
    private int idUtente;

    /**
     * Only field with an explicit JSON name; the others bind to keys spelled like their field
     * names, such as sex_help or email_request.
     */
    @SerializedName("nome_cognome_help")
    private String nome;

    private String sex_help;

    /**
     * Stays 0 when absent from the JSON or when the string constructor gets an empty age.
     */
    private int age_help;

    private String indirizzo;

    private String lat;

    private String lng;

    private String descrizione;

    private String immagine;

    private String email_request;
    private String phone_request;

    private String email_help;
    private String phone_help;

    public int get_idUtente() {
        return idUtente;
    }

    public String get_nome() {
        return nome != null ? nome : "";
    }

    public String get_sex_help() {
        return sex_help != null ? sex_help : "";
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

    public String get_descrizione() {
        return descrizione != null ? descrizione : "";
    }

    public String get_immagine() {
        return immagine != null ? immagine : "";
    }

    public String get_email_request() {
        return email_request != null ? email_request : "";
    }

    public String get_phone_request() {
        return phone_request != null ? phone_request : "";
    }

    public String get_email_help() {
        return email_help != null ? email_help : "";
    }

    public String get_phone_help() {
        return phone_help != null ? phone_help : "";
    }

    /**
     * Takes an Integer but stores an int, so passing null throws NullPointerException on unboxing.
     */
    public void set_idUtente(Integer idUtente) {
        this.idUtente = idUtente;
    }

    public void set_nome(String nome) {
        this.nome = nome;
    }

    public void set_sex_help(String sex_help) {
        this.sex_help = sex_help;
    }

    /**
     * Unboxes like set_idUtente; there is no getter for age_help, so it leaves only through Gson
     * and the parcel.
     */
    public void set_age_help(Integer age_help) {
        this.age_help = age_help;
    }

    public void set_indirizzo(String indirizzo) {
        this.indirizzo = indirizzo;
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

    public void set_email_request(String email_request) {
        this.email_request = email_request;
    }

    public void set_phone_request(String phone_request) {
        this.phone_request = phone_request;
    }

    public void set_email_help(String email_help) {
        this.email_help = email_help;
    }

    public void set_phone_help(String phone_help) {
        this.phone_help = phone_help;
    }

    /**
     * Reads thirteen values in exactly the order writeToParcel writes them, with the two ints
     * first and fourth. A new field must go in at the same spot in both methods, or every later
     * value lands in the wrong field.
     */
    protected Richiesta(Parcel in) {
        idUtente = in.readInt();
        nome = in.readString();
        sex_help = in.readString();
        age_help = in.readInt();
        indirizzo = in.readString();
        lat = in.readString();
        lng = in.readString();
        descrizione = in.readString();
        immagine = in.readString();
        email_request = in.readString();
        phone_request = in.readString();
        email_help = in.readString();
        phone_help = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(idUtente);
        dest.writeString(nome);
        dest.writeString(sex_help);
        dest.writeInt(age_help);
        dest.writeString(indirizzo);
        dest.writeString(lat);
        dest.writeString(lng);
        dest.writeString(descrizione);
        dest.writeString(immagine);
        dest.writeString(email_request);
        dest.writeString(phone_request);
        dest.writeString(email_help);
        dest.writeString(phone_help);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Richiesta> CREATOR = new Creator<Richiesta>() {
        @Override
        public Richiesta createFromParcel(Parcel in) {
            return new Richiesta(in);
        }

        @Override
        public Richiesta[] newArray(int size) {
            return new Richiesta[size];
        }
    };

    /**
     * Leaves every field at its default so that Gson or the caller can fill it through the
     * setters.
     */
    public Richiesta(){

    }

    /**
     * Arguments come in the order name, sex, age, lat, lng, address, description, image, id, then
     * the four contact strings. This is not the field order, so callers must match positions
     * exactly.
     */
    public Richiesta(String _name, String _sex, String _age, String _lat, String _lng, String _addr, String _des, String _imm, String _idUtente, String _email_request, String _phone_request, String _email_help, String _phone_help) {
        set_nome(_name);
        set_sex_help(_sex);

        // An empty age leaves age_help at 0. Otherwise it must be a decimal integer: "34" gives
        // 34, while "34 anni" throws NumberFormatException. A null argument throws
        // NullPointerException here.
        if(!_age.isEmpty())
            set_age_help(Integer.parseInt(_age));

        set_lat(_lat);
        set_lng(_lng);
        set_indirizzo(_addr);
        set_descrizione(_des);
        set_immagine(_imm);

        // Same rule as the age: "" keeps idUtente at 0, "12" sets 12, and a non-numeric or null
        // string makes the constructor throw.
        if(!_idUtente.isEmpty())
            set_idUtente(Integer.parseInt(_idUtente));

        set_email_request(_email_request);
        set_phone_request(_phone_request);
        set_email_help(_email_help);
        set_phone_help(_phone_help);

    }
}
