/*
 * Checks HTTPConnection against a local proxy from StandIn that demands fixed credentials. With
 * authentication on and no user ID, building a connection opens a UserNamePasswordPanel dialog. A
 * whenShown callback answers it, and the answer is stored in Configuration. With authentication
 * off, a 407 reply makes requests carry the stored credentials. The class is skipped without a
 * display.
 */
package com.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import com.library.main.Configuration;
import com.library.main.Enumerations.ProxyTypes;
import com.library.main.HTTPConnection;
import com.library.panels.UserNamePasswordPanel;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A manual proxy that needs authentication, here the stand-in started with bob:secret.
 * The credentials dialog needs a display.
 */
public class ProxyCredentialsTest {

    private static int port;
    private final Configuration config = Configuration.getInstance();
    private final List<String> titles = new ArrayList<>();

    @BeforeClass
    public static void startStandIn() throws Exception {
        // Headless runs skip the whole class, setup included.
        assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        TestLibrary.use(TestLibrary.create("proxy"));
        port = StandIn.start("bob:secret");
    }

    @Before
    public void useTheManualProxy() {
        // Set before each test because other test classes change the shared Configuration.
        config.proxyType = ProxyTypes.MANUAL_SETTINGS;
        config.proxyName = "localhost";
        config.proxyPort = port;
    }

    /** Answers the credentials dialog once it shows, with OK. */
    private void answerDialog(String user, String password) {
        // Registered before the connection is built, because the dialog opens during the
        // HTTPConnection constructor.
        TestLibrary.whenShown(UserNamePasswordPanel.class, dialog -> {
            titles.add(dialog.getTitle());
            // The user name field comes first; the password field is a JTextField too.
            TestLibrary.find(dialog, JTextField.class, null).setText(user);
            TestLibrary.find(dialog, JPasswordField.class, null).setText(password);
            TestLibrary.find(dialog, JButton.class, "OK").doClick();
        });
    }

    @Test
    public void withNoUserIdTheDialogAsksAndTheRequestsCarryTheAnswer() {
        config.proxyAuthentication = true;
        config.proxyUserID = "";
        answerDialog("bob", "secret");
        HTTPConnection connection = new HTTPConnection();
        // Exactly one dialog opened, so the answer was asked for once.
        assertEquals(List.of("Proxy Server Requires Authentication"), titles);
        assertEquals("bob", config.proxyUserID);
        assertArrayEquals("secret".toCharArray(), config.proxyPassword);
        assertTrue(connection.testConnection());
    }

    @Test
    public void a407MakesTheRequestsCarryTheStoredCredentials() {
        config.proxyAuthentication = false;
        config.proxyUserID = "bob";
        config.proxyPassword = "secret".toCharArray();
        assertTrue(new HTTPConnection().testConnection());

        // A wrong stored password makes the test connection fail.
        config.proxyPassword = "wrong".toCharArray();
        assertFalse(new HTTPConnection().testConnection());
    }
}
