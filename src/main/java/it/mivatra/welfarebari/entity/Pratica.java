/*
 * Models an administrative procedure with its office, contacts, location, documents and
 * per-language texts. Gson fills it, with the JSON key "Id" landing in idpratiche, and it is
 * passed between components as a Parcel. Title and description are read from the first entry of
 * wf_pratiche_lingue, not from the titolo and descrizione fields, which only travel through the
 * Parcel. String getters map null to "". List getters give the stored list when it is non-empty,
 * or a new empty list.
 */
package it.mivatra.welfarebari.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Pratica implements Parcelable
{
    @SerializedName("BS_Documenti_Pratica")
    private ArrayList<BS_Documenti_Pratica> bs_Documenti_Pratica;

    private ArrayList<Wf_pratiche_lingue> wf_pratiche_lingue;

    @SerializedName("wf_email_pratica")
    private ArrayList<Email> email;

    @SerializedName("wf_telefono_pratica")
    private ArrayList<Recapito> telefono;

    @SerializedName("nome_ufficio")
    private String nomeUfficio;

    /**
     * The JSON key "Id" maps here. The category id is kept separately in IdCategoria.
     */
    @SerializedName("Id")
    private String idpratiche;

    private String IdCategoria;

    private String titolo;

    private String descrizione;

    private String pdf;

    private String link;

    private String lat;

    private String lng;

    private String indirizzo;

    private String keywords;

    private String immagine;

    /**
     * Reads in the order writeToParcel writes, which starts with the category id rather than the
     * declaration order of the fields. Both sides must keep that same sequence, and every typed
     * list needs its element type's CREATOR.
     */
    protected Pratica(Parcel in)
    {
        IdCategoria          = in.readString();
        bs_Documenti_Pratica = in.createTypedArrayList(BS_Documenti_Pratica.CREATOR);
        wf_pratiche_lingue   = in.createTypedArrayList(Wf_pratiche_lingue.CREATOR);
        idpratiche           = in.readString();
        titolo               = in.readString();
        descrizione          = in.readString();
        pdf                  = in.readString();
        link                 = in.readString();
        lat                  = in.readString();
        lng                  = in.readString();
        indirizzo            = in.readString();
        email                = in.createTypedArrayList(Email.CREATOR);
        telefono             = in.createTypedArrayList(Recapito.CREATOR);
        nomeUfficio          = in.readString();
        keywords             = in.readString();
        immagine             = in.readString();
    }

    /**
     * Returns the stored list when it has elements, so edits by the caller change this object.
     * When the field is null or empty, a new list is made on each call and not kept, so adding to
     * it has no effect here.
     */
    public ArrayList<Wf_pratiche_lingue> getWf_pratiche_lingue()
    {
        return wf_pratiche_lingue != null && wf_pratiche_lingue.size() > 0 ? wf_pratiche_lingue : new ArrayList<>();
    }

    public ArrayList<BS_Documenti_Pratica> getBS_Documenti_Pratica()
    {
        return bs_Documenti_Pratica != null && bs_Documenti_Pratica.size() > 0 ? bs_Documenti_Pratica : new ArrayList<>();
    }

    public String getKeywords()
    {
        return keywords != null ? keywords : "";
    }

    public String getIdPraticaCategoria()
    {
        return IdCategoria != null ? IdCategoria : "";
    }

    public String getIdPratiche()
    {
        return idpratiche != null ? idpratiche : "";
    }

    /**
     * Calls getWf_pratiche_lingue, which never returns null, and uses index 0. With two language
     * entries, only the first one's title is shown; with none, the title is "".
     */
    public String getTitolo()
    {
        if(getWf_pratiche_lingue() != null && getWf_pratiche_lingue().size() > 0) {
            return getWf_pratiche_lingue().get(0).getTitolo();
        }else{
            return "";
        }
    }

    /**
     * Same rule as getTitolo: the description of the first language entry, or "" when the list is
     * empty.
     */
    public String getDescrizione()
    {
        if(getWf_pratiche_lingue() != null && getWf_pratiche_lingue().size() > 0) {
            return getWf_pratiche_lingue().get(0).getDescrizione();
        }else{
            return "";
        }
    }

    public String getPdf()
    {
        return pdf != null ? pdf : "";
    }

    public String getIndirizzo()
    {
        return indirizzo != null ? indirizzo : "";
    }

    public String getLat()
    {
        return lat != null ? lat : "";
    }

    public String getLng()
    {
        return lng != null ? lng : "";
    }

    public String getLink()
    {
        return link != null ? link : "";
    }

    public ArrayList<Email> getEmail()
    {
        return email != null && email.size() > 0 ? email : new ArrayList<>();
    }

    public ArrayList<Recapito> getTelefono()
    {
        return telefono != null && telefono.size() > 0 ? telefono : new ArrayList<>();
    }

    public String getNomeUfficio()
    {
        return nomeUfficio != null ? nomeUfficio : "";
    }

    public String getImmagine()
    {
        return immagine != null ? immagine : "";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(IdCategoria);
        dest.writeTypedList(bs_Documenti_Pratica);
        dest.writeTypedList(wf_pratiche_lingue);
        dest.writeString(idpratiche);
        dest.writeString(titolo);
        dest.writeString(descrizione);
        dest.writeString(pdf);
        dest.writeString(link);
        dest.writeString(lat);
        dest.writeString(lng);
        dest.writeString(indirizzo);
        // Null lists survive the round trip. writeTypedList marks a null list,
        // createTypedArrayList returns null again, and the getters then turn it into an empty
        // list.
        dest.writeTypedList(email);
        dest.writeTypedList(telefono);
        dest.writeString(nomeUfficio);
        dest.writeString(keywords);
        dest.writeString(immagine);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Creator<Pratica> CREATOR = new Creator<Pratica>()
    {
        @Override
        public Pratica createFromParcel(Parcel in)
        {
            return new Pratica(in);
        }

        @Override
        public Pratica[] newArray(int size)
        {
            return new Pratica[size];
        }
    };
}
