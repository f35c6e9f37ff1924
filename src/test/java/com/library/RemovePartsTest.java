/*
 * Clicks the Manage tab's remove buttons and checks that unofficial or undefined part files move
 * from the library into BACKUP_FILES, under their own subfolder, and drop out of what PartsLibrary
 * reads. Each test also checks that a part of another kind stays on disk. Both tests share one
 * library and panel.
 */
package com.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.library.ldraw.PartsLibrary;
import com.library.panels.ManagePanel;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JLabel;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Manage, Remove Unofficial Parts and Remove Undefined Parts.
 */
public class RemovePartsTest {

    private static File library;
    private static ManagePanel panel;
    private static JLabel status = new JLabel();

    @BeforeClass
    public static void createLibrary() throws Exception {
        library = TestLibrary.create("remove");
        TestLibrary.use(library);
        panel = new ManagePanel(status);
    }

    private static boolean listed(String partID) {
        // Rereads the part files on each call, so the answer follows what is on disk.
        return PartsLibrary.getInstance().readPartFiles().stream().anyMatch(p -> p.partID.equals(partID));
    }

    @Test
    public void unofficialPartsMoveToTheirBackupFolder() {
        assertTrue(listed("3004"));
        TestLibrary.find(panel, JButton.class, "Remove Unofficial Parts").doClick();
        assertTrue(new File("BACKUP_FILES/Unofficial/parts/3004.dat").isFile());
        assertFalse(new File(library, "parts/3004.dat").exists());
        assertFalse(listed("3004"));
        // 3005 is undefined, not unofficial, so this removal leaves it.
        assertTrue(new File(library, "parts/3005.dat").exists());
        assertEquals("Status: Done with Task", status.getText());
    }

    @Test
    public void undefinedPartsMoveToTheirBackupFolder() {
        assertTrue(listed("3005"));
        TestLibrary.find(panel, JButton.class, "Remove Undefined Parts").doClick();
        assertTrue(new File("BACKUP_FILES/Undefined/parts/3005.dat").isFile());
        assertFalse(new File(library, "parts/3005.dat").exists());
        assertFalse(listed("3005"));
        // 3003.DAT, with an upper-case extension, and 3001 are not undefined, so they stay.
        assertTrue(new File(library, "parts/3003.DAT").exists());
        assertTrue(new File(library, "parts/3001.dat").exists());
    }
}
