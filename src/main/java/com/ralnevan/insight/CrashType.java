package com.ralnevan.insight;

/**
 * Kinds of crash the SDK assembles.
 */
public enum CrashType {
    JAVA
}
