package com.crashlytics.android;

/**
 * Stand-in for the Crashlytics kit of the crash-reporting service (not served here): a plain kit
 * handed to Fabric.with, which does nothing with it.
 */
public class Crashlytics {
}
