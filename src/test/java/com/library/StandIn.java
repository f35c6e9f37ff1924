package com.library;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the stand-in for the web sites (stubs/WebStandIn.java) the way the README does, on a free
 * port, and ends it when the tests' JVM ends.
 */
public final class StandIn {

    private StandIn() {
    }

    /**
     * Returns the port it listens on. credentials, if given, is "user:password".
     */
    public static int start(String... credentials) throws IOException, InterruptedException {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        List<String> command = new ArrayList<>(List.of(
                System.getProperty("java.home") + "/bin/java", "stubs/WebStandIn.java", String.valueOf(port)));
        command.addAll(List.of(credentials));
        Process process = new ProcessBuilder(command).directory(repository())
                .redirectErrorStream(true).redirectOutput(new File("stand-in-" + port + ".log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        final int listening = port;
        TestLibrary.waitFor("the stand-in on port " + port, () -> {
            try (Socket socket = new Socket("localhost", listening)) {
                return true;
            } catch (IOException ex) {
                return false;
            }
        });
        return port;
    }

    /** The repository's root, which Maven names basedir. */
    public static File repository() {
        return new File(System.getProperty("basedir", "../.."));
    }
}
