/*
 * Room entity and Parcelable model for one friend of the signed-in user. getFriendsOnServer
 * downloads the friend list through the shared Volley queue. On a background thread it inserts
 * unknown friends, subscribing each to a messaging topic, updates profile fields of known ones,
 * then posts a sticky FriendsChangedEvent. bind fills row views, getFotoRight turns the stored
 * photo value into a loadable reference, and getParaId builds a conversation key from both users'
 * uids through App.session.
 */
package com.elnerel.emoji.Entidades;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import com.elnerel.emoji.Utils.ChatHelpers;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;
import androidx.room.Room;

import app.common.base.util.StringUtil;
import app.model.UserSession;
import app.media.AvatarImageHelper;
import app.media.FixedRetryPolicy;
import app.events.FriendsChangedEvent;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.elnerel.emoji.Core.App;
import com.elnerel.emoji.Database.Banco;
import com.elnerel.emoji.R;
import com.elnerel.emoji.Views.TextViewCLM;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

@Entity
public class Friends implements Parcelable {

    /**
     * The only field used by equals and hashCode, so two objects with the same id are equal even
     * when other fields differ.
     */
    @PrimaryKey
    public int id;

    @ColumnInfo
    public String nickName;

    @ColumnInfo
    public String name;

    @ColumnInfo
    public String email;

    @ColumnInfo
    @SerializedName("cover")
    public String coverPic;

    @ColumnInfo
    public String frase;

    @Ignore
    public boolean digitando = false;

    /**
     * Passed with the photo to the avatar loader in bind.
     */
    @ColumnInfo
    public int status;

    /**
     * Raw stored value; display code reads it through getFotoRight.
     */
    @ColumnInfo
    public String foto;

    @ColumnInfo
    public String uid;

    @ColumnInfo
    public boolean blocked;

    @ColumnInfo
    public boolean favorite;

    /**
     * Not stored in the table. A marker byte in the parcel keeps null distinct from an empty list.
     */
    @Ignore
    public List<Mensagens> naoLidas;

    public Friends() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a change to one must be
     * mirrored in the other, or every later field is read from the wrong position.
     */
    public Friends(Parcel in) {
        id = in.readInt();
        nickName = in.readString();
        name = in.readString();
        email = in.readString();
        coverPic = in.readString();
        frase = in.readString();
        digitando = in.readByte() != 0;
        status = in.readInt();
        foto = in.readString();
        uid = in.readString();
        blocked = in.readByte() != 0;
        favorite = in.readByte() != 0;
        // Marker 1 means a list follows; 0 restores null rather than an empty list.
        if (in.readByte() == 1) {
            naoLidas = new ArrayList<>();
            in.readList(naoLidas, Mensagens.class.getClassLoader());
        } else {
            naoLidas = null;
        }
    }

    public static final Creator<Friends> CREATOR = new Creator<Friends>() {
        @Override
        public Friends createFromParcel(Parcel in) {
            return new Friends(in);
        }

        @Override
        public Friends[] newArray(int size) {
            return new Friends[size];
        }
    };

    /**
     * The user id in the URL is read from the stored session when this is called. Errors are only
     * printed, and the only completion signal is FriendsChangedEvent.
     */
    public static void getFriendsOnServer(Context context) {
        StringRequest r = new StringRequest(Request.Method.GET, "https://chat-backend.example/amigos/" + UserSession.getInstance(context).getId(), resultString -> {

            // Volley delivers responses on the main thread by default, so the database work moves
            // to a new thread.
            new Thread(() -> {
                Banco banco = ChatHelpers.openDatabase(context);
                // Gson fills the objects from JSON; the "cover" key maps to coverPic through
                // @SerializedName.
                ArrayList<Friends> amigosList = new Gson().fromJson(resultString, new TypeToken<List<Friends>>() {
                }.getType());
                for (Friends f : amigosList) {
                    // A friend not yet stored is inserted whole and subscribed to its topic once.
                    // A known friend gets only the fields passed to updateProfile, which leave out
                    // nickName, email, blocked and favorite.
                    if (banco.friendsDao().getById(f.getId()) == null) {
                        banco.friendsDao().insert(f);
                        FirebaseMessaging.getInstance().subscribeToTopic("user_friends_" + f.getId());
                    } else {
                        banco.friendsDao().updateProfile(f.getId(), f.getUid(), f.getFrase(), f.getName(), f.getFoto(), f.getStatus(), f.getCoverPic());
                    }
                }

                // Sticky, so a subscriber that registers after the sync ends still receives it.
                EventBus.getDefault().postSticky(new FriendsChangedEvent());

                // Closes the database this sync opened, after all rows are written.
                banco.close();
            }).start();

        }, Throwable::printStackTrace);

        r.setRetryPolicy(new FixedRetryPolicy());

        // Needs App.onCreate to have created the queue.
        App.requestQueue.add(r);
    }

