/*
 * Describes the current device and its app install, together with a user id and a language id, for
 * Gson serialization and for passing through a Parcel. Objects are built either empty and then
 * filled by setters, or all at once by the nine-argument constructor. String getters turn null
 * into an empty string, while the two int ids stay 0 until set. The Parcel constructor reads seven
 * strings and then two ints, in the order writeToParcel writes them.
 */
package it.mivatra.welfarebari.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Device implements Parcelable {
    
    private String DeviceToken;

    private String DeviceId;

    private String DeviceName;

    private String DeviceModel;

    private String DeviceVersion;

    private String DeviceBrand;

    private String DeviceAppVersion;

    /**
     * Gson maps this field to the JSON key IdUtente rather than to the field name; the fields
     * without an annotation use their own names.
     */
    @SerializedName("IdUtente")
    private int DeviceIdUtente;

    /**
     * Gson reads and writes this field as IdLingua.
     */
    @SerializedName("IdLingua")
    private int DeviceIdLingua;

    /**
     * Leaves every string null and both ids 0; the getters still return empty strings for the
     * unset text fields.
     */
    public Device () {    }

    public Device (String DeviceToken, String DeviceId, String DeviceName, String DeviceModel, String DeviceVersion, String DeviceBrand,  String DeviceAppVersion, int DeviceIdUtente, int DeviceIdLingua) {
        setDeviceToken(DeviceToken);
        setDeviceId(DeviceId);
        setDeviceName(DeviceName);
        setDeviceModel(DeviceModel);
        setDeviceVersion(DeviceVersion);
        // The DeviceBrand argument is not used here: the brand is always stored as android,
        // whatever the caller passes.
        setDeviceBrand("android");
        setDeviceAppVersion(DeviceAppVersion);
        setDeviceIdUtente(DeviceIdUtente);
        setDeviceIdLingua(DeviceIdLingua);
    }

    public String getDeviceToken() {
        return DeviceToken != null ? DeviceToken : "";
    }
    public String getDeviceId() {
        return DeviceId != null ? DeviceId : "";
    }
    public String getDeviceName() {
        return DeviceName != null ? DeviceName : "";
    }
    public String getDeviceModel() {
        return DeviceModel != null ? DeviceModel : "";
    }
    public String getDeviceVersion() {
        return DeviceVersion != null ? DeviceVersion : "";
    }
    public String getDeviceBrand() {
        return DeviceBrand != null ? DeviceBrand : "";
    }
    public String getDeviceAppVersion() {
        return DeviceAppVersion != null ? DeviceAppVersion : "";
    }
    /**
     * These are primitive ints, so an id that was never set reads as 0 rather than null.
     */
    public int getDeviceIdUtente() { return DeviceIdUtente; }
    public int getDeviceIdLingua() { return DeviceIdLingua; }
    
    public void setDeviceToken(String DeviceToken) {
        this.DeviceToken = DeviceToken;
    }
    public void setDeviceId(String DeviceId) {
        this.DeviceId = DeviceId;
    }
    public void setDeviceName(String DeviceName) {
        this.DeviceName = DeviceName;
    }
    public void setDeviceModel(String DeviceModel) {
        this.DeviceModel = DeviceModel;
    }
    public void setDeviceVersion(String DeviceVersion) {
        this.DeviceVersion = DeviceVersion;
    }
    public void setDeviceBrand(String DeviceBrand) {
        this.DeviceBrand = DeviceBrand;
    }
    public void setDeviceAppVersion(String DeviceAppVersion) {
        this.DeviceAppVersion = DeviceAppVersion;
    }
    public void setDeviceIdUtente(int DeviceIdUtente) { this.DeviceIdUtente = DeviceIdUtente; }
    public void setDeviceIdLingua(int DeviceIdLingua) { this.DeviceIdLingua = DeviceIdLingua; }

    /**
     * Reads seven strings first, then the two ints, matching writeToParcel. Any change in order or
     * type on one side must be made on the other as well.
     */
    protected Device(Parcel in) {
        DeviceToken = in.readString();
        DeviceId = in.readString();
        DeviceName = in.readString();
        DeviceModel = in.readString();
        DeviceVersion = in.readString();
        DeviceBrand = in.readString();
        DeviceAppVersion = in.readString();
        DeviceIdUtente = in.readInt();
        DeviceIdLingua = in.readInt();
    }

    public static final Creator<Device> CREATOR = new Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel in) {
            return new Device(in);
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(DeviceToken);
        dest.writeString(DeviceId);
        dest.writeString(DeviceName);
        dest.writeString(DeviceModel);
        dest.writeString(DeviceVersion);
        dest.writeString(DeviceBrand);
        dest.writeString(DeviceAppVersion);
        dest.writeInt(DeviceIdUtente);
        dest.writeInt(DeviceIdLingua);
    }
}
