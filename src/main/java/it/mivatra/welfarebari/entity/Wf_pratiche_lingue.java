/*
 * Holds an id, a title and a description as strings and flattens them into an Android Parcel so
 * they can be handed between components; each getter substitutes "" for null.
 */
package it.mivatra.welfarebari.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class Wf_pratiche_lingue implements Parcelable
{
    String Id;
    String titolo;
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

    public String getTitolo()
    {
        if(titolo!=null)
        {
            return titolo;
        }
        else
        {
            return "";
        }
    }

    /**
     * The field order Id, titolo, descrizione must mirror writeToParcel exactly, because Parcel
     * values carry no names and are matched only by position.
     */
    protected Wf_pratiche_lingue(Parcel in)
    {
        try
        {
            Id = in.readString();
            titolo = in.readString();
            descrizione = in.readString();
        }
        catch(Exception ex)
        {
            // Any exception during reading is logged and dropped; CREATOR still returns the object
            // with the remaining fields null, which the getters show as empty strings.
            Log.e("Wf_pratiche_lingue","ex: "+ex);
        }

    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(Id);
        dest.writeString(titolo);
        dest.writeString(descrizione);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Creator<Wf_pratiche_lingue> CREATOR = new Creator<Wf_pratiche_lingue>() {
        @Override
        public Wf_pratiche_lingue createFromParcel(Parcel in) {
            return new Wf_pratiche_lingue(in);
        }

        @Override
        public Wf_pratiche_lingue[] newArray(int size) {
            return new Wf_pratiche_lingue[size];
        }
    };
}
