/*
 * Carries an id and a description, both as strings, and can cross Android components as a Parcel;
 * the getters turn null into "", and the two Parcel methods share the order Id then descrizione.
 */
package it.mivatra.welfarebari.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class Wf_categoria_lingua implements Parcelable
{
    String Id;
    String descrizione;

    public String getId()
    {
        if(Id!=null)
        {
            return Id;
        }
        else
        {
            return "";
        }
    }

    public String getDescrizione()
    {
        if(descrizione!=null)
        {
            return descrizione;
        }
        else
        {
            return "";
        }
    }

    /**
     * A read failure is logged and swallowed, so the object is still built with whichever fields
     * were read before it; unread ones stay null and read back as "" through the getters.
     */
    protected Wf_categoria_lingua(Parcel in)
    {
        try
        {
            Id = in.readString();
            descrizione = in.readString();
        }
        catch(Exception ex)
        {
            Log.e("Wf_categoria_lingua","ex: "+ex);
        }

    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(Id);
        dest.writeString(descrizione);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Creator<Wf_categoria_lingua> CREATOR = new Creator<Wf_categoria_lingua>() {
        @Override
        public Wf_categoria_lingua createFromParcel(Parcel in) {
            return new Wf_categoria_lingua(in);
        }

        @Override
        public Wf_categoria_lingua[] newArray(int size) {
            return new Wf_categoria_lingua[size];
        }
    };
}
