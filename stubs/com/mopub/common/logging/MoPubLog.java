// Stand-in for the MoPub SDK (its ad servers are gone): log levels.
package com.mopub.common.logging;

public class MoPubLog {
    public enum LogLevel { DEBUG, INFO, NONE }
}
