package at.solravik.payment;

public final class R {

  private R() {}
}
