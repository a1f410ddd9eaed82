/*
 * Relays Firebase child events for one conversation to its screen. Added and changed children both
 * go to handleChildSnapshot, while removals and moves are ignored.
 */
package app.chat.ui;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.elnerel.emoji.TelaConversa;

public class ChildMessageListener implements ChildEventListener
{

    public final TelaConversa conversa;

    public ChildMessageListener(TelaConversa conversa)
    {
        this.conversa = conversa;
    }

    @Override
    public void onChildAdded(@NonNull DataSnapshot dataSnapshot , @Nullable String s)
    {
        conversa.handleChildSnapshot(dataSnapshot);
    }

    @Override
    public void onChildChanged(@NonNull DataSnapshot dataSnapshot , @Nullable String s)
    {
        // Uses the same handler as onChildAdded, and the snapshot carries nothing saying whether
        // the message is new or edited.
        conversa.handleChildSnapshot(dataSnapshot);
    }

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
        // A cancelled listener, for example after a permission denial, only logs. The screen gets
        // no notice and no more events arrive.
        databaseError.toException().printStackTrace();
    }
}
