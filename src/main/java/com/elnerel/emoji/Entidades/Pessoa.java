/*
 * User profile that travels between Android components as a Parcelable and maps to JSON through
 * Gson, where the JSON key "cover" fills scene. Equality compares only the numeric id.
 * getFotoRight turns the stored photo reference into something loadable: plain numbers stay
 * numbers, storage URLs stay as they are, and any other value is prefixed with a fixed server
 * base. The Parcel constructor must read fields in the order writeToParcel writes them.
 */
package com.elnerel.emoji.Entidades;

import android.os.Parcel;
import android.os.Parcelable;

import common.text.TextBuilder;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Pessoa implements Parcelable {

    public static final Creator<Pessoa> CREATOR = new Creator<Pessoa>() {
        @Override
        public Pessoa createFromParcel(Parcel in) {
            return new Pessoa(in);
        }

        @Override
        public Pessoa[] newArray(int size) {
            return new Pessoa[size];
        }
    };
    public int id;
    public String nome;
    public String email;
    public String frase;
    public String foto;
    public Date vistoPorUltimo;
    public String token;
    public int status;
    @SerializedName("cover")
    public String scene;
    public boolean amigo;


    public Pessoa() {
    }

    /**
     * Only id decides equality; name, photo and the other fields are not compared.
     */
    @Override
    public boolean equals(Object obj) {
        return this.id == ((Pessoa) obj).getId();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getEmail() {
        return email;
    }

    public String getFoto() {
        return foto;
    }

    /**
     * Example: "42" gives "42", "007" is normalized to "7", a value containing "firebasestorage"
     * is returned unchanged, and "me.png" becomes the server base followed by "me.png".
     */
    public String getFotoRight() {
        String foto = this.foto;
        try {
            foto = String.valueOf(Integer.parseInt(this.foto));
        } catch (Exception e) {
            if (!this.foto.contains("firebasestorage")) {
                foto = TextBuilder.builder("http://203.0.113.10/app/").append(this.foto).toString();
            }
        }
        return foto;
    }

    public String getFrase() {
        return frase;
    }

    public int getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }

    public String getScene() {
        return scene;
    }

    public int getStatus() {
        return status;
    }

    public String getToken() {
        return token;
    }

    public Date getVistoPorUltimo() {
        return vistoPorUltimo;
    }

    public boolean isAmigo() {
        return amigo;
    }

    /**
     * Acts as a setter despite its name: it assigns amigo just as setAmigo does.
     */
    public void isFriend(boolean b) {
        this.amigo = b;
    }

    public void setAmigo(boolean amigo) {
        this.amigo = amigo;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFoto(String foto) {
        this.foto = foto;
    }

    public void setFrase(String frase) {
        this.frase = frase;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setVistoPorUltimo(Date vistoPorUltimo) {
        this.vistoPorUltimo = vistoPorUltimo;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeString(nome);
        parcel.writeString(email);
        parcel.writeString(frase);
        parcel.writeString(foto);
        // Dates are written as epoch milliseconds, with -1 marking null.
        parcel.writeLong(vistoPorUltimo != null ? vistoPorUltimo.getTime() : -1);
        parcel.writeString(token);
        parcel.writeInt(status);
        parcel.writeString(scene);
        parcel.writeByte((byte) (amigo ? 1 : 0));
    }

    public Pessoa(Parcel in) {
        id = in.readInt();
        nome = in.readString();
        email = in.readString();
        frase = in.readString();
        foto = in.readString();
        long visto = in.readLong();
        // -1 turns back into null, so a date exactly one millisecond before the epoch would also
        // read back as null.
        vistoPorUltimo = visto != -1 ? new Date(visto) : null;
        token = in.readString();
        status = in.readInt();
        scene = in.readString();
        amigo = in.readByte() != 0;
    }
}
