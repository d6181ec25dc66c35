/*
 * Models a category of servizi that Gson deserializes and Android passes between components
 * through a Parcel. Language texts sit in wf_categoria_lingua and struttura links in
 * wf_strutture_categorie. getNome returns the nome field directly, while getDescrizione prefers
 * the first language entry. getStrutture recomputes its list from the links on every call, and the
 * Parcel constructor mirrors writeToParcel field for field.
 */
package it.mivatra.welfarebari.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Categoria_Servizio implements Parcelable {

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

    protected Categoria_Servizio(Parcel in) {
        // Reads the two typed lists first, then eight strings and a string list, in the positions
        // writeToParcel uses; any new field must be added at the same place on both sides.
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
        return wf_categoria_lingua != null && wf_categoria_lingua.size() > 0 ? wf_categoria_lingua : new ArrayList<>();
    }

    public ArrayList<Wf_strutture_categorie> getWf_strutture_categorie() {
        return wf_strutture_categorie != null && wf_strutture_categorie.size() > 0 ? wf_strutture_categorie : new ArrayList<>();
    }

    public String getId() {
        return Id != null ? Id : "";
    }

    public String getDescrizione() {
        // Prefers the first language entry's descrizione. With no entries it returns the raw
        // descrizione field, which can be null, unlike the other string getters.
        if(getWf_categoria_lingua() != null && getWf_categoria_lingua().size() >0){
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
     * Replaces strutture with the Ids from wf_strutture_categorie on every call. A missing list
     * gives an empty result, and a null Id is added as it is.
     */
    public ArrayList<String> getStrutture() {
        if (strutture == null) {
            strutture = new ArrayList<String>();
        }
        strutture.clear();
        // Each pass re-fetches the list through its getter. If wf_strutture_categorie is null or
        // empty, the getter's new empty list stops the loop at once.
        for (int i = 0; i < getWf_strutture_categorie().size(); i++) {
            strutture.add(getWf_strutture_categorie().get(i).Id);
        }
        // When Ids were added, the caller receives the strutture field itself, so edits to it
        // change this object until the next call clears it.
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
        // Must stay in step with the Parcel constructor, because Parcel reads are positional and a
        // shifted field would land in the wrong member.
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

    public static final Creator<Categoria_Servizio> CREATOR = new Creator<Categoria_Servizio>() {
        @Override
        public Categoria_Servizio createFromParcel(Parcel in) {
            return new Categoria_Servizio(in);
        }

        @Override
        public Categoria_Servizio[] newArray(int size) {
            return new Categoria_Servizio[size];
        }
    };
}
