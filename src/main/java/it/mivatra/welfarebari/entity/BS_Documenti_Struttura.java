/*
 * Carries one document record linked to a struttura and moves it between Android components
 * through a Parcel; reading and writing share one fixed field order.
 */
package it.mivatra.welfarebari.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

/**
 * Holds a document attached to a struttura; a null field is returned as an empty string.
 */
public class BS_Documenti_Struttura implements Parcelable {

    String Id;
    String IdStruttura;
    String documento;

    public String getId() {
        return Id != null ? Id : "";
    }
    public String getIdStruttura() {
        return IdStruttura != null ? IdStruttura : "";
    }
    public String getDocumento() {
        return documento != null ? documento : "";
    }

    /**
     * Reads Id, IdStruttura and documento in the order writeToParcel writes them. A failing read
     * is only logged, so the constructor still returns, and any field after the failure stays
     * null.
     */
    protected BS_Documenti_Struttura(Parcel in) {
        try {
            Id = in.readString();
            IdStruttura = in.readString();
            documento = in.readString();
        } catch (Exception ex) {
            Log.e("BS_Documenti_Struttura", "ex: " + ex);
        }
    }

    public static final Creator<BS_Documenti_Struttura> CREATOR = new Creator<BS_Documenti_Struttura>() {
        @Override
        public BS_Documenti_Struttura createFromParcel(Parcel in) {
            return new BS_Documenti_Struttura(in);
        }

        @Override
        public BS_Documenti_Struttura[] newArray(int size) {
            return new BS_Documenti_Struttura[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel values come back by position, so this sequence must match the constructor; adding
        // a field means adding it at the same place on both sides.
        dest.writeString(Id);
        dest.writeString(IdStruttura);
        dest.writeString(documento);
    }
}
