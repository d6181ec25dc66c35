/*
 * Carries an id, a title and a description as strings that can be sent between Android components
 * in a Parcel; every getter returns "" instead of null.
 */
package it.mivatra.welfarebari.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class Wf_notizie_lingua implements Parcelable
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
     * Reads Id, titolo, descrizione in the order writeToParcel writes them; swapping titolo and
     * descrizione in only one method would silently exchange the two texts, since both are
     * strings.
     */
    protected Wf_notizie_lingua(Parcel in)
    {
        try
        {
            Id = in.readString();
            titolo = in.readString();
            descrizione = in.readString();
        }
        catch(Exception ex)
        {
            // If reading throws, the exception is only logged; the fields not yet read stay null
            // and their getters give "".
            Log.e("Wf_notizie_lingua","ex: "+ex);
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

    public static final Creator<Wf_notizie_lingua> CREATOR = new Creator<Wf_notizie_lingua>() {
        @Override
        public Wf_notizie_lingua createFromParcel(Parcel in) {
            return new Wf_notizie_lingua(in);
        }

        @Override
        public Wf_notizie_lingua[] newArray(int size) {
            return new Wf_notizie_lingua[size];
        }
    };
}
