/*
 * Holds an email subject and body that Gson fills from the JSON keys "Subject" and "Text", and
 * that can be passed between Android components as a Parcel. The getters turn a null field into an
 * empty string, while the setters store values as given, null included.
 */
package it.mivatra.welfarebari.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class EmailServer implements Parcelable
{
    @SerializedName("Subject")
    private String oggetto;

    @SerializedName("Text")
    private String contenuto;

    public EmailServer(String oggetto, String contenuto)
    {
        this.oggetto = oggetto;
        this.contenuto = contenuto;
    }

    public String getOggetto()
    {
        return oggetto != null ? oggetto : "";
    }

    public String getContenuto()
    {
        return contenuto != null ? contenuto : "";
    }

    public void setOggetto(String oggetto)
    {
        this.oggetto = oggetto;
    }

    public void setContenuto(String contenuto)
    {
        this.contenuto = contenuto;
    }

    /**
     * Reads the two strings in the same order that writeToParcel writes them, subject first.
     * Swapping either side would put the body into the subject without any error at runtime.
     */
    protected EmailServer(Parcel in)
    {
        oggetto   = in.readString();
        contenuto = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(oggetto);
        dest.writeString(contenuto);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Creator<EmailServer> CREATOR = new Creator<EmailServer>()
    {
        @Override
        public EmailServer createFromParcel(Parcel in)
        {
            return new EmailServer(in);
        }

        @Override
        public EmailServer[] newArray(int size)
        {
            return new EmailServer[size];
        }
    };
}
