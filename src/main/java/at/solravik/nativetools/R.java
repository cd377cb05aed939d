package at.solravik.nativetools;

public final class R {
  private R() {}
}
