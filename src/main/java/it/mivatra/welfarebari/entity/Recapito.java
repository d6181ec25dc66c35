/*
 * Holds one contact entry, a description and a number, that Gson fills from the JSON keys
 * descrizione and telefono and that Android passes between components as a Parcelable. Both
 * getters turn a missing value into an empty string. The parcel constructor reads the two strings
 * in the same order that writeToParcel writes them.
 */
package it.mivatra.welfarebari.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Recapito implements Parcelable {

    @SerializedName("descrizione")
    private String descrizione;

    /**
     * The JSON key is telefono, but the field and its accessors use the name numero.
     */
    @SerializedName("telefono")
    private String numero;


    public String getDescrizione() {
        if(descrizione == null){
            return "";
        }
        return descrizione;
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }

    public String getNumero() {
        if(numero == null){
            return"";
        }
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public Recapito(String descrizione, String numero) {
        this.descrizione = descrizione;
        this.numero = numero;
    }

    /**
     * Reads descrizione before numero, mirroring writeToParcel; swapping either side would
     * exchange the two values.
     */
    protected Recapito(Parcel in) {
        descrizione = in.readString();
        numero = in.readString();
    }

    public static final Creator<Recapito> CREATOR = new Creator<Recapito>() {
        @Override
        public Recapito createFromParcel(Parcel in) {
            return new Recapito(in);
        }

        @Override
        public Recapito[] newArray(int size) {
            return new Recapito[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(descrizione);
        dest.writeString(numero);
    }
}
