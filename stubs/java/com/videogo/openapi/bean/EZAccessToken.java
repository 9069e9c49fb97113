// Stand-in for the camera cloud SDK's access token bean (com.videogo). The local stand-in of the
// cloud service issues it; an empty token means nobody is signed in.
package com.videogo.openapi.bean;

public class EZAccessToken {

    private final String accessToken;

    public EZAccessToken(String accessToken) {
        this.accessToken = accessToken == null ? "" : accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
