package com.oblaza.ws2014googleelite3;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
