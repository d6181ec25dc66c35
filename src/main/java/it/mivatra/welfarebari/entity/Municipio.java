/*
 * Models a municipal office with its contacts, position, opening hours and image gallery. Gson
 * fills it from JSON, and it is passed between Android components as a Parcel. Scalar getters map
 * null to an empty string. List getters return the stored list when it has elements and a new
 * empty list otherwise. The Parcel constructor and writeToParcel share one fixed field order, and
 * that order is the only thing tying the two together.
 */
package it.mivatra.welfarebari.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Municipio implements Parcelable
{
    String Id;

    @SerializedName("pec")
    private String pec;

    @SerializedName("nome")
    private String nome;

    private ArrayList<Fax> fax;

    @SerializedName("indirizzo")
    private String indirizzo;

    @SerializedName("wf_email_municipi")
    private ArrayList<Email> email;

    @SerializedName("link")
    private String link;

    /**
     * Longitude and latitude are kept as strings; this class never parses them into numbers.
     */
    @SerializedName("lng")
    private String lng;

    @SerializedName("lat")
    private String lat;

    @SerializedName("wf_telefono_municipio")
    private ArrayList<Recapito> telefono;

    @SerializedName("wf_orari_municipio")
    private ArrayList<Orario> orario;

    @SerializedName("wf_galleria_municipi")
    private ArrayList<Galleria> galleria;

    @SerializedName("immagine")
    private String immagine;

    public String getId()
    {
        return Id != null ? Id : "";
    }

    public String getPec()
    {
        return pec == null ? "" : pec;
    }

    public String getNome()
    {
        return nome != null ? nome : "";
    }

    /**
     * When fax holds elements, the caller gets the stored list itself, so changes to it show up in
     * this object. A null or empty field yields a fresh list on each call, and that list is not
     * kept. The same holds for the other list getters.
     */
    public ArrayList<Fax> getFax()
    {
        return fax != null && fax.size() > 0 ? fax : new ArrayList<>();
    }

    public String getIndirizzo()
    {
        return indirizzo != null ? indirizzo : "";
    }

    public ArrayList<Email> getEmail()
    {
        return email != null && email.size() > 0 ? email : new ArrayList<>();
    }

    public String getLink()
    {
        return link != null ? link : "";
    }

    public String getLng()
    {
        return lng != null ? lng : "";
    }

    public String getLat()
    {
        return lat != null ? lat : "";
    }

    public ArrayList<Recapito> getTelefono()
    {
        return telefono != null && telefono.size() > 0 ? telefono : new ArrayList<>();
    }

    public ArrayList<Orario> getOrario()
    {
        return orario != null && orario.size() > 0 ? orario : new ArrayList<>();
    }

    public ArrayList<Galleria> getGalleria()
    {
        return galleria != null && galleria.size() > 0 ? galleria : new ArrayList<>();
    }

    public String getImmagine()
    {
        return immagine != null ? immagine : "";
    }

    /**
     * Reads in the exact order writeToParcel writes: Id, name, address, email list, link, lng,
     * lat, phones, hours, gallery, image, fax list, pec. Each typed list needs the matching
     * element CREATOR. A new field must be inserted at the same position on both sides.
     */
    protected Municipio(Parcel in)
    {
        Id         = in.readString();
        nome       = in.readString();
        indirizzo  = in.readString();
        email      = in.createTypedArrayList(Email.CREATOR);
        link       = in.readString();
        lng        = in.readString();
        lat        = in.readString();
        telefono   = in.createTypedArrayList(Recapito.CREATOR);
        orario     = in.createTypedArrayList(Orario.CREATOR);
        galleria   = in.createTypedArrayList(Galleria.CREATOR);
        immagine   = in.readString();
        fax        = in.createTypedArrayList(Fax.CREATOR);
        pec        = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(Id);
        dest.writeString(nome);
        dest.writeString(indirizzo);
        // writeTypedList also accepts a null list, and createTypedArrayList reads that back as
        // null. The list getters then still see null and return an empty list.
        dest.writeTypedList(email);
        dest.writeString(link);
        dest.writeString(lng);
        dest.writeString(lat);
        dest.writeTypedList(telefono);
        dest.writeTypedList(orario);
        dest.writeTypedList(galleria);
        dest.writeString(immagine);
        dest.writeTypedList(fax);
        dest.writeString(pec);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Creator<Municipio> CREATOR = new Creator<Municipio>()
    {
        @Override
        public Municipio createFromParcel(Parcel in)
        {
            return new Municipio(in);
        }

        @Override
        public Municipio[] newArray(int size)
        {
            return new Municipio[size];
        }
    };
}
