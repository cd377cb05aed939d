package at.solravik.places;

public final class R {
  private R() {}
}
