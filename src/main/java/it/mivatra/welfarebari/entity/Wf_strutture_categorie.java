/*
 * Wraps a single string id that Gson reads from the JSON key "strutture_idstrutture" and that can
 * travel in an Android Parcel; getId returns "" when the id is null.
 */
package it.mivatra.welfarebari.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

public class Wf_strutture_categorie implements Parcelable
{
    @SerializedName("strutture_idstrutture")
    String Id;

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


    /**
     * A failed read is logged rather than thrown, leaving Id null, which getId reports as an empty
     * string.
     */
    protected Wf_strutture_categorie(Parcel in)
    {
        try
        {
            Id = in.readString();
        }
        catch(Exception ex)
        {
            Log.e("Wf_strutture_categorie","ex: "+ex);
        }

    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Writes the one value that the Parcel constructor reads back.
        dest.writeString(Id);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Creator<Wf_strutture_categorie> CREATOR = new Creator<Wf_strutture_categorie>() {
        @Override
        public Wf_strutture_categorie createFromParcel(Parcel in) {
            return new Wf_strutture_categorie(in);
        }

        @Override
        public Wf_strutture_categorie[] newArray(int size) {
            return new Wf_strutture_categorie[size];
        }
    };
}
