/*
 * Declares an empty final class with no members in the places package.
 */
package at.solravik.places;

public final class GooglePlacesPlugin$$ExternalSyntheticBackport0 {}
