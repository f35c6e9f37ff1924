/*
 * Types into the Settings tab's fields and clicks its buttons, then checks the matching
 * Configuration fields and the proxy system properties that a new HTTPConnection sets from them.
 * Each field is found as the component placed just after its label. A new panel is made for each
 * test, but Configuration is a shared singleton, so values carry over between tests.
 */
package com.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.library.main.Configuration;
import com.library.main.Enumerations.ProxyTypes;
import com.library.main.HTTPConnection;
import com.library.panels.SettingsPanel;

import java.awt.Component;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.text.JTextComponent;

import org.junit.Test;

/**
 * Each edit on the Settings tab lands in Configuration and governs the next connection.
 */
public class SettingsTest {

    private final Configuration config = Configuration.getInstance();
    private final SettingsPanel panel = new SettingsPanel();

    /** The control beside a label: the panel adds each label, then its control. */
    private Component control(String label) {
        List<Component> components = Arrays.asList(panel.getComponents());
        // indexOf finds the label by identity, and the component after it is its control.
        return components.get(components.indexOf(TestLibrary.find(panel, JLabel.class, label)) + 1);
    }

    private void type(String label, String text) {
        ((JTextComponent) control(label)).setText(text);
    }

    @Test
    public void eachEditLandsInConfigurationAndGovernsTheNextConnection() {
        // Each edit reaches Configuration at once, with no apply step.
        type("Max File Age (days)", "30");
        type("LDraw Directory", "/library/ldraw/");
        type("Connection TimeOut (sec)", "2");
        TestLibrary.find(panel, JRadioButton.class, "Manual").doClick();
        JCheckBox authentication = (JCheckBox) control("Authentication Required");
        // doClick toggles, so the box is clicked only when it is off.
        if (!authentication.isSelected()) {
            authentication.doClick();
        }
        type("HTTP Proxy URL", "localhost");
        type("Proxy Port", "1");
        type("User ID", "bob");
        type("Proxy Password", "secret");
        // Assumes the box starts unticked; one click sets proxySavePassword.
        TestLibrary.find(panel, JCheckBox.class, "Save Password").doClick();

        assertEquals(30, config.maxFileAge);
        assertEquals("/library/ldraw/", config.ldrawDir);
        assertEquals(2, config.connectionTimeOut);
        assertEquals(ProxyTypes.MANUAL_SETTINGS, config.proxyType);
        assertEquals("localhost", config.proxyName);
        assertEquals(1, config.proxyPort);
        assertEquals("bob", config.proxyUserID);
        assertArrayEquals("secret".toCharArray(), config.proxyPassword);
        assertTrue(config.proxySavePassword);

        // The constructor alone copies the proxy settings into the system properties.
        new HTTPConnection();
        assertEquals("localhost", System.getProperty("http.proxyHost"));
        assertEquals("1", System.getProperty("http.proxyPort"));
        assertEquals("bob", System.getProperty("http.proxyUser"));
    }

    @Test
    public void numbersThatDoNotParseKeepTheLastValue() {
        type("Proxy Port", "3128");
        // 31x fails to parse, so the port stays 3128.
        type("Proxy Port", "31x");
        assertEquals(3128, config.proxyPort);
    }

    @Test
    public void theProxyChoiceEnablesItsFields() {
        JCheckBox authentication = (JCheckBox) control("Authentication Required");
        TestLibrary.find(panel, JRadioButton.class, "Manual").doClick();
        assertTrue(control("HTTP Proxy URL").isEnabled());
        assertTrue(control("User ID").isEnabled());
        // Unticking authentication disables the credential fields.
        authentication.doClick();
        assertFalse(config.proxyAuthentication);
        assertFalse(control("User ID").isEnabled());
        // Choosing None deselects Manual and disables the proxy fields.
        TestLibrary.find(panel, JRadioButton.class, "None").doClick();
        assertEquals(ProxyTypes.NO_PROXY, config.proxyType);
        assertFalse(TestLibrary.find(panel, JRadioButton.class, "Manual").isSelected());
        assertFalse(control("HTTP Proxy URL").isEnabled());
    }
}
