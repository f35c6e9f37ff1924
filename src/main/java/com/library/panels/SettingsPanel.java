/*
 * Builds an editable settings form whose controls take their starting values from the shared
 * Configuration singleton and write every change straight back to it as the user types or clicks,
 * logging each change. Text fields use document listeners, so config fields update on each
 * keystroke, and numeric fields take effect only when the whole text parses as an int. Three
 * proxy-type radio buttons and an authentication check box decide which proxy controls are
 * enabled. Listeners are attached before the starting selections are applied. This works because
 * programmatic setSelected calls fire no ActionEvent, so the initial setup does not write anything
 * back to config.
 */
package com.library.panels;

import com.library.main.Configuration;
import com.library.main.Enumerations;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.log4j.Logger;

/**
 * Holds no state of its own beyond the logger and the config reference; every control is a local
 * in init, kept reachable only through the listeners that capture it.
 */
public class SettingsPanel extends JPanel
{
    /**
     * Logger named after the runtime class, so a subclass would log under its own name.
     */
    private final Logger log = Logger.getLogger(this.getClass().getName());
    /**
     * The same Configuration instance the rest of the program reads, so an edit made here is
     * visible to other code at once; this panel has no separate apply or save step.
     */
    private final Configuration config = Configuration.getInstance();

    public SettingsPanel()
    {
        init();
    }

