/* Stand-in for the Facebook SDK's ProfileTracker (the app only declares a field of this type). */
package com.facebook;

/**
 * Empty here; the SDK's ProfileTracker declares onCurrentProfileChanged.
 */
public abstract class ProfileTracker {
}
