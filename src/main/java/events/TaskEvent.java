package events;

/**
 * Carries nothing.
 */
public class TaskEvent {
}