    /**
     * Any view argument may be null and is then skipped. A null textColor makes the phrase gray
     * (#808080).
     */
    public void bind(ImageView avatar, TextView name, TextViewCLM descricao, @Nullable Integer textColor, View container) {
        if (name != null)
            name.setText(getNameToShow());

        if (descricao != null && descricao.getContext() != null) {
            // While the friend is typing, the typing message replaces the phrase; otherwise an
            // empty phrase clears the text.
            if (isDigitando()) {
                descricao.setText(descricao.getContext().getResources().getString(R.string.esta_digitando));
                descricao.setTextColor(descricao.getContext().getResources().getColor(R.color.colorPrimaryDark));
            } else {
                if (StringUtil.isNotEmpty(getFrase())) {
                    descricao.setFrase(getFrase(), textColor == null ? Color.parseColor("#808080") : textColor);
                } else {
                    descricao.setText("");
                }


            }
        }

        if (avatar != null && avatar.getContext() != null)
            AvatarImageHelper.loadAvatarWithStatus(avatar.getContext(), avatar, getFotoRight(), getStatus());

        // Tapping the container opens a conversation with this friend.
        if (container != null && container.getContext() != null)
            container.setOnClickListener(v -> startConversation(container.getContext()));

    }

    @Override
    public boolean equals(Object obj) {
        // Equality and hash use only id, so sets and list lookups treat two copies of the same
        // friend as one.
        if (!(obj instanceof Friends))
            return false;

        return getId() == ((Friends) obj).getId();
    }

    @Override
    public int hashCode() {
        return getId();
    }

    public String getCoverPic() {
        return coverPic;
    }

    public String getEmail() {
        return email;
    }

    public String getFoto() {
        return foto;
    }

    /**
     * Null or empty gives "1". A numeric value goes through parseInt, so "007" becomes "7". A
     * value containing firebasestorage is returned unchanged. Anything else, such as "a.jpg", or a
     * number too large for int, such as "99999999999", is appended to the fixed server base.
     */
    public String getFotoRight() {

        if (!StringUtil.isNotEmpty(foto))
            return "1";

        try {
            return String.valueOf(Integer.parseInt(foto));
        } catch (NumberFormatException e) {

            if (foto.contains("firebasestorage"))
                return foto;

            return "http://203.0.113.10/app/" + foto;
        }

    }

    public String getFrase() {
        return frase;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNameToShow() {
        // The nickname wins when it is non-empty; otherwise the real name is used, which may be
        // null.
        return nickName == null || nickName.isEmpty() ? name : nickName;
    }

    public List<Mensagens> getNaoLidas() {
        return naoLidas;
    }

    public String getNickName() {
        return nickName;
    }

    /**
     * Both sides of a chat get the same key because the smaller id's uid goes first. If the
     * friend's id is 5 and your own id is 9, the key is friendUid_ownUid. On the other user's
     * side, 9 is not below 5, so the key has the same order. Equal ids take the else branch.
     */
    public String getParaId() {

        int idEu = App.session.getId();

        if (getId() < idEu) {
            return getUid() + "_" + App.session.getUid();
        } else {
            return App.session.getUid() + "_" + getUid();
        }

    }

    public int getStatus() {
        return status;
    }

    public String getUid() {
        return uid;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public boolean isDigitando() {
        return digitando;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public void setCoverPic(String coverPic) {
        this.coverPic = coverPic;
    }

    public void setDigitando(boolean digitando) {
        this.digitando = digitando;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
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

    public void setName(String name) {
        this.name = name;
    }

    public void setNaoLidas(List<Mensagens> naoLidas) {
        this.naoLidas = naoLidas;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void startConversation(Context context) {
        // Starts the screen class named by the session, passing this friend as a parcel under the
        // "friend" extra.
        context.startActivity(new Intent(context, UserSession.getInstance(context).getConversationScreen()).putExtra("friend", this));
    }

    /**
     * Marks the Pessoa as a friend. The display name, not the raw name, becomes nome, and the
     * cover picture becomes scene; status, uid and flags are not carried over.
     */
    public Pessoa toPessoa() {
        Pessoa pessoa = new Pessoa();
        pessoa.setAmigo(true);
        pessoa.setEmail(getEmail());
        pessoa.setFoto(getFoto());
        pessoa.setFrase(getFrase());
        pessoa.setScene(getCoverPic());
        pessoa.setId(getId());
        pessoa.setNome(getNameToShow());
        return pessoa;
    }

    @Override
    public String toString() {
        return getNameToShow();
    }

    public void updateOnDb(Context context) {
        // The row update runs on its own thread against a database named "amigos", while the
        // EventBus post below runs at once on the calling thread without waiting for it.
        new Thread(() -> {
            Banco banco = Room.databaseBuilder(context, Banco.class, "amigos").build();
            banco.friendsDao().update(this);
            banco.close();
        }).start();
        EventBus.getDefault().post(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order defines the parcel layout that Friends(Parcel) reads back.
        dest.writeInt(id);
        dest.writeString(nickName);
        dest.writeString(name);
        dest.writeString(email);
        dest.writeString(coverPic);
        dest.writeString(frase);
        dest.writeByte((byte) (digitando ? 1 : 0));
        dest.writeInt(status);
        dest.writeString(foto);
        dest.writeString(uid);
        dest.writeByte((byte) (blocked ? 1 : 0));
        dest.writeByte((byte) (favorite ? 1 : 0));
        if (naoLidas == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeList(naoLidas);
        }
    }
}
