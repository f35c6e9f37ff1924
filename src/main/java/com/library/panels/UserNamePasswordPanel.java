/*
 * Shows a modal dialog, owned by the Desktop window, that asks for a proxy user name and password,
 * with a banner image from the class path above the form. The constructor sizes and centres the
 * dialog, builds the controls in init, and only then attaches the button listeners. OK copies the
 * entered values into the shared Configuration, turning proxy authentication on, and hides the
 * dialog; Cancel only hides it. Because the dialog is modal, showing it blocks the caller until a
 * button hides it.
 */
package com.library.panels;

import com.library.main.Configuration;
import com.library.main.Desktop;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

public class UserNamePasswordPanel extends JDialog
{
    private final Logger log = Logger.getLogger(this.getClass().getName());
    private ImagePanel imagePanel;
    private JTextField usernameField;
    private JPasswordField passwordField;
    private JCheckBox rememberPassword;
    private JButton okButton;
    private JButton cancelButton;
    /**
     * Draws the image at its natural size from the top left corner; the preferred size set in init
     * decides how much of it shows.
     */
    private class ImagePanel extends JPanel
    {
        private BufferedImage image;

        private ImagePanel()
        {
            // try-with-resources closes the stream after reading; a read failure is logged and
            // leaves image null.
            try (InputStream in = UserNamePasswordPanel.class.getResourceAsStream("/com/library/images/AuthenticationImage.JPG"))
            {
                image = ImageIO.read(in);
            }
            catch (IOException ex)
            {
                log.error(ex);
            }
        }

        @Override
        public void paintComponent(Graphics g)
        {
            g.drawImage(image, 0, 0, null);
        }
    }

    public UserNamePasswordPanel()
    {
        // The final true makes the dialog modal.
        super(Desktop.getInstance(), "Proxy Server Requires Authentication", true);

        setSize(330, 290);
        setResizable(false);

        Toolkit kit = getToolkit();
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice[] gs = ge.getScreenDevices();
        // Insets such as task bars are taken from the first screen device only.
        Insets in = kit.getScreenInsets(gs[0].getDefaultConfiguration());
        Dimension d = kit.getScreenSize();
        int max_width = d.width - in.left - in.right;
        int max_height = d.height - in.top - in.bottom;
        // On a 1920 by 1080 screen with a 40 pixel bottom inset, max_height is 1040, so the 330 by
        // 290 dialog goes to ((1920-330)/2, (1040-290)/2) = (795, 375); integer division drops any
        // half pixel.
        setLocation((max_width - this.getWidth()) / 2, (max_height - this.getHeight()) / 2);

        // Initialize the components
        init();

        // Listeners are added after init because the buttons are null until init creates them.
        okButton.addActionListener(new ActionListener()
        {
            @Override public void actionPerformed(ActionEvent event)
            {
                Configuration config = Configuration.getInstance();
                // Entering credentials turns authentication on in config whatever its earlier
                // value; the password is kept as the char array from getPassword.
                config.proxyAuthentication = true;
                config.proxyUserID = usernameField.getText();
                config.proxyPassword = passwordField.getPassword();
                config.proxySavePassword = rememberPassword.isSelected();
                setVisible(false);
            }
        });

        cancelButton.addActionListener(new ActionListener()
        {
            @Override public void actionPerformed(ActionEvent event)
            {
                // Cancel leaves config untouched.
                setVisible(false);
            }
        });
    }

    private void init()
    {
        imagePanel = new ImagePanel();
        imagePanel.setPreferredSize(new Dimension(330, 75));

        JLabel proxyLabel = new JLabel("  Connecting to ");

        JLabel usernameLabel = new JLabel("UserName:              ");
        usernameField = new JTextField();
        usernameField.setPreferredSize(new Dimension(200, 20));
        JPanel usernamePanel = new JPanel();
        usernamePanel.add(usernameLabel);
        usernamePanel.add(usernameField);

        JLabel passwordLabel = new JLabel("Password:               ");
        passwordField = new JPasswordField();
        passwordField.setPreferredSize(new Dimension(200, 20));
        JPanel passwordPanel = new JPanel();
        passwordPanel.add(passwordLabel);
        passwordPanel.add(passwordField);

        rememberPassword = new JCheckBox("Remember my password");
        JPanel checkBoxPanel = new JPanel();
        checkBoxPanel.add(rememberPassword);

        JPanel propertiesPanel = new JPanel();
        propertiesPanel.setLayout(new GridLayout(5,1));
        propertiesPanel.add(proxyLabel);
        propertiesPanel.add(usernamePanel);
        propertiesPanel.add(passwordPanel);
        propertiesPanel.add(checkBoxPanel);

        okButton = new JButton("OK");
        cancelButton = new JButton("Cancel");
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);

        this.setLayout(new BorderLayout());
        this.add(imagePanel, BorderLayout.NORTH);
        this.add(propertiesPanel, BorderLayout.CENTER);
        this.add(buttonPanel, BorderLayout.SOUTH);
    }
}
