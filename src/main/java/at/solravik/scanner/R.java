package at.solravik.scanner;

/**
 * Wrapper class for application resource
 */
public final class R {
    private R() {
    }
}
