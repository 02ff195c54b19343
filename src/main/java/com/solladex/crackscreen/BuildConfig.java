package com.solladex.crackscreen;

/**
 * Stores a boolean flag for indicating whether the app is built upon a debug build.
 */
public final class BuildConfig {

	public static final boolean DEBUG = false;
}
