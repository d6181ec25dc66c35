/*
 * Holds one description string that can be written to and rebuilt from an Android Parcel.
 */
package it.mivatra.welfarebari.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class Wf_strutture_lingua implements Parcelable
{
    String descrizione;

    /**
     * Returns the field as it is, so it yields null whenever no description was read, unlike the
     * "" default of the sibling classes.
     */
    public String getDescrizione()
    {
        return descrizione;
    }

    /**
     * If reading throws, the exception is logged and descrizione stays null.
     */
    protected Wf_strutture_lingua(Parcel in)
    {
        try
        {
            descrizione = in.readString();
        }
        catch(Exception ex)
        {
            Log.e("Wf_strutture_lingua","ex: "+ex);
        }

    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(descrizione);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Creator<Wf_strutture_lingua> CREATOR = new Creator<Wf_strutture_lingua>() {
        @Override
        public Wf_strutture_lingua createFromParcel(Parcel in) {
            return new Wf_strutture_lingua(in);
        }

        @Override
        public Wf_strutture_lingua[] newArray(int size) {
            return new Wf_strutture_lingua[size];
        }
    };
}
