/*
 * Read-only record of a name, a municipio id and a numeric id; the class sets no field itself, the
 * numeric id comes from the JSON key "Id", and the string getters turn null into "".
 */
package it.mivatra.welfarebari.entity;

import com.google.gson.annotations.SerializedName;

public class Virtuale
{
    private String nome;
    private String idmunicipio;
    @SerializedName("Id")
    private int id;

    public Virtuale()
    {

    }

    public int getId()
    {
        return this.id;
    }

    public String getIdmunicipio()
    {
        if(idmunicipio!=null)
        {
            return this.idmunicipio;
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
}
