/*
 * Starts the program as a user would, with no library in the working folder, so Main asks for the
 * LDraw folder through a JFileChooser answered by a whenShown callback. The first start is
 * cancelled and opens no Desktop window. The second chooses the test library and then checks the
 * window's title, tabs and colour list, and that part files were loaded. Skipped without a
 * display.
 */
package com.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import com.library.ldraw.PartsLibrary;
import com.library.main.Configuration;
import com.library.main.Desktop;
import com.library.main.Main;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;

import org.junit.Test;

/**
 * The start, with no C:/LDraw/ in the working folder. Needs a display.
 */
public class StartTest {

    private final List<String> titles = new ArrayList<>();

    /** Answers the chooser once it shows: with folder, or Cancel if null. */
    private void answerChooser(File folder) {
        // Registered before the program starts, so the chooser is answered as soon as it shows.
        TestLibrary.whenShown(JFileChooser.class, chooser -> {
            titles.add(chooser.getDialogTitle());
            if (folder == null) {
                chooser.cancelSelection();
            } else {
                chooser.setSelectedFile(folder);
                chooser.approveSelection();
            }
        });
    }

    private static Optional<Frame> desktop() {
        // Finds the program's main window among all frames.
        return Arrays.stream(Frame.getFrames()).filter(f -> f instanceof Desktop).findFirst();
    }

    @Test
    public void theChosenLibraryOpensTheWindowAndCancelOpensNone() throws Exception {
        assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        File library = TestLibrary.create("start");

        answerChooser(null);
        // Runs the constructor on the event thread and waits, so the cancel path has finished
        // before the check.
        EventQueue.invokeAndWait(Main::new);
        assertFalse(desktop().isPresent());

        answerChooser(library);
        // main returns before the window shows, so the test waits for it.
        Main.main(new String[0]);
        TestLibrary.waitFor("the window", () -> desktop().map(Frame::isShowing).orElse(false));
        Desktop window = (Desktop) desktop().get();
        assertEquals("Library Manager", window.getTitle());
        // One chooser title for each of the two starts.
        assertEquals(List.of("Locate LDraw Directory", "Locate LDraw Directory"), titles);
        // The chosen folder is stored with a trailing slash.
        assertEquals(library.getPath() + "/", Configuration.getInstance().ldrawDir);

        JTabbedPane tabs = TestLibrary.find(window, JTabbedPane.class, null);
        assertEquals(5, tabs.getTabCount());
        assertEquals("Display", tabs.getTitleAt(0));
        assertEquals("Settings", tabs.getTitleAt(4));
        // The third and fourth tabs start disabled.
        assertFalse(tabs.isEnabledAt(2) || tabs.isEnabledAt(3));
        JComboBox<?> colors = TestLibrary.find(window, JComboBox.class, null);
        List<Object> items = Arrays.asList(itemsOf(colors));
        assertTrue(items.containsAll(List.of("Virtual", "BLACK", "BLUE", "TRANS_CLEAR", "CHROME_GOLD", "All Real")));

        // Idle status marks the end of loading, after which the part list must be filled.
        TestLibrary.waitFor("Status: Idle", () -> TestLibrary.find(window, JLabel.class, "Status: Idle") != null);
        assertFalse(PartsLibrary.getInstance().partFiles.isEmpty());
    }

    /**
     * JComboBox has no accessor for all its items at once, so they are copied one by one.
     */
    private static Object[] itemsOf(JComboBox<?> box) {
        Object[] items = new Object[box.getItemCount()];
        for (int i = 0; i < items.length; i++) {
            items[i] = box.getItemAt(i);
        }
        return items;
    }
}
