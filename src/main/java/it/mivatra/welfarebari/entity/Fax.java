/*
 * Describes a fax number with a label, reads missing values as empty strings, and travels between
 * components as a Parcel. The only constructor rebuilds it from a Parcel.
 */
package it.mivatra.welfarebari.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Fax implements Parcelable
{
    private String descrizione;
    private String fax;

    /**
     * The field order must match writeToParcel: description first, then number.
     */
    protected Fax(Parcel in)
    {
        descrizione = in.readString();
        fax         = in.readString();
    }

    public String getDescrizione()
    {
        return descrizione == null ? "" : descrizione;
    }

    /**
     * Returns "" rather than null, so callers can display or compare the number without a null
     * check.
     */
    public String getFax()
    {
        return fax == null ? "" : fax;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(descrizione);
        dest.writeString(fax);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Creator<Fax> CREATOR = new Creator<Fax>()
    {
        @Override
        public Fax createFromParcel(Parcel in)
        {
            return new Fax(in);
        }

        @Override
        public Fax[] newArray(int size)
        {
            return new Fax[size];
        }
    };
}
