/*
 * Empty marker event that LoginActivity posts on the default EventBus after a successful sign-in.
 */
package app.base.core.event;

public class MessageRefreshEvent {
}
