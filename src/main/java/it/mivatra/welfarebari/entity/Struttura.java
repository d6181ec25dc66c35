/*
 * Models one facility as Gson reads it from JSON and as a Parcel carries it between Android
 * components. It holds contacts, social links, two referents, coordinates as strings, and lists of
 * documents, language entries, emails, phones, hours, gallery images and faxes, plus a distance
 * used for ordering. Most getters hide absent data: a null string becomes "", a null or empty list
 * becomes a fresh empty list, and a null distance becomes -1. The parcel constructor must read
 * fields in exactly the order writeToParcel writes them. Both methods wrap the sequence in one try
 * block that logs and stops at the first failure, apart from the distance, which has its own inner
 * try. compareTo orders facilities by ascending distance, with unknown distances last.
 */
package it.mivatra.welfarebari.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Struttura implements Parcelable, Comparable<Struttura> {
    
    /**
     * Unlike most string getters, this returns the field as stored, so the result is null when the
     * JSON or parcel gave no value.
     */
    public String getPaypal() {
        return paypal;
    }

    /**
     * An exception while reading is logged and ends the reading. Fields after the failing one keep
     * their defaults (null lists and strings, id 0), and the partly filled object is still
     * returned to createFromParcel.
     */
    protected Struttura(Parcel in) {

        try {
            // Each typed list is rebuilt through its element type's CREATOR, so the element
            // classes must read back what their own writeToParcel wrote.
            bs_Documenti_Struttura = in.createTypedArrayList(BS_Documenti_Struttura.CREATOR);
            wf_strutture_lingua = in.createTypedArrayList(Wf_strutture_lingua.CREATOR);
            id = in.readInt();
            nome = in.readString();
            descrizione = in.readString();
            via = in.readString();
            email = in.createTypedArrayList(Email.CREATOR);
            link = in.readString();
            facebook = in.readString();
            twitter = in.readString();
            googleplus = in.readString();
            skype = in.readString();
            youtube = in.readString();
            pec = in.readString();
            accesso = in.readString();
            nomeReferente1 = in.readString();
            numeroReferente1 = in.readString();
            emailReferente1 = in.readString();
            nomeReferente2 = in.readString();
            numeroReferente2 = in.readString();
            emailReferente2 = in.readString();
            lon = in.readString();
            lat = in.readString();
            telefono = in.createTypedArrayList(Recapito.CREATOR);
            orario = in.createTypedArrayList(Orario.CREATOR);
            galleria = in.createTypedArrayList(Galleria.CREATOR);
            immagine = in.readString();
            flag = in.readString();
            try {
                // writeToParcel puts a double here and turns a null distance into -1.0, so after a
                // round trip distanza reads back as -1.0 rather than null.
                distanza = in.readDouble();
            } catch (Exception ex){
                Log.e("Struttura", "ex: " + ex);
            }
            keywords = in.readString();
            pdf = in.readString();
            paypal = in.readString();
            ente = in.readString();
            fax = in.createTypedArrayList(Fax.CREATOR);
            iban = in.readString();
            codiceFiscale = in.readString();
            urlUnitaStrada = in.readString();
        } catch (Exception ex){
            Log.e("Struttura", "ex: " + ex);
        }

    }

    public static final Creator<Struttura> CREATOR = new Creator<Struttura>() {
        @Override
        public Struttura createFromParcel(Parcel in) {
            return new Struttura(in);
        }

        @Override
        public Struttura[] newArray(int size) {
            return new Struttura[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Writes fields in the same order the parcel constructor reads them. A field added to the
        // class must go in at the matching spot in both methods, or every value after it is read
        // into the wrong field.
        try {
            dest.writeTypedList(bs_Documenti_Struttura);
            dest.writeTypedList(wf_strutture_lingua);
            dest.writeInt(id);
            dest.writeString(nome);
            dest.writeString(descrizione);
            dest.writeString(via);
            dest.writeTypedList(email);
            dest.writeString(link);
            dest.writeString(facebook);
            dest.writeString(twitter);
            dest.writeString(googleplus);
            dest.writeString(skype);
            dest.writeString(youtube);
            dest.writeString(pec);
            dest.writeString(accesso);
            dest.writeString(nomeReferente1);
            dest.writeString(numeroReferente1);
            dest.writeString(emailReferente1);
            dest.writeString(nomeReferente2);
            dest.writeString(numeroReferente2);
            dest.writeString(emailReferente2);
            dest.writeString(lon);
            dest.writeString(lat);
            dest.writeTypedList(telefono);
            dest.writeTypedList(orario);
            dest.writeTypedList(galleria);
            dest.writeString(immagine);
            dest.writeString(flag);
            try {
                // writeDouble takes a primitive, so a null Double would fail on unboxing. Storing
                // -1.0 also changes this object's own distanza, which getDistanza already reports
                // as -1 either way.
                if (distanza == null){
                    distanza = -1.0;
                }
                dest.writeDouble(distanza);
            } catch (Exception ex){
                Log.e("Struttura", "ex: " + ex);
            }
            dest.writeString(keywords);
            dest.writeString(pdf);
            dest.writeString(paypal);
            dest.writeString(ente);
            dest.writeTypedList(fax);
            dest.writeString(iban);
            dest.writeString(codiceFiscale);
            dest.writeString(urlUnitaStrada);
        } catch (Exception ex){
            Log.e("Struttura", "ex: " + ex);
        }




    }

    /**
     * Returns the stored list only when it has entries; otherwise it returns a new empty list, so
     * adding to that result does not change this object. getFax, getWf_strutture_lingua,
     * getOrario, getGalleria and getTelefono follow the same rule.
     */
    public ArrayList<BS_Documenti_Struttura> getBS_Documenti_Struttura(){
        if(bs_Documenti_Struttura != null && bs_Documenti_Struttura.size() > 0)
            return bs_Documenti_Struttura;
        else
            return new ArrayList<>();
    }


    public String getEnte() {
        return ente == null ? "" : ente;
    }


    @SerializedName("BS_Documenti_Struttura")
    private ArrayList<BS_Documenti_Struttura> bs_Documenti_Struttura;


    public ArrayList<Fax> getFax(){
        if(fax != null && fax.size() > 0)
            return fax;
        else
            return new ArrayList<>();
    }

    @SerializedName("wf_strutture_lingua")
    private ArrayList<Wf_strutture_lingua> wf_strutture_lingua;

    /**
     * Gson reads this from the capitalised key Id; it stays 0 when the key is missing.
     */
    @SerializedName("Id")
    private int id;

    /**
     * Gives -1 for a null distance, the same marker that setDistanza stores and compareTo treats
     * as unknown.
     */
    public Double getDistanza() {
        return distanza != null ? distanza : -1;
    }

    @SerializedName("nome")
    private String nome;

    @SerializedName("descrizione")
    private String descrizione;

    public void setDistanza(Double dist) {
        this.distanza = dist != null ? dist : -1;
    }

    /**
     * May be null after Gson parsing when the JSON has no distanza key; setDistanza and
     * writeToParcel store -1 in place of null.
     */
    @SerializedName("distanza")
    private Double distanza;


    @SerializedName("flag")
    private String flag;

    @SerializedName("via")
    private String via;

    @SerializedName("wf_email_struttura")
    private ArrayList<Email> email;

    @SerializedName("link")
    private String link;

    @SerializedName("facebook")
    private String facebook;

    @SerializedName("twitter")
    private String twitter;

    @SerializedName("googleplus")
    private String googleplus;

    @SerializedName("skype")
    private String skype;

    @SerializedName("youtube")
    private String youtube;

    @SerializedName("pec")
    private String pec;

    @SerializedName("accesso")
    private String accesso;

    @SerializedName("nome_referente1")
    private String nomeReferente1;

    @SerializedName("numero_referente1")
    private String numeroReferente1;

    @SerializedName("email_referente1")
    private String emailReferente1;

    @SerializedName("nome_referente2")
    private String nomeReferente2;

    @SerializedName("numero_referente2")
    private String numeroReferente2;

    @SerializedName("email_referente2")
    private String emailReferente2;

    @SerializedName("lon")
    private String lon;

    @SerializedName("lat")
    private String lat;

    @SerializedName("wf_telefono_struttura")
    private ArrayList<Recapito> telefono;

    @SerializedName("wf_orari_strutture")
    private ArrayList<Orario> orario;

    @SerializedName("wf_galleria_struttura")
    private ArrayList<Galleria> galleria;


    @SerializedName("immagine")
    private String immagine;


    private String keywords;
    private String pdf;
    private String paypal;
    private String ente;
    private ArrayList<Fax> fax;
    private String iban;
    private String codiceFiscale;
    private String urlUnitaStrada;

    public String getFlag() {
        return flag != null ? flag : "";
    }

    /**
     * Ignores the descrizione field, which Gson fills and the parcel carries; with no language
     * entries the result is "".
     */
    public String getDescrizione() {
        String str_res = "";
        if(getWf_strutture_lingua() != null && getWf_strutture_lingua().size() > 0) // only the first language entry is used
            str_res = getWf_strutture_lingua().get(0).getDescrizione();
        return str_res;
    }

    public ArrayList<Wf_strutture_lingua> getWf_strutture_lingua(){
        if(wf_strutture_lingua != null && wf_strutture_lingua.size() > 0)
            return wf_strutture_lingua;
        else
            return new ArrayList<>();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNome() {
        return nome != null ? nome : "";
    }

    public void setNome(String nome) {
        this.nome = nome;
    }


    public String getPdf() {
        return pdf != null ? pdf : "";
    }

    public String getVia() {
        return via != null ? via : "";
    }

    /**
     * Unlike the other list getters, both branches return the field itself, so the result is null
     * when no emails were set and callers must check for it.
     */
    public ArrayList<Email> getEmail() {
        {
            if (email != null && email.size() > 0)
                return email;
            else
                return email;
        }
    }

    public void setEmail(ArrayList<Email> email) {
        this.email = email;
    }

    public String getLink() {
        return link != null ? link : "";
    }

    public void setLink(String link) {
        this.link = link;
    }

    /**
     * Stores into iban, which getIBAN reads back with null turned into "".
     */
    public void setIBAN(String IBAN) {
        this.iban = IBAN;
    }

    /**
     * Stores into codiceFiscale, which getCF reads back with null turned into "".
     */
    public void setCF(String cf) {
        this.codiceFiscale = cf;
    }

    public void setUrlUnitaStrada(String urlUnitaStrada) {
        this.urlUnitaStrada = urlUnitaStrada;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setTelefono(ArrayList<Recapito> telefono) {
        this.telefono = telefono;
    }

    public ArrayList<Orario> getOrario() {
        if(orario != null && orario.size() > 0)
            return orario;
        else
            return new ArrayList<>();
    }

    public ArrayList<Galleria> getGalleria() {
        if(galleria != null && galleria.size() > 0)
            return galleria;
        else
            return new ArrayList<>();
    }

    public void setGalleria(ArrayList<Galleria> galleria) {
        this.galleria = galleria;
    }

    public String getImmagine() {
        return immagine != null ? immagine : "";
    }

    public String getTwitter() {
        return twitter != null ? twitter : "";
    }

    public String getGoogleplus() {
        return googleplus != null ? googleplus : "";
    }

    public String getSkype() {
        return skype != null ? skype : "";
    }

    public String getYoutube() {
        return youtube != null ? youtube : "";
    }

    public String getPec() {
        return pec != null ? pec : "";
    }

    public String getAccesso() {
        return accesso != null ? accesso : "";
    }

    public String getNomeReferente1() {
        return nomeReferente1 != null ? nomeReferente1 : "";
    }

    public String getNumeroReferente1() {
        return numeroReferente1 != null ? numeroReferente1 : "";
    }

    public String getEmailReferente1() {
        return emailReferente1 != null ? emailReferente1 : "";
    }

    public String getNomeReferente2() {
        return nomeReferente2 != null ? nomeReferente2 : "";
    }

    public String getNumeroReferente2() {
        return numeroReferente2 != null ? numeroReferente2 : "";
    }

    public String getEmailReferente2() {
        return emailReferente2 != null ? emailReferente2 : "";
    }

    /**
     * Returns the keywords string, or "" when none were given.
     */
    public String getKeywords() {
        String str_res = "";
        try{
            if(keywords != null)
                str_res = keywords;
        }catch (Exception ex){}
        return str_res;
    }

    public ArrayList<Recapito> getTelefono() {

        if(telefono != null && telefono.size() > 0)
            return telefono;
        else
            return new ArrayList<>();
    }

    public String getFacebook() {
        return facebook != null ? facebook : "";
    }

    public String getLon() {
        return lon != null ? lon : "";
    }

    public String getLat() {
        return lat != null ? lat : "";
    }

    public String getIBAN() {
        return iban != null ? iban : "";
    }

    public String getCF() {
        return codiceFiscale != null ? codiceFiscale : "";
    }

    public String getUrlUnitaStrada() {
        return urlUnitaStrada != null ? urlUnitaStrada : "";
    }



    /**
     * If the other object is null, this one sorts first. An unknown distance (null or -1, as
     * getDistanza gives it) sorts after every known one, on either side.
     */
    @Override
    public int compareTo(Struttura another) {
        if (another == null)
            return -1;

        // an unknown distance (-1) sorts last
        if(getDistanza() == -1)
            return another.getDistanza() == -1 ? 0 : 1;
        if(another.getDistanza() == -1)
            return -1;

        // Both distances are known here, so neither field is null when unboxed. For example, 2.5
        // against 4.0 gives -1, so an ascending sort puts 2.5 first, then 4.0, then any entries
        // with -1.
        if(distanza > another.distanza)
            return 1;
        else if(distanza < another.distanza)
            return -1;
        else
            return 0;
    }



}
