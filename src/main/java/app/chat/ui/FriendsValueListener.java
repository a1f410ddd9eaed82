/*
 * Performs a one-shot Firebase read of friends for the main screen. Each child snapshot is passed
 * with the Friends entity to handleFriendSnapshot, and after the first delivery the listener
 * detaches itself. Cancellation only logs.
 */
package app.chat.ui;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.elnerel.emoji.Entidades.Friends;
import com.elnerel.emoji.TelaPrincipal;

public class FriendsValueListener implements ValueEventListener
{

    public final Friends friends;
    /**
     * Must be the reference this listener was added to, or the removal in onDataChange has no
     * effect and later updates keep arriving.
     */
    public final DatabaseReference reference;

    public final TelaPrincipal principal;

    public FriendsValueListener(TelaPrincipal principal , Friends friends , DatabaseReference reference)
    {
        this.principal = principal;
        this.friends = friends;
        this.reference = reference;
    }

    @Override
    public void onCancelled(@NonNull DatabaseError error)
    {
        error.toException().printStackTrace();
    }

    @Override
    public void onDataChange(@NonNull DataSnapshot dataSnapshot)
    {
        for (var friendSnapshot : dataSnapshot.getChildren())
            TelaPrincipal.handleFriendSnapshot(principal , friends , friendSnapshot);

        // Only the first snapshot is handled, then the listener is detached
        reference.removeEventListener(this);
    }
}
