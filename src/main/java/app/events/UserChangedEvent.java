package app.events;

/**
 * Event: the logged-in user's profile (name, phrase, photo, status or scene) was saved, so screens
 * that show it refresh.
 */
public class UserChangedEvent {
}
