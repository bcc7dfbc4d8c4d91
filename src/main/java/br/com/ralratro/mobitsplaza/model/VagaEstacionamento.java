/*
 * Parking bay model built from a server JSON object or an Android Parcel, with value equality over
 * id, piso, area and uuid. The JSON constructor derives piso and area from one "bay_group" string
 * and fills absent text fields with empty strings. Parcel writing and reading use the same fixed
 * field order, and CREATOR rebuilds instances through the Parcel constructor.
 */
package br.com.ralratro.mobitsplaza.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * Modelo da vaga de estacionamento.
 */
public class VagaEstacionamento implements Parcelable {

    // Valores do JSON
    private final static String VALUE_BAY_ID = "bay_id";
    private final static String VALUE_BAY_GROUP = "bay_group";
    private final static String VALUE_UUID = "uuid";

    private int id;
    private String piso;
    private String area;
    private String uuid;

    /**
     * Construtor para criação a partir do parcel.
     *
     * @param p parcel
     */
    public VagaEstacionamento(Parcel p) {
        this.readFromParcel(p);
    }

    /**
     * Construtor para criação a partir do json.
     *
     * @param json JSON
     */
    public VagaEstacionamento(JSONObject json) throws JSONException {
        // isNull is true for a missing key or an explicit JSON null; in either case id keeps its
        // default of 0.
        if (!json.isNull(VALUE_BAY_ID)) {
            this.setId(json.getInt(VALUE_BAY_ID));
        }
        if (!json.isNull(VALUE_BAY_GROUP)) {
            String bayGroup = json.getString(VALUE_BAY_GROUP);
            // For "2-B" this gives piso "2" and area "B"; for "2-B-C" the third piece is ignored
            // and area is still "B".
            String[] pisoArea = bayGroup.split("-");
            this.setPiso(pisoArea[0]);
            this.setArea(pisoArea[1]);
        } else {
            // Empty strings rather than null let equals call equals on these fields for JSON-built
            // objects.
            this.setPiso("");
            this.setArea("");
        }
        if (!json.isNull(VALUE_UUID)) {
            this.setUuid(json.getString(VALUE_UUID));
        } else {
            this.setUuid("");
        }
    }

    /////////////////////////////////
    // Implementações gerais
    /////////////////////////////////

    @Override
    public boolean equals(Object object) {
        // Object.equals is reference identity, so the same instance short-circuits to true.
        if (super.equals(object)) return true;
        if (object != null && object instanceof VagaEstacionamento) {
            VagaEstacionamento that = (VagaEstacionamento) object;
            if (this.id == that.getId() && this.piso.equals(that.getPiso())
                    && this.area.equals(that.getArea())
                    && this.uuid.equals(that.getUuid())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, with id boxed to Integer, so equal objects get
        // equal hashes.
        return Arrays.hashCode(new Object[]{this.id, this.piso, this.area, this.uuid});
    }

    /////////////////////////////////
    // Implementação de Parcelable
    /////////////////////////////////

    /**
     * Para o Parcelable.Creator.
     */
    public static final Creator<VagaEstacionamento> CREATOR
            = new Creator<VagaEstacionamento>() {

        public VagaEstacionamento createFromParcel(Parcel parcel) {
            return new VagaEstacionamento(parcel);
        }

        // Called by the Parcel machinery when it reads an array of this type.
        public VagaEstacionamento[] newArray(int size) {
            return new VagaEstacionamento[size];
        }

    };

    @Override
    public int describeContents() {
        // Zero declares that the parceled contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The write order id, piso, area, uuid must match readFromParcel exactly, since Parcel
        // values are read back by position.
        parcel.writeInt(this.id);
        parcel.writeString(this.piso);
        parcel.writeString(this.area);
        parcel.writeString(this.uuid);
    }

    /**
     * Lê da váriavel parcel disponibilizada o próprio objeto.
     *
     * @param parcel o parcel com o objeto
     */
    private void readFromParcel(Parcel parcel) {
        // Reads in the same order writeToParcel wrote; changing one method without the other
        // shifts every later field.
        this.id = parcel.readInt();
        this.piso = parcel.readString();
        this.area = parcel.readString();
        this.uuid = parcel.readString();
    }

    /////////////////////////////////
    // Getters e Setters
    /////////////////////////////////

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPiso() {
        return piso;
    }

    public void setPiso(String piso) {
        this.piso = piso;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
