package app.chat.ui;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.elnerel.emoji.TelaConversa;

/**
 * Listens on the user's own event node. Added and changed children are typing states, handed to
 * handleTypingSnapshot, which shows or hides the indicator and removes the node.
 */
public class UserChatListener implements ChildEventListener
{

    public final TelaConversa conversa;

    public UserChatListener(TelaConversa conversa)
    {
        this.conversa = conversa;
    }

    @Override
    public void onChildAdded(@NonNull DataSnapshot dataSnapshot , @Nullable String s)
    {
        conversa.handleTypingSnapshot(dataSnapshot);
    }

    @Override
    public void onChildChanged(@NonNull DataSnapshot dataSnapshot , @Nullable String s)
    {
        conversa.handleTypingSnapshot(dataSnapshot);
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
        databaseError.toException().printStackTrace();
    }
}
