/*
 * Single gallery image URL, filled by Gson from the "url" key and passed between screens as a
 * Parcelable holding one string.
 */
package it.mivatra.welfarebari.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Immagine di una galleria (notizia, municipio, struttura); Gson legge l'indirizzo dalla chiave
 * "url".
 */
public class Galleria implements Parcelable
{
    @SerializedName("url")
    private String url;

    protected Galleria(Parcel in)
    {
        url = in.readString();
    }

    public String getUrl()
    {
        // A key absent from the JSON, or a null read back from a parcel, leaves url null, and
        // callers get "" instead.
        return url == null ? "" : url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(url);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Used by the Parcelable framework to rebuild instances, one string each, in the order
     * writeToParcel wrote them.
     */
    public static final Creator<Galleria> CREATOR = new Creator<Galleria>()
    {
        @Override
        public Galleria createFromParcel(Parcel in)
        {
            return new Galleria(in);
        }

        @Override
        public Galleria[] newArray(int size)
        {
            return new Galleria[size];
        }
    };
}
