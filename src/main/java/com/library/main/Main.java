/*
 * Starts the desktop application: main configures log4j from config/logger.xml, then on the Swing
 * event thread sets the system look and feel and builds Main. The constructor needs an LDraw
 * folder, first trying a fixed default and otherwise asking the user with a directory chooser,
 * then loads the LDraw colour table, the parts library and shows the desktop window, in that
 * order.
 */
package com.library.main;

import com.library.ldraw.ColorLibrary;
import com.library.ldraw.PartsLibrary;

import java.awt.EventQueue;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

public class Main {

    private static final Logger log = Logger.getLogger(Main.class);

    private JFileChooser fileChooser;

    public Main() {

        final Configuration config = Configuration.getInstance();
        // The chooser appears only if this default folder does not exist.
        config.setLDrawDir("C:/LDraw/");
        // The chooser appears only when the default path is not an existing directory.
        if (!new File(config.ldrawDir).isDirectory()) {
            File ldrawDir = selectDestinationDirectory();
            if (ldrawDir == null) {
                log.info("User did not find ldraw dir");
                // Cancelling the chooser returns before any library loads or window appears, so
                // the application shows no window.
                return;
            } else {
                // Backslashes become forward slashes and a trailing slash is added, so
                // C:\Bricks\LDraw becomes C:/Bricks/LDraw/.
                config.setLDrawDir(ldrawDir.getAbsolutePath().replace("\\", "/") + "/");
                log.info("User chosen ldraw dir " + config.ldrawDir);
            }
        }

        //initialize the ldraw color list
        ColorLibrary.getInstance().readLDConfig();

        //Initialize the parts library
        PartsLibrary.getInstance();
        Desktop desktop = Desktop.getInstance();
        desktop.setVisible(true);
    }

    private File selectDestinationDirectory() {
        File destFile = null;
        // The chooser is built once and reused if this method runs again.
        if (fileChooser == null) {
            fileChooser = new JFileChooser();
            fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        }
        fileChooser.setDialogTitle("Locate LDraw Directory");

        fileChooser.setMultiSelectionEnabled(false);
        fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);

        int status = fileChooser.showOpenDialog(null);

        if (status == JFileChooser.APPROVE_OPTION) {
            destFile = fileChooser.getSelectedFile();
        }
        return destFile;
    }

    public static void main(String[] args) {

        String log4jConfigFile = "config/logger.xml";

        Configuration.getInstance();
        // The config file is rechecked every 500 ms.
        DOMConfigurator.configureAndWatch(log4jConfigFile, 500);
        log.info("Library_Manager started");
		//Schedule a job for the event dispatch thread:
        //creating and showing this application's GUI.

        EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                //Set the look and feel.
                try {
                    // Runs before Main is constructed, so the chooser and desktop window are
                    // created with the system look and feel.
                    UIManager.setLookAndFeel(UIManager
                            .getSystemLookAndFeelClassName());
                } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException ex) {
                    log.info("Can not enable system look and feel " + ex);
                }

                new Main();
            }
        });
    }

}
