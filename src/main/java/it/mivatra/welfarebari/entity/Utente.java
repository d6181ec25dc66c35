/*
 * Holds one user's account and profile data as strings plus an int id, filled through the
 * constructors and setters, by Gson from JSON, or from an Android Parcel. The getters never hand
 * back null: a missing string reads as empty, and a missing push level reads as "1". writeToParcel
 * and the Parcel constructor share one fixed field order, so the object can pass between Android
 * components and be rebuilt field for field.
 */
package it.mivatra.welfarebari.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Utente implements Parcelable
{
    private int Id;
    private String username;
    private String password;
    private String nome;
    private String cognome;
    private String email;
    private String telefono;
    private String ente;
    private String ResetPassword;
    private String livelloNotifichePush;

    /**
     * Gson reads and writes this field under the JSON key "tipo", not under its own name.
     */
    @SerializedName("tipo")
    private String privato;



    public Utente()
    {
    }

    /**
     * Each argument goes through its setter, and the parameter livelloPush ends up in
     * livelloNotifichePush.
     */
    public Utente(int Id,String username, String password, String nome, String cognome, String email, String telefono, String ente, String privato,String ResetPassword,String livelloPush)
    {
        this.setId(Id);
        this.setUsername(username);
        this.setPasswrod(password);
        this.setNome(nome);
        this.setCognome(cognome);
        this.setEmail(email);
        this.setTelefono(telefono);
        this.setEnte(ente);
        this.setPrivato(privato);
        this.setResetPasswrod(ResetPassword);
        this.setLivelloNotifichePush(livelloPush);
    }

    /**
     * Sets only email and the reset value, so Id stays 0 and every other string stays null; their
     * getters then return "" (or "1" for the push level).
     */
    public Utente(String email,String ResetPasswrod){
        this.setEmail(email);
        this.setResetPasswrod(ResetPasswrod);
    }

    public int getId() {
        return Id;
    }

    public void setId(Integer Id) {
        this.Id = Id;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    public void setPasswrod(String password)
    {
        this.password = password;
    }

    public void setNome(String nome)
    {
        this.nome = nome;
    }

    public void setCognome(String cognome)
    {
        this.cognome = cognome;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public void setTelefono(String telefono)
    {
        this.telefono = telefono;
    }

    public void setEnte(String ente)
    {
        this.ente = ente;
    }

    public void setPrivato(String privato) {
        this.privato = privato;
    }

    public void setResetPasswrod(String ResetPasswrod) {
        this.ResetPassword = ResetPasswrod;
    }

    public void setLivelloNotifichePush(String livelloNotifichePush)
    {
        this.livelloNotifichePush = livelloNotifichePush;
    }

    /**
     * Each string getter returns the stored value, or "" when it is null, so callers can
     * concatenate or compare without null checks.
     */
    public String getUsername()
    {
        if(username!=null)
        {
            return this.username;
        }
        else
        {
            return "";
        }
    }

    public String getPassword()
    {
        if(password!=null)
        {
            return this.password;
        }
        else
        {
            return "";
        }
    }

    public String getNome()
    {
        if(nome!=null)
        {
            return this.nome;
        }
        else
        {
            return "";
        }
    }

    public String getCognome()
    {
        if(cognome!=null)
        {
            return this.cognome;
        }
        else
        {
            return "";
        }
    }

    public String getEmail()
    {
        if(email!=null)
        {
            return this.email;
        }
        else
        {
            return "";
        }
    }

    public String getTelefono()
    {
        if(telefono!=null)
        {
            return this.telefono;
        }
        else
        {
            return "";
        }
    }

    public String getEnte()
    {
        if(ente!=null)
        {
            return this.ente;
        }
        else
        {
            return "";
        }
    }

    public String getPrivato(){
        if(privato!=null)
        {
            return this.privato;
        }
        else
        {
            return "";
        }
    }

    public String getResetPasswrod(){
        if(ResetPassword!=null)
        {
            return this.ResetPassword;
        }
        else
        {
            return "";
        }
    }

    /**
     * Unlike the other getters, a null level falls back to "1" rather than to an empty string.
     */
    public String getLivelloNotifichePush(){
        if(livelloNotifichePush!=null)
        {
            return this.livelloNotifichePush;
        }
        else
        {
            return "1";
        }
    }

    /**
     * Reads values in exactly the order writeToParcel writes them (Id, password, nome, cognome,
     * email, telefono, username, ente, privato, ResetPassword, livelloNotifichePush); reordering
     * or adding a field in one method without the other shifts every later value into the wrong
     * field.
     */
    protected Utente(Parcel in) {
        Id = in.readInt();
        password = in.readString();
        nome = in.readString();
        cognome = in.readString();
        email = in.readString();
        telefono = in.readString();
        username = in.readString();
        ente = in.readString();
        privato = in.readString();
        ResetPassword = in.readString();
        livelloNotifichePush = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings may be null here; readString on the receiving side returns them as null, and the
        // getters then map them to their defaults.
        dest.writeInt(Id);
        dest.writeString(password);
        dest.writeString(nome);
        dest.writeString(cognome);
        dest.writeString(email);
        dest.writeString(telefono);
        dest.writeString(username);
        dest.writeString(ente);
        dest.writeString(privato);
        dest.writeString(ResetPassword);
        dest.writeString(livelloNotifichePush);
    }

    @Override
    public int describeContents() {
        // No file descriptors are flattened, so no content flags are reported.
        return 0;
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild Utente objects, and uses
     * newArray to allocate typed arrays.
     */
    public static final Creator<Utente> CREATOR = new Creator<Utente>() {
        @Override
        public Utente createFromParcel(Parcel in) {
            return new Utente(in);
        }

        @Override
        public Utente[] newArray(int size) {
            return new Utente[size];
        }
    };
}
