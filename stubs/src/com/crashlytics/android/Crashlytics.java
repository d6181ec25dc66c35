package com.crashlytics.android;

/**
 * Stand-in for Fabric Crashlytics, which is not served: the crash reporter that the app hands to
 * Fabric.with. It reports nothing.
 */
public class Crashlytics {
}
