/*
 * Forwards Firebase child events from one database node to the main screen. Each added or changed
 * child snapshot goes to principal.handleTypingSnapshot, and removals and moves do nothing. A
 * cancelled listener only prints the error's stack trace.
 */
package app.chat.main;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.elnerel.emoji.TelaPrincipal;

/**
 * Listens on the user's own event node for the main screen. Added and changed children are the
 * friends' typing states, handed to handleTypingSnapshot.
 */
public class FriendsChildListener implements ChildEventListener
{

    public final TelaPrincipal principal;

    public FriendsChildListener(TelaPrincipal principal)
    {
        this.principal = principal;
    }

    @Override
    public void onChildAdded(@NonNull DataSnapshot dataSnapshot , @Nullable String s)
    {
        principal.handleTypingSnapshot(dataSnapshot);
    }

    @Override
    public void onChildChanged(@NonNull DataSnapshot dataSnapshot , @Nullable String s)
    {
        // Changes take the same path as additions, so an update to an existing child is handled
        // exactly like a new one.
        principal.handleTypingSnapshot(dataSnapshot);
    }

    /**
     * Nothing is cleared here when a child node disappears.
     */
    @Override
    public void onChildRemoved(@NonNull DataSnapshot dataSnapshot)
    {
    }

    @Override
    public void onChildMoved(@NonNull DataSnapshot dataSnapshot , @Nullable String s)
    {
    }

    @Override
    public void onCancelled(@NonNull DatabaseError databaseError)
    {
        // Firebase sends no more events to a cancelled listener, and nothing here attaches it
        // again.
        databaseError.toException().printStackTrace();
    }
}
