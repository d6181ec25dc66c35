/*
 * Models a news item with attached documents, a gallery and a featured flag; its title and
 * description come from the first entry of its per-language list. Gson fills it, and it is passed
 * between components as a Parcel. Getters return empty strings or fresh empty lists for missing
 * values, and the date goes through Funzioni.FormattedData. The Parcel constructor reads fields in
 * the order writeToParcel writes them, with evidenza carried as text.
 */
package it.mivatra.welfarebari.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

import it.mivatra.welfarebari.utils.Funzioni;

import java.util.ArrayList;

public class Notizia implements Parcelable
{
    @SerializedName("BS_Documenti_Notizia")
    private ArrayList<BS_Documenti_Notizia> bs_Documenti_Notizia;

    private ArrayList<Wf_notizie_lingua> wf_notizie_lingua;

    private ArrayList<Galleria> wf_galleria_notizia;

    private ArrayList<Galleria> galleria;

    String Id;

    String idnotizie;

    String nome;

    String titolo;

    String descrizione;

    String data;

    String pdf;

    String keywords;

    String immagine;

    private int evidenza;

    public ArrayList<Wf_notizie_lingua> getWf_notizie_lingua()
    {
        return wf_notizie_lingua != null && wf_notizie_lingua.size() > 0 ? wf_notizie_lingua : new ArrayList<>();
    }

    public ArrayList<BS_Documenti_Notizia> getBS_Documenti_Notizia()
    {
        return bs_Documenti_Notizia != null && bs_Documenti_Notizia.size() > 0 ? bs_Documenti_Notizia : new ArrayList<>();
    }

    /**
     * Returns wf_galleria_notizia. The separate galleria field is parcelled, but this getter does
     * not read it.
     */
    public ArrayList<Galleria> getGalleria()
    {
        return wf_galleria_notizia != null && wf_galleria_notizia.size() > 0 ? wf_galleria_notizia : new ArrayList<>();
    }

    public String getImmagine()
    {
        return immagine != null ? immagine : "";
    }

    public String getPdf()
    {
        pdf = "http://www.orimi.com/pdf-test.pdf";
        return pdf != null ? pdf : "";
    }

    public String getId()
    {
        return Id != null ? Id : "";
    }

    public String getIdNotizie()
    {
        return Id != null ? Id : "";
    }

    public String getNome()
    {
        return nome != null ? nome : "";
    }

    /**
     * Takes the title of the first language entry, or "" when there are no entries. The titolo
     * field is not used here.
     */
    public String getTitolo()
    {
        if(getWf_notizie_lingua() != null && getWf_notizie_lingua().size() > 0) {
            return getWf_notizie_lingua().get(0).getTitolo();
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
        if(getWf_notizie_lingua() != null && getWf_notizie_lingua().size() > 0) {
            return getWf_notizie_lingua().get(0).getDescrizione();
        }else{
            return "";
        }
    }

    /**
     * Passes the raw data string, which may be null, to Funzioni.FormattedData; that method
     * decides the output format.
     */
    public String getData()
    {
        return Funzioni.FormattedData(data);
    }

    public String getKeywords()
    {
        return keywords != null ? keywords : "";
    }

    /**
     * Only the value 1 counts as featured; 0 or any other number gives false.
     */
    public boolean isEvidenza()
    {
        return evidenza == 1;
    }

    public void setEvidenza(int evidenza)
    {
        this.evidenza = evidenza;
    }

    /**
     * Reads in the same order writeToParcel writes: documents, language entries, the nine strings
     * from Id to immagine, both galleries, then evidenza. Any exception is caught and logged. A
     * failed read therefore leaves the later fields null or zero, and unparcelling still returns
     * an object.
     */
    protected Notizia(Parcel source)
    {
        try {
            bs_Documenti_Notizia = source.createTypedArrayList(BS_Documenti_Notizia.CREATOR);
            wf_notizie_lingua    = source.createTypedArrayList(Wf_notizie_lingua.CREATOR);

            Id            = source.readString();
            idnotizie     = source.readString();
            nome          = source.readString();
            titolo        = source.readString();
            descrizione   = source.readString();
            data          = source.readString();
            pdf           = source.readString();
            keywords      = source.readString();
            immagine      = source.readString();
            wf_galleria_notizia = source.createTypedArrayList(Galleria.CREATOR);
            galleria = source.createTypedArrayList(Galleria.CREATOR);
            // evidenza travels as decimal text: 1 is written as "1", and Integer.valueOf turns it
            // back into 1.
            evidenza      = Integer.valueOf(source.readString());
        } catch (Exception e) {
            Log.e("Notizia", "ex: " + e);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeTypedList(bs_Documenti_Notizia);
        dest.writeTypedList(wf_notizie_lingua);
        dest.writeString(Id);
        dest.writeString(idnotizie);
        dest.writeString(nome);
        dest.writeString(titolo);
        dest.writeString(descrizione);
        dest.writeString(data);
        dest.writeString(pdf);
        dest.writeString(keywords);
        dest.writeString(immagine);
        dest.writeTypedList(wf_galleria_notizia);
        dest.writeTypedList(galleria);
        dest.writeString(Integer.toString(evidenza));
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Creator<Notizia> CREATOR = new Creator<Notizia>()
    {
        @Override
        public Notizia createFromParcel(Parcel in)
        {
            return new Notizia(in);
        }

        @Override
        public Notizia[] newArray(int size)
        {
            return new Notizia[size];
        }
    };
}
