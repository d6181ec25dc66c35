/*
 * Models a category tree that Gson deserializes and Android passes between components through a
 * Parcel. Each Categoria holds its children in figli, its language texts in wf_categoria_lingua
 * and its links to strutture in wf_strutture_categorie. Display text comes from the first language
 * entry rather than from the nome or descrizione fields. The struttura Id list is rebuilt from the
 * link entries on each getStrutture call, and figli is parcelled recursively through CREATOR.
 */
package it.mivatra.welfarebari.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Categoria implements Parcelable {

    String categorie_idcategorie_padre;
    ArrayList<Wf_strutture_categorie> wf_strutture_categorie;
    private ArrayList<Wf_categoria_lingua> wf_categoria_lingua;

    String Id;
    String descrizione;
    @SerializedName("nome")
    String nome;
    /**
     * Filled from the JSON key wf_categorie_figlie; each child is itself a Categoria, so the tree
     * nests through this field.
     */
    @SerializedName("wf_categorie_figlie")
    ArrayList<Categoria> figli;
    ArrayList<String> strutture;
    @SerializedName("icona")
    String icona;
    @SerializedName("flag")
    String flag;
    String keywords;
    String link;

    protected Categoria(Parcel in) {
        categorie_idcategorie_padre = in.readString();
        wf_strutture_categorie = in.createTypedArrayList(Wf_strutture_categorie.CREATOR);
        wf_categoria_lingua = in.createTypedArrayList(Wf_categoria_lingua.CREATOR);
        Id = in.readString();
        descrizione = in.readString();
        nome = in.readString();
        // Children are read with this class's own CREATOR, so each child's parcel is read by this
        // same constructor, in the same field order.
        figli = in.createTypedArrayList(Categoria.CREATOR);
        strutture = in.createStringArrayList();
        icona = in.readString();
        flag = in.readString();
        keywords = in.readString();
        link = in.readString();
    }

    public ArrayList<Wf_categoria_lingua> getWf_categoria_lingua() {
        // Hands back the stored list when it has entries, so changes made to it affect this
        // object. Otherwise it returns a new empty list that is not kept.
        return wf_categoria_lingua != null && wf_categoria_lingua.size() > 0 ? wf_categoria_lingua : new ArrayList<>();
    }

    public ArrayList<Wf_strutture_categorie> getWf_strutture_categorie() {
        return wf_strutture_categorie != null && wf_strutture_categorie.size() > 0 ? wf_strutture_categorie : new ArrayList<>();
    }

    public String getCategorie_idcategorie_padre() {
        return categorie_idcategorie_padre != null ? categorie_idcategorie_padre : "";
    }

    public String getId() {
        return Id != null ? Id : "";
    }

    public String getDescrizione() {
        // Uses the first language entry's descrizione when any entry exists, and otherwise falls
        // back to the raw descrizione field, which may be null.
        if (getWf_categoria_lingua() != null && getWf_categoria_lingua().size() > 0) {
            return getWf_categoria_lingua().get(0).getDescrizione();
        }
        return descrizione;
    }

    public String getKeywords() {
        return keywords != null ? keywords : "";
    }

    public String getLink() {
        return link != null ? link : "";
    }

    public String getFlag() {
        return flag != null ? flag : "";
    }

    public ArrayList<String> getStrutture() {
        if (strutture == null) {
            strutture = new ArrayList<String>();
        }
        // Clearing first means any strutture value from JSON or a Parcel is discarded and rebuilt
        // from wf_strutture_categorie. Null entries and entries with a null Id are skipped, so Ids
        // 4, null, 9 give [4, 9]. A non-empty result is the field itself.
        strutture.clear();

        if (wf_strutture_categorie != null && wf_strutture_categorie.size() > 0) {
            for (int i = 0; i < wf_strutture_categorie.size(); i++) {
                if (wf_strutture_categorie.get(i) != null && wf_strutture_categorie.get(i).Id != null) {
                    strutture.add(wf_strutture_categorie.get(i).Id);
                }
            }
        }
        return strutture != null && strutture.size() > 0 ? strutture : new ArrayList<>();
    }


    public ArrayList<Categoria> getFigli() {
        return figli != null && figli.size() > 0 ? figli : new ArrayList<>();
    }

    public String getNome() {
        // The nome field is not read here. The name is the first language entry's descrizione, or
        // an empty string when there are no entries.
        if(getWf_categoria_lingua() != null && getWf_categoria_lingua().size() >0){
            return getWf_categoria_lingua().get(0).getDescrizione();
        }
        return "";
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
        // Field order must match the Parcel constructor exactly, because Parcel values are read
        // back by position.
        dest.writeString(categorie_idcategorie_padre);
        dest.writeTypedList(wf_strutture_categorie);
        dest.writeTypedList(wf_categoria_lingua);
        dest.writeString(Id);
        dest.writeString(descrizione);
        dest.writeString(nome);
        dest.writeTypedList(figli);
        dest.writeStringList(strutture);
        dest.writeString(icona);
        dest.writeString(flag);
        dest.writeString(keywords);
        dest.writeString(link);
    }

    public static final Creator<Categoria> CREATOR = new Creator<Categoria>() {
        @Override
        public Categoria createFromParcel(Parcel in) {
            return new Categoria(in);
        }

        @Override
        public Categoria[] newArray(int size) {
            return new Categoria[size];
        }
    };
}
