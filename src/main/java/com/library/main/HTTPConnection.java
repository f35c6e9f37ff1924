/*
 * Sets JVM-wide proxy properties from the shared Configuration and provides plain GET requests
 * through them. The constructor picks system, manual or no proxy settings, then probes
 * connectivity with testConnection. getHTTPData first checks the status with a separate request; a
 * 407 reply turns on authenticationRequired, so that request and every later one from this
 * instance carries a Basic Proxy-Authorization header. getHTTPData returns page text or null, and
 * getBinaryFile copies a response to a file and reports success as a boolean.
 */
package com.library.main;

import com.library.panels.UserNamePasswordPanel;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Base64;

import org.apache.log4j.Logger;

public class HTTPConnection {

    private final Logger log = Logger.getLogger(this.getClass().getName());
    protected final Configuration config = Configuration.getInstance();
    /**
     * Starts false and is set true by manual settings that ask for authentication or by a 407
     * probe reply; nothing here sets it back to false.
     */
    protected boolean authenticationRequired = false;

    public HTTPConnection() {

        // These are JVM-wide system properties, so they govern every URL connection in the
        // process, not only those made by this class.
        if (config.proxyType == Enumerations.ProxyTypes.SYSTEM_SETTINGS) {
            log.info("using system proxy settings");
            System.setProperty("java.net.useSystemProxies", "true");

        } else if (config.proxyType == Enumerations.ProxyTypes.MANUAL_SETTINGS) {
            log.info("using manual proxy settings");

            //configuring the VM system settings.
            System.setProperty("java.net.useSystemProxies", "false");
            System.setProperty("http.proxyHost", config.proxyName);
            System.setProperty("http.proxyPort", String.valueOf(config.proxyPort));

            //Check if authentication is needed.
            if (config.proxyAuthentication) {
                authenticationRequired = true;
                System.setProperty("http.proxyUser", config.proxyUserID);
                System.setProperty("http.proxyPassword", String.valueOf(config.proxyPassword));
            }

            System.setProperty("http.proxySet", "true");
        } else {
            log.info("using no proxy settings");
            //configuring the VM system settings.
            System.setProperty("java.net.useSystemProxies", "false");
        }

        // The constructor makes a live request, so building an instance waits up to the configured
        // timeout when the network is unreachable; the boolean result is not kept.
        testConnection();
    }

    /**
     * Returns true only when the fetched page contains the expected site name. A non-200 reply or
     * an IO error gives false.
     */
    public final boolean testConnection() {

        try{
            URL mainPage = new URL("http://www.bricklink.com");
            String content = getHTTPData(mainPage);
            if (content != null) {
                // Reachability alone is not enough: a 200 reply whose body lacks this text still
                // gives false.
                if (content.indexOf("BrickLink.com") != -1) {
                    log.info("Connected!");
                    return true;
                }
            }
        }catch(MalformedURLException ex){
            log.error(ex);
        }

        log.error("ERROR Could Not Connect to the Internet!!! ");
        return false;
    }

    private int getResponseCode(URL webPage) {
        try {
            HttpURLConnection conn = (HttpURLConnection) webPage.openConnection();
            // connectionTimeOut is in seconds and converted to milliseconds, so a value of 10
            // allows 10000 ms each for connecting and for reading.
            conn.setConnectTimeout(1000 * config.connectionTimeOut);
            conn.setReadTimeout(1000 * config.connectionTimeOut);
            conn.setRequestMethod("GET");

            /**
             * If the proxy requires authentication, set the
             * Proxy-Authorization header with Basic credentials.
             */
            if (authenticationRequired) {
                //check if the user/pass is specified.
                //if not,prompt the user for the password.
                if (config.proxyUserID.isEmpty()) {

                    UserNamePasswordPanel userNamePasswordPanel = new UserNamePasswordPanel();
                    userNamePasswordPanel.show();
                }
                // Credentials are joined as "user:password" and Base64-encoded; for user "u" and
                // password "p" the header becomes "Basic dTpw".
                String encoded = Base64.getEncoder().encodeToString((config.proxyUserID + ":" + String.valueOf(config.proxyPassword)).getBytes());
                conn.setRequestProperty("Proxy-Authorization", "Basic " + encoded);
            }
            // Returns the HTTP status, or -1 when opening or reading the connection throws an
            // IOException.
            return conn.getResponseCode();
        } catch (IOException ex) {
            log.error(ex);
        }
        return -1;
    }

    protected String getHTTPData(URL webPage) {
        StringBuilder sb = new StringBuilder();

        //checking the response code from the header.
        if (getResponseCode(webPage) == HttpURLConnection.HTTP_PROXY_AUTH) {
            authenticationRequired = true;
            getResponseCode(webPage);
        }

        try {
            HttpURLConnection conn = (HttpURLConnection) webPage.openConnection();
            conn.setConnectTimeout(1000 * config.connectionTimeOut);
            conn.setReadTimeout(1000 * config.connectionTimeOut);
            conn.setRequestMethod("GET");

            /**
             * If the proxy requires authentication, set the
             * Proxy-Authorization header with Basic credentials.
             */
            if (authenticationRequired) {
                String encoded = Base64.getEncoder().encodeToString((config.proxyUserID + ":" + String.valueOf(config.proxyPassword)).getBytes());
                conn.setRequestProperty("Proxy-Authorization", "Basic " + encoded);
            }

            // Any status other than 200 yields null, as an IO error does, so callers can tell a
            // failed fetch from an empty page.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                log.error(conn.getResponseMessage());
                return null;
            } else {
                // InputStreamReader without a charset decodes with the platform default, and
                // characters are appended one at a time until read returns -1.
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                int tmp = reader.read();
                while (tmp != -1) {
                    sb.append((char) tmp);
                    tmp = reader.read();
                }

                conn.disconnect();
                return sb.toString();
            }
        } catch (IOException ex) {
            log.error(ex);
        }
        return null;
    }

    public boolean getBinaryFile(URL webPage, String destinationPath) {

        try {
            // No status check is made here; for HTTP URLs an error status makes getInputStream
            // throw, which returns false.
            URLConnection conn = webPage.openConnection();
            conn.setConnectTimeout(1000 * config.connectionTimeOut);
            conn.setReadTimeout(1000 * config.connectionTimeOut);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestProperty("content-type", "binary/data");

            if (authenticationRequired) {
                String encoded = Base64.getEncoder()
                        .encodeToString((config.proxyUserID + ":"
                                + String.valueOf(config.proxyPassword))
                        .getBytes());
                conn.setRequestProperty("Proxy-Authorization", "Basic " + encoded);
            }

            // The destination file is created or truncated before any bytes arrive, so a read
            // failure partway through leaves a partial file and returns false.
            try (InputStream in = conn.getInputStream();
                    FileOutputStream out = new FileOutputStream(destinationPath);) {
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }

            return true;
        } catch (IOException ex) {
            log.error(ex);
        }
        return false;
    }
}
