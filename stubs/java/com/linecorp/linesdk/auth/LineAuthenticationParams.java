// Stand-in for the LINE SDK's LineAuthenticationParams: the requested scopes.
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.Scope;

import java.util.ArrayList;
import java.util.List;

public class LineAuthenticationParams {
    private final List<Scope> scopes;

    private LineAuthenticationParams(List<Scope> scopes) {
        this.scopes = scopes;
    }

    public List<Scope> getScopes() { return scopes; }

    public static class Builder {
        private List<Scope> scopes = new ArrayList<Scope>();

        public Builder scopes(List<Scope> scopes) {
            this.scopes = scopes == null ? new ArrayList<Scope>() : new ArrayList<Scope>(scopes);
            return this;
        }

        public LineAuthenticationParams build() { return new LineAuthenticationParams(scopes); }
    }
}
