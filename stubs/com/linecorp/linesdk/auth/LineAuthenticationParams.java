/*
 * Stand-in for the LINE SDK 5.x (a sign-in service that is not here): what a login asks for.
 */
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.Scope;

import java.util.ArrayList;
import java.util.List;

public final class LineAuthenticationParams {
    final ArrayList<String> scopes = new ArrayList<>();

    public static final class Builder {
        private final LineAuthenticationParams params = new LineAuthenticationParams();

        public Builder scopes(List<Scope> scopes) {
            for (Scope scope : scopes) {
                params.scopes.add(scope.toString());
            }
            return this;
        }

        public LineAuthenticationParams build() {
            return params;
        }
    }
}
