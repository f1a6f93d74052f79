package com.sm3;

import java.io.File;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import android.app.Activity;

import com.sm3.eTm.Controller.ETmFileController;
import com.sm3.eTrade.ETmRegister;

import stubserver.StubServer;

/**
 * Starts the stand-in server once per test JVM where R.string.RequestURL points. Only tests mark a
 * phone as subscribed, by adding the number that the app sends to SUBSCRIBED.
 */
public final class TestServer {
    public static final Set<String> SUBSCRIBED = ConcurrentHashMap.newKeySet();
    private static StubServer server;

    private TestServer() {}

    public static synchronized void start() throws Exception {
        if (server != null) return;
        server = new StubServer(StubServer.DEFAULT_PORT, new File("stubs/server/data")) {
            @Override
            protected boolean isSubscribed(String phone) {
                return SUBSCRIBED.contains(phone);
            }
        };
        // Another test JVM on this machine may hold the port for a while: wait for it.
        for (int i = 0; ; i++) {
            try {
                server.start();
                return;
            } catch (java.net.BindException e) {
                if (i == 300) throw e;
                Thread.sleep(1000);
            }
        }
    }

    /** Stops the server, for tests of what the app does when it gets no answer. */
    public static synchronized void stop() {
        if (server == null) return;
        server.stop();
        server = null;
    }

    /**
     * Stores a registration as ETmRegister does when Register answers "1" (no SIM, no IMEI
     * reported) and marks the phone as subscribed. Screens read ETmRegister.efc, so it is set too.
     */
    public static void registerSubscribed(Activity activity, String phone) {
        ETmRegister.efc = new ETmFileController(activity);
        ETmRegister.efc.saveUserInfo(activity, new String[]{"mm", "", "", ""}, phone, "95");
        SUBSCRIBED.add(phone);
    }
}
