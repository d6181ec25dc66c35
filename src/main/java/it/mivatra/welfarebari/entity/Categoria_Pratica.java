/*
 * Models a category of pratiche that Gson deserializes and Android passes through a Parcel, with
 * language texts in wf_categoria_lingua and links to strutture in wf_strutture_categorie. The name
 * comes straight from nome, while the description prefers the first language entry. getStrutture
 * derives its list from the link entries each time it is called. The Parcel constructor and
 * writeToParcel read and write the same fields in the same order.
 */
package it.mivatra.welfarebari.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Categoria_Pratica implements Parcelable {

    ArrayList<Wf_strutture_categorie> wf_strutture_categorie;
    private ArrayList<Wf_categoria_lingua> wf_categoria_lingua;

    String Id;
    String descrizione;
    @SerializedName("nome")
    String nome;
    ArrayList<String> strutture;
    @SerializedName("icona")
    String icona;
    @SerializedName("flag")
    String flag;
    String keywords;
    String link;

    protected Categoria_Pratica(Parcel in) {
        wf_strutture_categorie = in.createTypedArrayList(Wf_strutture_categorie.CREATOR);
        wf_categoria_lingua = in.createTypedArrayList(Wf_categoria_lingua.CREATOR);
        Id = in.readString();
        descrizione = in.readString();
        nome = in.readString();
        strutture = in.createStringArrayList();
        icona = in.readString();
        flag = in.readString();
        keywords = in.readString();
        link = in.readString();
    }

    public ArrayList<Wf_categoria_lingua> getWf_categoria_lingua() {
        // Returns the stored list when it has entries, so callers can change this object's list.
        // Otherwise it returns a fresh empty list that is not stored.
        return wf_categoria_lingua != null && wf_categoria_lingua.size() > 0 ? wf_categoria_lingua : new ArrayList<>();
    }

    public ArrayList<Wf_strutture_categorie> getWf_strutture_categorie() {
        return wf_strutture_categorie != null && wf_strutture_categorie.size() > 0 ? wf_strutture_categorie : new ArrayList<>();
    }

    public String getId() {
        return Id != null ? Id : "";
    }

    public String getDescrizione() {
        // Takes the first language entry's descrizione when there is one; otherwise it returns the
        // raw descrizione field, which may be null.
        if (getWf_categoria_lingua() != null && getWf_categoria_lingua().size() > 0) {
            return getWf_categoria_lingua().get(0).getDescrizione();
        }
        return descrizione;
    }

    public String getKeywords() {
        return keywords != null ? keywords : "";
    }

    public String getLink() { return link != null ? link : ""; }

    public String getFlag() {
        return flag != null ? flag : "";
    }

    /**
     * Rebuilds strutture from wf_strutture_categorie on every call, replacing any parcelled value.
     * A missing wf_strutture_categorie gives an empty list; null entries are not skipped. Each
     * entry's Id is added as it is, so a null Id adds null.
     */
    public ArrayList<String> getStrutture() {
        if (strutture == null) {
            strutture = new ArrayList<String>();
        }
        strutture.clear();
        // getWf_strutture_categorie is called on each pass. When the field is null or empty it
        // yields a new empty list, so the loop runs zero times.
        for (int i = 0; i < getWf_strutture_categorie().size(); i++) {
            strutture.add(getWf_strutture_categorie().get(i).Id);
        }
        // A non-empty result is the strutture field itself, shared with this object; the empty
        // case is a new list.
        return strutture != null && strutture.size() > 0 ? strutture : new ArrayList<>();
    }

    public String getNome() {
        return nome != null ? nome : "";
    }

    public String getIcona() {
        return icona != null ? icona : "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel values are read back by position, so this order must match the constructor's
        // order of reads.
        dest.writeTypedList(wf_strutture_categorie);
        dest.writeTypedList(wf_categoria_lingua);
        dest.writeString(Id);
        dest.writeString(descrizione);
        dest.writeString(nome);
        dest.writeStringList(strutture);
        dest.writeString(icona);
        dest.writeString(flag);
        dest.writeString(keywords);
        dest.writeString(link);
    }

    public static final Creator<Categoria_Pratica> CREATOR = new Creator<Categoria_Pratica>() {
        @Override
        public Categoria_Pratica createFromParcel(Parcel in) {
            return new Categoria_Pratica(in);
        }

        @Override
        public Categoria_Pratica[] newArray(int size) {
            return new Categoria_Pratica[size];
        }
    };
}
