/*
 * Holds a record with a name, a sex, a birth date and two ids, built from a JSON object or
 * restored from a Parcel, and works out an age from the birth date. The JSON constructor keeps the
 * object in jObjFilho and fills every field through the *Json getters. Each of those getters
 * swallows JSON errors and returns "" or 0 instead. Only the five data fields cross a Parcel.
 */
package br.com.ralratro.mobitsplaza.model;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import br.com.ralratro.mobitsplaza.util.UtilData;

import java.text.ParseException;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class Filho implements Parcelable {

    public static final String VALUE_CLIENTE_ID = "cliente_id";
    public static final String VALUE_NOME = "nome";
    public static final String VALUE_SEXO = "sexo";
    public static final String VALUE_DATA_NASCIMENTO = "data_nascimento";
    public static final String VALUE_ID = "id";
    private SharedPreferences sPref;
    private String nome;
    private String sexo;
    private String dataNascimento;
    private int idCliente;
    private int id;


    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getSexo() {
        return sexo;
    }

    public void setSexo(String sexo) {
        this.sexo = sexo;
    }

    public String getDataNascimento() {
        return dataNascimento;
    }

    public void setDataNascimento(String dataNascimento) {
        this.dataNascimento = dataNascimento;
    }

    public int getIdCliente() {
        return idCliente;
    }

    public void setIdCliente(int idCliente) {
        this.idCliente = idCliente;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returns 0 for an empty birth date. Any other value is parsed as day/month/year separated by
     * "/", so a different shape makes the split indexing or the Integer parsing throw.
     */
    public int getIdade(){
        if(dataNascimento.equalsIgnoreCase("")){
            return 0;
        }

        int idade;
        Calendar cal_nasc = Calendar.getInstance();
        Calendar cal_hoje = Calendar.getInstance();

        String dt[] = dataNascimento.split("/");

        int dia = new Integer(dt[0]);
        int mes = new Integer(dt[1]);
        int ano = new Integer(dt[2]);

        cal_nasc.set(ano, mes - 1, dia);
        // First takes the plain difference in years, then moves today's calendar into the birth
        // year, keeping today's month and day, and takes one year off if the birthday still lies
        // ahead. Example: a birth year ten below the current one, with the birthday later this
        // year, gives 10 - 1 = 9. On the birthday itself the birth calendar, made first, is not
        // after today's, so the full year counts.
        idade = cal_hoje.get(Calendar.YEAR) - cal_nasc.get(Calendar.YEAR);
        cal_hoje.set(ano, cal_hoje.get(Calendar.MONTH), cal_hoje.get(Calendar.DAY_OF_MONTH));
        if (cal_nasc.after(cal_hoje)) {
            idade -= 1;
        }
        return idade;
    }

    /**
     * Set only by the JSON constructor, and the *Json getters read it, so they depend on an
     * instance built that way.
     */
    private JSONObject jObjFilho;
    public Filho(JSONObject jObjFilho){
        this.jObjFilho = jObjFilho;
        this.nome = getNomeJson();
        this.sexo = getSexoJson();
        this.dataNascimento = getDataNascimentoJson();
        this.idCliente = getIdClienteJson();
        this.id = getIdJson();
    }

    public String getNomeJson(){
        String valor = "";
        try {
            valor = this.jObjFilho.getString(VALUE_NOME);
        }catch (JSONException ignored) {}

        return valor;
    }

    /**
     * getInt also accepts a numeric string, while a missing or non-numeric value gives 0;
     * getIdJson follows the same rule.
     */
    public int getIdClienteJson(){
        int valor = 0;
        try {
            valor = this.jObjFilho.getInt(VALUE_CLIENTE_ID);
        }catch (JSONException ignored) {}

        return valor;
    }

    public int getIdJson(){
        int valor = 0;
        try {
            valor = this.jObjFilho.getInt(VALUE_ID);
        }catch (JSONException ignored) {}

        return valor;
    }

    /**
     * A null or empty birth date stays "". Otherwise UtilData.formatarDataParaDDMMYYYY converts
     * it, and a ParseException from that call also leaves "".
     */
    public String getDataNascimentoJson(){
        String valor = "";
        try {
            if(!this.jObjFilho.isNull(VALUE_DATA_NASCIMENTO) &&
                    !this.jObjFilho.getString(VALUE_DATA_NASCIMENTO).equalsIgnoreCase(""))
                valor = UtilData.formatarDataParaDDMMYYYY(this.jObjFilho.getString(VALUE_DATA_NASCIMENTO));
        }catch (JSONException | ParseException ignored) {
        }

        return valor;
    }

    public String getSexoJson() {
        String valor = "";
        try {
            if (!this.jObjFilho.isNull(VALUE_SEXO) &&
                    !this.jObjFilho.getString(VALUE_SEXO).equalsIgnoreCase(""))
                valor = this.jObjFilho.getString(VALUE_SEXO);
        } catch (JSONException ignored) {
        }

        return valor;
    }




    /**
     * Reads in the same order writeToParcel writes: name, sex, birth date, id, then client id;
     * jObjFilho is not restored.
     */
    public Filho(Parcel in){
        setNome(in.readString());
        setSexo(in.readString());
        setDataNascimento(in.readString());
        setId(in.readInt());
        setIdCliente(in.readInt());
    }

    public static final Creator<Filho> CREATOR = new Creator<Filho>() {
        public Filho createFromParcel(Parcel in) {
            return new Filho(in);
        }

        public Filho[] newArray(int size) {
            return new Filho[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(getNome());
        out.writeString(getSexo());
        out.writeString(getDataNascimento());
        out.writeInt(getId());
        out.writeInt(getIdCliente());
    }

}
