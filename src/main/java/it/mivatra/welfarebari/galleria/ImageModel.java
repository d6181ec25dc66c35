/*
 * Name and URL of a gallery image, made Parcelable so a list of them can reach DetailActivity
 * through the "data" extra. writeToParcel and the Parcel constructor handle name first, then url,
 * and the two must keep that order. Unlike Galleria, the getters return the fields as stored, null
 * included.
 */
package it.mivatra.welfarebari.galleria;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Un'immagine della galleria: nome e indirizzo.
 */
public class ImageModel implements Parcelable {

    private String name;
    private String url;

    /**
     * Leaves both fields null until the setters are called, so getUrl can return null here.
     */
    public ImageModel() {
    }

    public ImageModel(String name, String url) {
        this.name = name;
        this.url = url;
    }

    /**
     * Reads name and then url, matching writeToParcel; changing the order on only one side would
     * swap the two values after a trip through an Intent.
     */
    protected ImageModel(Parcel in) {
        name = in.readString();
        url = in.readString();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImageModel> CREATOR = new Creator<ImageModel>() {
        @Override
        public ImageModel createFromParcel(Parcel in) {
            return new ImageModel(in);
        }

        @Override
        public ImageModel[] newArray(int size) {
            return new ImageModel[size];
        }
    };
}
