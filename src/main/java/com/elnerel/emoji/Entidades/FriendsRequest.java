/*
 * Friends subtype that carries a friend request id and, unlike Friends, uses that id for equality,
 * hashing and parceling. writeToParcel writes only idRequest, and the Parcel constructor reads
 * back only that one int.
 */
package com.elnerel.emoji.Entidades;

import android.os.Parcel;
import android.os.Parcelable;

public class FriendsRequest extends Friends implements Parcelable {


    public int idRequest;

    public FriendsRequest(){
        super();
    }

    public FriendsRequest(Parcel in){
        super();
        idRequest = in.readInt();
    }

    /**
     * Its own CREATOR makes unparceling return a FriendsRequest rather than a Friends.
     */
    public static final Creator<FriendsRequest> CREATOR = new Creator<FriendsRequest>(){
        public FriendsRequest createFromParcel(Parcel p){
            return new FriendsRequest(p);
        }
        public FriendsRequest[] newArray(int size){
            return new FriendsRequest[size];
        }
    };

    public int describeContents(){
        return 0;
    }

    /**
     * Two requests are equal when their request ids match, regardless of their friend ids.
     */
    public boolean equals(Object o){
        if (!(o instanceof FriendsRequest))
            return false;
        return ((FriendsRequest)o).getIdRequest() == getIdRequest();
    }

    public int hashCode(){
        return getIdRequest();
    }

    public int getIdRequest() {
        return idRequest;
    }

    public void setIdRequest(int idRequest) {
        this.idRequest = idRequest;
    }

    public void writeToParcel(Parcel dest, int flags){
        dest.writeInt(idRequest);
    }
}
