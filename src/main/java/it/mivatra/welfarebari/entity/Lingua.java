/*
 * Represents a language option with an id, a short code, a name and an icon. It can be built from
 * explicit values, from a JSON object or from a Parcel. Every getter maps null to an empty string,
 * so a Lingua built with null arguments still reads as blanks.
 */
package it.mivatra.welfarebari.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Lingua implements Parcelable
{
    private String id;
    private String sigla;
    private String nome;
    private String icona;

    public Lingua(String id, String sigla, String nome, String icona)
    {
        this.id    = id;
        this.sigla = sigla;
        this.nome  = nome;
        this.icona = icona;
    }

    /**
     * Uses getString for all four keys, so a missing key throws JSONException and no half-filled
     * object is returned. The key "Id" is capitalised, while the other three keys are lower case.
     */
    public Lingua(JSONObject jsonObject) throws JSONException
    {
        id    = jsonObject.getString("Id");
        sigla = jsonObject.getString("sigla");
        nome  = jsonObject.getString("nome");
        icona = jsonObject.getString("icona");
    }

    public String getSigla()
    {
        return sigla != null ? sigla : "";
    }

    public String getId()
    {
        return id != null ? id : "";
    }

    public String getNome()
    {
        return nome != null ? nome : "";
    }

    public String getIcona()
    {
        return icona != null ? icona : "";
    }

    /**
     * Reads the four strings in the same order that writeToParcel writes them: id, code, name,
     * icon.
     */
    protected Lingua(Parcel in)
    {
        id    = in.readString();
        sigla = in.readString();
        nome  = in.readString();
        icona = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(id);
        dest.writeString(sigla);
        dest.writeString(nome);
        dest.writeString(icona);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Creator<Lingua> CREATOR = new Creator<Lingua>()
    {
        @Override
        public Lingua createFromParcel(Parcel in)
        {
            return new Lingua(in);
        }

        @Override
        public Lingua[] newArray(int size)
        {
            return new Lingua[size];
        }
    };
}
