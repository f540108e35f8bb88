package com.google.android.gms.common.api;

/**
 * Stand-in for an OAuth scope.
 */
public final class Scope {

    private final String uri;

    public Scope(String uri) {
        this.uri = uri;
    }

    public String getScopeUri() {
        return uri;
    }
}
