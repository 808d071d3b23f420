/*
 * Plain stand-in for the Tapjoy ad network's client: the one instance answers the user id it
 * holds for this install.
 */
package com.tapjoy;

import java.util.UUID;

public class TapjoyConnect {
    private static final TapjoyConnect instance = new TapjoyConnect();

    private final String userID = UUID.randomUUID().toString();

    public static TapjoyConnect getTapjoyConnectInstance() {
        return instance;
    }

    public String getUserID() {
        return userID;
    }
}
