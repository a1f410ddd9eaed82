/*
 * Firebase child listener for the TelaConversaMSN messages. Added and changed children both go to
 * handleSnapshot, so an edited message takes the same path as a new one. Removals and moves are
 * ignored, and a cancelled listen only prints the error's stack trace.
 */
package app.chat.ui;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.elnerel.emoji.TelaConversaMSN;

public class MessagesChildListener implements ChildEventListener {

    public final TelaConversaMSN msn;

    public MessagesChildListener(TelaConversaMSN msn) {
        this.msn = msn;
    }

    @Override
    public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
        // Snapshots without data are skipped, so handleSnapshot only sees existing children.
        if (!snapshot.exists())
            return;
        msn.handleSnapshot(snapshot);
    }

    @Override
    public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
        if (!snapshot.exists())
            return;
        msn.handleSnapshot(snapshot);
    }

    @Override
    public void onChildRemoved(@NonNull DataSnapshot snapshot) {

    }

    @Override
    public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

    }

    @Override
    public void onCancelled(@NonNull DatabaseError error) {
        error.toException().printStackTrace();
    }

}
