package br.com.ralratro.mobitsplaza.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Coupon campaign. It comes from the "campanhas" list of /api/v2/cupons.json (each entry wrapped in
 * "campanha") and from the optional "campanha" object of a Cupom. The campaign list screen receives
 * it as a Parcelable extra under the key campanhaCupom.
 */
public class CampanhaCupom implements Parcelable {

    /**
     * Intent extra key under which the campaign travels to ListarCuponsCampanhaActivity.
     */
    public static final String campanhaCupom = "campanhaCupom";

    private static final String VALUE_ID = "id";
    private static final String VALUE_NOME = "nome";
    private static final String VALUE_IMAGEM = "imagem";
    private static final String VALUE_PUBLICA = "publica";

    private int id;
    private String nome;
    private String imagemUrl;
    private boolean publica;

    /**
     * Only "id" is required. "nome" falls back to "" because the coupon list calls isEmpty on it,
     * "imagem" (a path relative to the base URL) stays null when absent, and "publica" defaults to
     * false, so a campaign whose visibility the server does not state is not shown as a tag.
     */
    public CampanhaCupom(JSONObject json) throws JSONException {
        this.id = json.getInt(VALUE_ID);

        if (!json.isNull(VALUE_NOME)) {
            this.nome = json.getString(VALUE_NOME);
        } else {
            this.nome = "";
        }

        if (!json.isNull(VALUE_IMAGEM)) {
            this.imagemUrl = json.getString(VALUE_IMAGEM);
        }

        if (!json.isNull(VALUE_PUBLICA)) {
            this.publica = json.getBoolean(VALUE_PUBLICA);
        }
    }

    public CampanhaCupom(Parcel in) {
        readFromParcel(in);
    }

    public int getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }

    public String getImagemUrl() {
        return imagemUrl;
    }

    public boolean isPublica() {
        return publica;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return this.id == ((CampanhaCupom) o).id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match readFromParcel field for field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.nome);
        dest.writeString(this.imagemUrl);
        dest.writeByte((byte) (this.publica ? 1 : 0));
    }

    private void readFromParcel(Parcel in) {
        this.id = in.readInt();
        this.nome = in.readString();
        this.imagemUrl = in.readString();
        this.publica = in.readByte() == 1;
    }

    public static final Parcelable.Creator<CampanhaCupom> CREATOR = new Parcelable.Creator<CampanhaCupom>() {
        public CampanhaCupom createFromParcel(Parcel in) {
            return new CampanhaCupom(in);
        }

        public CampanhaCupom[] newArray(int size) {
            return new CampanhaCupom[size];
        }
    };
}
