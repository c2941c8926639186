package handlers;

/** Held by MainActivity; nothing uses it beyond creating it. */
public final class SwipeHandler {
}