    private void init()
    {
        JLabel    maxFileAgeLabel       = new JLabel("Max File Age (days)");
        // Text fields are seeded from config before their document listeners are attached further
        // down, so setting the starting text writes nothing back.
        final JTextField maxFileAge     = new JTextField(String.valueOf(config.maxFileAge));
        JLabel    ldrawDirLabel         = new JLabel("LDraw Directory");
        final JTextField ldrawDir       = new JTextField(config.ldrawDir);

        JLabel    connectionTimeOutLabel = new JLabel("Connection TimeOut (sec)");
        final JTextField connectionTimeOut = new JTextField(String.valueOf(config.connectionTimeOut));

        final JLabel    proxyNameLabel      = new JLabel("HTTP Proxy URL");
        final JTextField proxyName = new JTextField(config.proxyName);

        final JLabel    proxyPortLabel      = new JLabel("Proxy Port");
        final JTextField proxyPort = new JTextField(String.valueOf(config.proxyPort));

        final JLabel    authenticationLabel = new JLabel("Authentication Required");
        final JCheckBox proxyAuthentication = new JCheckBox();

        final JLabel    proxyUserIDLabel    = new JLabel("User ID");
        final JTextField proxyUserID        = new JTextField(config.proxyUserID);

        final JLabel    proxyPasswordLabel  = new JLabel("Proxy Password");
        // The stored password is a char array; it is turned into a String only to seed the field.
        final JPasswordField proxyPassword  = new JPasswordField(new String(config.proxyPassword));

        // The empty label fills the left cell so the Save Password box sits under the password
        // field in the two-column grid.
        final JLabel    blankLabel          = new JLabel("");
        final JCheckBox proxySavePassword   = new JCheckBox("Save Password");

        // Radio buttons for the various types of proxy settings.
        final JRadioButton proxyNone = new JRadioButton("None");
        // These buttons are not in a ButtonGroup; mutual exclusion comes from each one's action
        // listener clearing the other two.
        final JRadioButton proxySystem = new JRadioButton("System");
        final JRadioButton proxyManual = new JRadioButton("Manual");

        // Label for the proxy server options.
        JLabel    optionLabel = new JLabel("Proxy Settings");

        // Panel for the proxy server options
        JPanel optionPanel = new JPanel();
            // Packed into one panel so all three options take a single grid cell beside their
            // label.
            optionPanel.add(proxyNone);
            optionPanel.add(proxySystem);
            optionPanel.add(proxyManual);

        // Twelve rows by two columns. GridLayout fills cells left to right and then top to bottom,
        // so the add order below is what pairs each label with the control to its right, and
        // reordering the add calls breaks those pairs.
        setLayout(new GridLayout(12, 2));
        setBorder(new CustomBorder(5));
        add(maxFileAgeLabel);
        add(maxFileAge);
        add(ldrawDirLabel);
        add(ldrawDir);
        add(connectionTimeOutLabel);
        add(connectionTimeOut);
        add(optionLabel);
        add(optionPanel);
        add(proxyNameLabel);
        add(proxyName);
        add(proxyPortLabel);
        add(proxyPort);
        add(authenticationLabel);
        add(proxyAuthentication);
        add(proxyUserIDLabel);
        add(proxyUserID);
        add(proxyPasswordLabel);
        add(proxyPassword);
        add(blankLabel);
        add(proxySavePassword);

        // Every edit re-parses the whole text, and a failed parse is ignored so config keeps its
        // last valid value. Typing 3 then 0 stores 3 and then 30. Deleting the 0 stores 3, and
        // deleting the 3 leaves 3 in config, because an empty string does not parse.
        maxFileAge.getDocument().addDocumentListener(new DocumentListener()
        {
            // changedUpdate reports attribute changes, while insertUpdate and removeUpdate cover
            // typing; all three run the same update, so any kind of document change refreshes
            // config.
            @Override public void changedUpdate(DocumentEvent e)
            {
                try
                {
                    config.maxFileAge = Integer.parseInt(maxFileAge.getText());
                    log.info("User changed maxFileAge " + config.maxFileAge);
                }
                catch (Exception ex)
                {}
            }

            @Override public void removeUpdate(DocumentEvent e)
            {
                try
                {
                    config.maxFileAge = Integer.parseInt(maxFileAge.getText());
                    log.info("User changed maxFileAge " + config.maxFileAge);
                }
                catch (Exception ex)
                {}
            }

            @Override public void insertUpdate(DocumentEvent e)
            {
                try
                {
                    config.maxFileAge = Integer.parseInt(maxFileAge.getText());
                    log.info("User changed maxFileAge " + config.maxFileAge);
                }
                catch (Exception ex)
                {}
            }
        });

        // String fields copy the text as it stands, including an empty string, with no parsing or
        // checks.
        ldrawDir.getDocument().addDocumentListener(new DocumentListener()
        {
            @Override public void changedUpdate(DocumentEvent e)
            {
                config.ldrawDir = ldrawDir.getText();
                log.info("User changed ldrawDir " + config.ldrawDir);
            }

            @Override public void removeUpdate(DocumentEvent e)
            {
                config.ldrawDir = ldrawDir.getText();
                log.info("User changed ldrawDir " + config.ldrawDir);
            }

            @Override public void insertUpdate(DocumentEvent e)
            {
                config.ldrawDir = ldrawDir.getText();
                log.info("User changed ldrawDir " + config.ldrawDir);
            }
        });

        // Same parse-and-ignore scheme as maxFileAge; negative numbers such as -5 also parse and
        // are stored.
        connectionTimeOut.getDocument().addDocumentListener(new DocumentListener()
        {
            @Override public void changedUpdate(DocumentEvent e)
            {
                try
                {
                    config.connectionTimeOut = Integer.parseInt(connectionTimeOut.getText());
                    log.info("User changed connectionTimeOut " + config.connectionTimeOut);
                }
                catch (Exception ex)
                {}
            }

            @Override public void removeUpdate(DocumentEvent e)
            {
                try
                {
                    config.connectionTimeOut = Integer.parseInt(connectionTimeOut.getText());
                    log.info("User changed connectionTimeOut " + config.connectionTimeOut);
                }
                catch (Exception ex)
                {}
            }

            @Override public void insertUpdate(DocumentEvent e)
            {
                try
                {
                    config.connectionTimeOut = Integer.parseInt(connectionTimeOut.getText());
                    log.info("User changed connectionTimeOut " + config.connectionTimeOut);
                }
                catch (Exception ex)
                {}
            }
        });

        // The host text is stored unchanged; the user can edit it only while Manual is chosen,
        // because the other modes disable this field.
        proxyName.getDocument().addDocumentListener(new DocumentListener()
        {
            @Override public void changedUpdate(DocumentEvent e)
            {
                config.proxyName = proxyName.getText();
                log.info("User changed proxyName " + config.proxyName);
            }

            @Override public void removeUpdate(DocumentEvent e)
            {
                config.proxyName = proxyName.getText();
                log.info("User changed proxyName " + config.proxyName);
            }

            @Override public void insertUpdate(DocumentEvent e)
            {
                config.proxyName = proxyName.getText();
                log.info("User changed proxyName " + config.proxyName);
            }
        });

        // Same parse rule as the other numeric fields: any int the full text parses to is stored
        // as the port.
        proxyPort.getDocument().addDocumentListener(new DocumentListener()
        {
            @Override public void changedUpdate(DocumentEvent e)
            {
                try
                {
                    config.proxyPort = Integer.parseInt(proxyPort.getText());
                    log.info("User changed proxyPort " + config.proxyPort);
                }
                catch (Exception ex)
                {}
            }

            @Override public void removeUpdate(DocumentEvent e)
            {
                try
                {
                    config.proxyPort = Integer.parseInt(proxyPort.getText());
                    log.info("User changed proxyPort " + config.proxyPort);
                }
                catch (Exception ex)
                {}
            }

            @Override public void insertUpdate(DocumentEvent e)
            {
                try
                {
                    config.proxyPort = Integer.parseInt(proxyPort.getText());
                    log.info("User changed proxyPort " + config.proxyPort);
                }
                catch (Exception ex)
                {}
            }
        });

        proxyUserID.getDocument().addDocumentListener(new DocumentListener()
        {
            @Override public void changedUpdate(DocumentEvent e)
            {
                config.proxyUserID = proxyUserID.getText();
                log.info("User changed proxyUserID " + config.proxyUserID);
            }

            @Override public void removeUpdate(DocumentEvent e)
            {
                config.proxyUserID = proxyUserID.getText();
                log.info("User changed proxyUserID " + config.proxyUserID);
            }

            @Override public void insertUpdate(DocumentEvent e)
            {
                config.proxyUserID = proxyUserID.getText();
                log.info("User changed proxyUserID " + config.proxyUserID);
            }
        });

        // Each change stores a fresh char array from getPassword, and the log line leaves the
        // value out.
        proxyPassword.getDocument().addDocumentListener(new DocumentListener()
        {
            @Override public void changedUpdate(DocumentEvent e)
            {
                config.proxyPassword = proxyPassword.getPassword();
                log.info("User changed proxyPassword");
            }

            @Override public void removeUpdate(DocumentEvent e)
            {
                config.proxyPassword = proxyPassword.getPassword();
                log.info("User changed proxyPassword");
            }

            @Override public void insertUpdate(DocumentEvent e)
            {
                config.proxyPassword = proxyPassword.getPassword();
                log.info("User changed proxyPassword");
            }
        });


        // Records the choice and enables or disables the user ID, password and Save Password
        // controls together, so they always share one enabled state after a click.
        proxyAuthentication.addActionListener(new ActionListener()
        {
            @Override public void actionPerformed(ActionEvent e)
            {
                if (proxyAuthentication.isSelected())
                {
                    config.proxyAuthentication = true;
                    proxyUserIDLabel.setEnabled(true);
                    proxyUserID.setEnabled(true);
                    proxyPasswordLabel.setEnabled(true);
                    proxyPassword.setEnabled(true);
                    proxySavePassword.setEnabled(true);
                }
                else
                {
                    config.proxyAuthentication = false;
                    proxyUserIDLabel.setEnabled(false);
                    proxyUserID.setEnabled(false);
                    proxyPasswordLabel.setEnabled(false);
                    proxyPassword.setEnabled(false);
                    proxySavePassword.setEnabled(false);
                }
                log.info("User changed proxyAuthentication " + config.proxyAuthentication);
            }
        });

        // Clears the other two buttons by hand, stores the type, and then disables every
        // proxy-detail control, including the authentication box, so none of them can be edited in
        // this mode.
        proxyNone.addActionListener(new ActionListener()
        {
            @Override public void actionPerformed(ActionEvent e)
            {
                proxyManual.setSelected(false);
                proxySystem.setSelected(false);
                config.proxyType = Enumerations.ProxyTypes.NO_PROXY;
                proxyNameLabel.setEnabled(false);
                proxyName.setEnabled(false);
                proxyPortLabel.setEnabled(false);
                proxyPort.setEnabled(false);
                proxyAuthentication.setEnabled(false);
                proxyUserIDLabel.setEnabled(false);
                proxyUserID.setEnabled(false);
                proxyPasswordLabel.setEnabled(false);
                proxyPassword.setEnabled(false);
                proxySavePassword.setEnabled(false);
                authenticationLabel.setEnabled(false);
                log.info("User changed proxyType " + config.proxyType);
            }
        });

        // Disables exactly the same controls as None; only the stored proxyType differs.
        proxySystem.addActionListener(new ActionListener()
        {
            @Override public void actionPerformed(ActionEvent e)
            {
                proxyManual.setSelected(false);
                proxyNone.setSelected(false);
                config.proxyType = Enumerations.ProxyTypes.SYSTEM_SETTINGS;
                proxyNameLabel.setEnabled(false);
                proxyName.setEnabled(false);
                proxyPortLabel.setEnabled(false);
                proxyPort.setEnabled(false);
                proxyAuthentication.setEnabled(false);
                proxyUserIDLabel.setEnabled(false);
                proxyUserID.setEnabled(false);
                proxyPasswordLabel.setEnabled(false);
                proxyPassword.setEnabled(false);
                proxySavePassword.setEnabled(false);
                authenticationLabel.setEnabled(false);
                log.info("User changed proxyType " + config.proxyType);
            }
        });

        // Enables host, port and the authentication box. The credential controls follow
        // config.proxyAuthentication, which keeps whatever was last chosen even while the check
        // box was disabled.
        proxyManual.addActionListener(new ActionListener()
        {
            @Override public void actionPerformed(ActionEvent e)
            {
                proxyNone.setSelected(false);
                proxySystem.setSelected(false);
                config.proxyType = Enumerations.ProxyTypes.MANUAL_SETTINGS;
                proxyNameLabel.setEnabled(true);
                proxyName.setEnabled(true);
                proxyPortLabel.setEnabled(true);
                proxyPort.setEnabled(true);
                proxyAuthentication.setEnabled(true);
                authenticationLabel.setEnabled(true);
                // Reads the flag from config rather than from the check box.
                if(config.proxyAuthentication)
                {
                    proxyUserIDLabel.setEnabled(true);
                    proxyUserID.setEnabled(true);
                    proxyPasswordLabel.setEnabled(true);
                    proxyPassword.setEnabled(true);
                    proxySavePassword.setEnabled(true);
                }
                else
                {
                    proxyUserIDLabel.setEnabled(false);
                    proxyUserID.setEnabled(false);
                    proxyPasswordLabel.setEnabled(false);
                    proxyPassword.setEnabled(false);
                    proxySavePassword.setEnabled(false);
                }
                log.info("User changed proxyType " + config.proxyType);
            }
        });

        // Stores the flag only; this panel does not itself write or clear the password anywhere.
        proxySavePassword.addActionListener(new ActionListener()
        {
            @Override public void actionPerformed(ActionEvent e)
            {
                config.proxySavePassword = proxySavePassword.isSelected();
                log.info("User changed proxySavePassword " + config.proxySavePassword);
            }
        });

        // Enable or disable the correct proxy settings depending on the type and
        // whether or not authentication is required.
        proxyAuthentication.setSelected(config.proxyAuthentication);
        // Syncs the check boxes from config. Because setSelected fires no ActionEvent, the
        // listeners above do not run here, so the enabled states are set by the branch below
        // instead.
        proxySavePassword.setSelected(config.proxySavePassword);

        // These starting enabled states repeat the radio button listeners' logic, so a change to
        // one must be mirrored in the other.
        if(config.proxyType == Enumerations.ProxyTypes.MANUAL_SETTINGS)
        {
            proxyManual.setSelected(true);
            proxyNameLabel.setEnabled(true);
            proxyName.setEnabled(true);
            proxyPortLabel.setEnabled(true);
            proxyPort.setEnabled(true);
            proxyAuthentication.setEnabled(true);
            authenticationLabel.setEnabled(true);
            // Credentials start enabled only when Manual is active and authentication was already
            // on.
            if (config.proxyAuthentication)
            {
                proxyUserIDLabel.setEnabled(true);
                proxyUserID.setEnabled(true);
                proxyPasswordLabel.setEnabled(true);
                proxyPassword.setEnabled(true);
                proxySavePassword.setEnabled(true);
            }
            else
            {
                proxyUserIDLabel.setEnabled(false);
                proxyUserID.setEnabled(false);
                proxyPasswordLabel.setEnabled(false);
                proxyPassword.setEnabled(false);
                proxySavePassword.setEnabled(false);
            }
        }
        else if(config.proxyType == Enumerations.ProxyTypes.SYSTEM_SETTINGS)
        {
            proxySystem.setSelected(true);
            proxyNameLabel.setEnabled(false);
            proxyName.setEnabled(false);
            proxyPortLabel.setEnabled(false);
            proxyPort.setEnabled(false);
            proxyAuthentication.setEnabled(false);
            proxyUserIDLabel.setEnabled(false);
            proxyUserID.setEnabled(false);
            proxyPasswordLabel.setEnabled(false);
            proxyPassword.setEnabled(false);
            proxySavePassword.setEnabled(false);
            authenticationLabel.setEnabled(false);
        }
        else
        {
            // The user has no proxy configured.
            proxyNone.setSelected(true);
            // Any proxyType other than MANUAL_SETTINGS or SYSTEM_SETTINGS lands here and shows
            // None.
            proxyNameLabel.setEnabled(false);
            proxyName.setEnabled(false);
            proxyPortLabel.setEnabled(false);
            proxyPort.setEnabled(false);
            proxyAuthentication.setEnabled(false);
            proxyUserIDLabel.setEnabled(false);
            proxyUserID.setEnabled(false);
            proxyPasswordLabel.setEnabled(false);
            proxyPassword.setEnabled(false);
            proxySavePassword.setEnabled(false);
            authenticationLabel.setEnabled(false);
        }
    }
}
