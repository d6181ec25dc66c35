/*
 * Carries one document record linked to a pratica and moves it between Android components through
 * a Parcel; the constructor reads fields in the exact order writeToParcel writes them.
 */
package it.mivatra.welfarebari.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

/**
 * Holds a document attached to a pratica; any null field is returned as an empty string.
 */
public class BS_Documenti_Pratica implements Parcelable {

    String Id;
    String IdPratica;
    String documento;

    public String getId() {
        return Id != null ? Id : "";
    }
    public String getIdPratica() {
        return IdPratica != null ? IdPratica : "";
    }
    public String getDocumento() {
        return documento != null ? documento : "";
    }

    /**
     * Reads Id, IdPratica and documento in writeToParcel's order. An exception is logged rather
     * than thrown, so fields after the failing read stay null and their getters give empty
     * strings.
     */
    protected BS_Documenti_Pratica(Parcel in) {
        try {
            Id = in.readString();
            IdPratica = in.readString();
            documento = in.readString();
        } catch (Exception ex) {
            Log.e("BS_Documenti_Pratica", "ex: " + ex);
        }
    }

    public static final Creator<BS_Documenti_Pratica> CREATOR = new Creator<BS_Documenti_Pratica>() {
        @Override
        public BS_Documenti_Pratica createFromParcel(Parcel in) {
            return new BS_Documenti_Pratica(in);
        }

        @Override
        public BS_Documenti_Pratica[] newArray(int size) {
            return new BS_Documenti_Pratica[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the contract with the Parcel constructor, since values are read back by
        // position; reordering either side swaps field values on the way back.
        dest.writeString(Id);
        dest.writeString(IdPratica);
        dest.writeString(documento);
    }
}
