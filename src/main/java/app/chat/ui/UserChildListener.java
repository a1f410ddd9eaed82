/*
 * Relays Firebase child events to the MSN conversation screen. Added and changed snapshots that
 * exist are passed, along with the screen, to the static TelaConversaMSN.handleTypingFor. Removals
 * and moves are ignored, and a cancellation only prints the database error.
 */
package app.chat.ui;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.elnerel.emoji.TelaConversaMSN;

/**
 * Listens on the user's own event node for the MSN screen. Added and changed children are typing
 * states, handed to handleTypingFor.
 */
public class UserChildListener implements ChildEventListener {

    public final TelaConversaMSN msn;

    public UserChildListener(TelaConversaMSN msn) {
        this.msn = msn;
    }

    @Override
    public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
        // A snapshot without data is dropped before the handler, so handleTypingFor only ever
        // receives children that exist.
        if (!snapshot.exists())
            return;
        TelaConversaMSN.handleTypingFor(msn, snapshot);
    }

    @Override
    public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
        if (!snapshot.exists())
            return;
        TelaConversaMSN.handleTypingFor(msn, snapshot);
    }

    @Override
    public void onChildRemoved(@NonNull DataSnapshot snapshot) {

    }

    @Override
    public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

    }

    @Override
    public void onCancelled(@NonNull DatabaseError error) {
        // After cancellation Firebase delivers nothing more to this listener, and nothing here
        // registers it again.
        error.toException().printStackTrace();
    }

}
