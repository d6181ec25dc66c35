/*
 * Wraps a HashMap from Integer keys to Struttura objects, with get and put passing straight
 * through to it.
 */
package it.mivatra.welfarebari.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class DizionarioStrutture implements Parcelable {

    private HashMap<Integer, Struttura> map = new HashMap<Integer,Struttura>();

    public DizionarioStrutture(){
        map = new HashMap<Integer,Struttura>();
    }

    /**
     * The field initializer still runs here, so map is an empty HashMap rather than null.
     */
    protected DizionarioStrutture(Parcel in) {
    }

    public static final Creator<DizionarioStrutture> CREATOR = new Creator<DizionarioStrutture>() {
        @Override
        public DizionarioStrutture createFromParcel(Parcel in) {
            return new DizionarioStrutture(in);
        }

        @Override
        public DizionarioStrutture[] newArray(int size) {
            return new DizionarioStrutture[size];
        }
    };

    /**
     * Returns null when no Struttura was put under the key; put replaces any earlier value stored
     * under the same key.
     */
    public Struttura get(Integer key){
        return map.get(key);
    }
    public void put(Integer key, Struttura element){
        this.map.put(key,element);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
