/*
 * Carries one document record linked to a notizia as three strings, and moves it between Android
 * components through a Parcel. The Parcel constructor and writeToParcel must keep the same field
 * order. Every getter turns a null field into an empty string.
 */
package it.mivatra.welfarebari.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class BS_Documenti_Notizia implements Parcelable {

    String Id;
    String IdNotizia;
    String documento;

    public String getId() {
        return Id != null ? Id : "";
    }
    public String getIdNotizia() {
        return IdNotizia != null ? IdNotizia : "";
    }
    public String getDocumento() {
        return documento != null ? documento : "";
    }

    /**
     * Reads Id, IdNotizia and documento in the order writeToParcel writes them. If a read throws,
     * the error is logged, and the fields not yet read stay null.
     */
    protected BS_Documenti_Notizia(Parcel in) {
        try {
            Id = in.readString();
            IdNotizia = in.readString();
            documento = in.readString();
        } catch (Exception ex) {
            Log.e("BS_Documenti_Notizia", "ex: " + ex);
        }
    }

    public static final Creator<BS_Documenti_Notizia> CREATOR = new Creator<BS_Documenti_Notizia>() {
        @Override
        public BS_Documenti_Notizia createFromParcel(Parcel in) {
            return new BS_Documenti_Notizia(in);
        }

        @Override
        public BS_Documenti_Notizia[] newArray(int size) {
            return new BS_Documenti_Notizia[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Id);
        dest.writeString(IdNotizia);
        dest.writeString(documento);
    }

}
