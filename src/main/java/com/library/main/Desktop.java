/*
 * Builds the main window as a single shared frame with five tabs and a status bar at the bottom.
 * The MLCAD and Bricksmith tabs start disabled. The status label is handed to the display and
 * manage panels, and a background thread loads the part library so the window can appear before
 * the files are read. When loading finishes, that thread sets the label to idle.
 */
package com.library.main;

import com.library.ldraw.PartsLibrary;
import com.library.panels.CustomBorder;
import com.library.panels.DisplayPanel;
import com.library.panels.MLCADPanel;
import com.library.panels.ManagePanel;
import com.library.panels.SettingsPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

public class Desktop extends JFrame {
    
    private JTabbedPane modeTab;
    /**
     * Starts with the loading text because the reader thread is launched from the constructor.
     */
    private JLabel statusLabel = new JLabel("Status: Reading Part Files");
    
    private static Desktop instance = null;
    
    public static Desktop getInstance() {
        synchronized (Desktop.class) {
            if (instance == null) {
                instance = new Desktop();
            }
        }
        return instance;
    }
    
    private Desktop() {
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setTitle("Library Manager");
        setSize(new Dimension(500, 400));
        setLocation(600, 400);
        setLayout(new BorderLayout());
        
        JPanel displayPanel = new DisplayPanel(statusLabel);
        JPanel managePanel = new ManagePanel(statusLabel);
        JPanel mlCADPanel = new MLCADPanel();
        JPanel bricksmithPanel = createBricksmithPanel();
        JPanel settingsPanel = new SettingsPanel();
        
        modeTab = new JTabbedPane();
        // Tabs are inserted at fixed positions, and the setTitleAt and setEnabledAt calls below
        // rely on those indices.
        modeTab.add(displayPanel, 0);
        modeTab.add(managePanel, 1);
        modeTab.add(mlCADPanel, 2);
        modeTab.add(bricksmithPanel, 3);
        modeTab.add(settingsPanel, 4);
        
        modeTab.setTitleAt(0, "Display");
        modeTab.setTitleAt(1, "Manage");
        modeTab.setTitleAt(2, "MLCAD");
        modeTab.setTitleAt(3, "Bricksmith");
        modeTab.setTitleAt(4, "Settings");
        modeTab.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        modeTab.setEnabledAt(2, false);
        modeTab.setEnabledAt(3, false);
        
        JPanel statusPanel = createStatusPanel();
        
        add(modeTab, BorderLayout.CENTER);
        add(statusPanel, BorderLayout.SOUTH);
        
        ReadPartFiles readPartFiles = new ReadPartFiles();
        // If this is the first getInstance call, the thread also runs the parts-folder scan, so
        // both the scan and the read stay off the constructing thread.
        readPartFiles.start();
    }
    
    private class ReadPartFiles extends Thread {
    
        @Override
        public void run() {
            PartsLibrary.getInstance().readPartFiles();
            // The label is changed through invokeLater because Swing components must be updated on
            // the event dispatch thread.
            SwingUtilities.invokeLater(() -> statusLabel.setText("Status: Idle"));
        }
    }
    
    private JPanel createBricksmithPanel() {
        JPanel bricksmithPanel = new JPanel();
        bricksmithPanel.setBorder(new CustomBorder(5));
        return bricksmithPanel;
    }
    
    private JPanel createStatusPanel() {
        JPanel statusPanel = new JPanel();
        statusPanel.setBorder(new CustomBorder(5));
        statusPanel.add(statusLabel);
        return statusPanel;
    }
}
