/*
 * Gson-mapped email entry, a description and an address, that can travel in Intents as a
 * Parcelable. The Parcel constructor and writeToParcel must handle the two strings in the same
 * order. CREATOR is what rebuilds instances on the receiving side.
 */
package it.mivatra.welfarebari.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Indirizzo email con la sua descrizione; i getter restituiscono "" invece di null.
 */
public class Email implements Parcelable
{
    @SerializedName("descrizione")
    private String descrizione;

    @SerializedName("email")
    private String email;

    protected Email(Parcel in)
    {
        // Lo stesso ordine di writeToParcel: descrizione, poi indirizzo.
        descrizione = in.readString();
        email       = in.readString();
    }

    public String getDescrizione()
    {
        return descrizione == null ? "" : descrizione;
    }

    public String getEmail()
    {
        return email == null ? "" : email;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // A null field is written as a null string and read back as null, which the getters then
        // turn into "".
        dest.writeString(descrizione);
        dest.writeString(email);
    }

    @Override
    public int describeContents()
    {
        // 0 because the object holds only strings and no file descriptors.
        return 0;
    }

    /**
     * The Parcelable framework looks this static field up by name to rebuild Email objects, for
     * example from getParcelableArrayListExtra.
     */
    public static final Creator<Email> CREATOR = new Creator<Email>()
    {
        @Override
        public Email createFromParcel(Parcel in)
        {
            return new Email(in);
        }

        @Override
        public Email[] newArray(int size)
        {
            return new Email[size];
        }
    };
}
