package app.events;

/**
 * Event: the friends list changed (a friend was added, removed or edited), so screens that show
 * it reload it. Posted sticky when the list was fetched from the server.
 */
public class FriendsChangedEvent {
}
