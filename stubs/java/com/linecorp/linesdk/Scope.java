// Stand-in for the LINE SDK's Scope: a named permission.
package com.linecorp.linesdk;

public class Scope {
    public static final Scope PROFILE = new Scope("profile");

    private final String code;

    public Scope(String code) {
        this.code = code;
    }

    public String getCode() { return code; }

    @Override
    public String toString() { return code; }
}
