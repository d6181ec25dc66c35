/*
 * Holds one day's opening times as a morning pair and an evening pair of opening and closing
 * times, keyed by a day id. Gson maps them from the JSON keys idgiorno, apertura_mat,
 * chiusura_mat, apertura_sera and chiusura_sera. The times stay as strings exactly as received,
 * and the getters only replace null with "". The object is parcelled field by field in a fixed
 * order.
 */
package it.mivatra.welfarebari.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Orario implements Parcelable
{
    @SerializedName("idgiorno")
    private String idGiorno;

    @SerializedName("apertura_mat")
    private String aperturaMattina;

    @SerializedName("chiusura_mat")
    private String chiusuraMattina;

    @SerializedName("apertura_sera")
    private String aperturaSera;

    @SerializedName("chiusura_sera")
    private String chiusuraSera;

    /**
     * Stores the five values as given. There is no check that opening comes before closing, or
     * that the strings are well-formed times.
     */
    public Orario(String idGiorno, String aperturaMattina, String chiusuraMattina, String aperturaSera, String chiusuraSera)
    {
        this.idGiorno         = idGiorno;
        this.aperturaMattina  = aperturaMattina;
        this.chiusuraMattina  = chiusuraMattina;
        this.aperturaSera     = aperturaSera;
        this.chiusuraSera     = chiusuraSera;
    }

    /**
     * The day id has no setter, so only a constructor or field-level deserialization sets it.
     */
    public String getIdGiorno()
    {
        return idGiorno != null ? idGiorno : "";
    }

    public String getChiusuraSera()
    {
        return chiusuraSera != null ? chiusuraSera : "";
    }

    public void setChiusuraSera(String chiusuraSera)
    {
        this.chiusuraSera = chiusuraSera;
    }

    public String getAperturaSera()
    {
        return aperturaSera != null ? aperturaSera : "";
    }

    public void setAperturaSera(String aperturaSera)
    {
        this.aperturaSera = aperturaSera;
    }

    public String getChiusuraMattina()
    {
        return chiusuraMattina != null ? chiusuraMattina : "";
    }

    public void setChiusuraMattina(String chiusuraMattina)
    {
        this.chiusuraMattina = chiusuraMattina;
    }

    public String getAperturaMattina()
    {
        return aperturaMattina != null ? aperturaMattina : "";
    }

    public void setAperturaMattina(String aperturaMattina)
    {
        this.aperturaMattina = aperturaMattina;
    }

    /**
     * The order must mirror writeToParcel: day id, morning open, morning close, evening open,
     * evening close. All five are strings, so a swap would go unnoticed at runtime and only show
     * as wrong hours.
     */
    protected Orario(Parcel in)
    {
        idGiorno         = in.readString();
        aperturaMattina  = in.readString();
        chiusuraMattina  = in.readString();
        aperturaSera     = in.readString();
        chiusuraSera     = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(idGiorno);
        dest.writeString(aperturaMattina);
        dest.writeString(chiusuraMattina);
        dest.writeString(aperturaSera);
        dest.writeString(chiusuraSera);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Creator<Orario> CREATOR = new Creator<Orario>()
    {
        @Override
        public Orario createFromParcel(Parcel in)
        {
            return new Orario(in);
        }

        @Override
        public Orario[] newArray(int size)
        {
            return new Orario[size];
        }
    };
}
