package com.pelverix;

import server.BackendServer;

/** Starts the backend stand-in once on a free loopback port and points the app's base-URL setting at it. */
final class Backend {

    static void start() throws Exception {
        if (BackendServer.port() < 0) {
            BackendServer.start(0);
        }
        System.setProperty("pelverix.server", BackendServer.baseUrl());
    }
}
