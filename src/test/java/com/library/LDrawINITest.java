/*
 * Checks that LDrawINI reads an ini file written into a fresh folder, and its defaults when the
 * file is missing.
 */
package com.library;

import static org.junit.Assert.assertEquals;

import com.library.ldraw.LDrawINI;

import java.io.File;
import java.util.List;

import org.junit.Test;

/**
 * Reading an LDraw ini file.
 */
public class LDrawINITest {

    @Test
    public void readsTheBaseDirectoryAndThePartSearchFolders() throws Exception {
        File dir = new File("ini").getAbsoluteFile();
        TestLibrary.delete(dir);
        TestLibrary.write(dir, "ldraw.ini",
                "[LDraw]",
                "BaseDirectory=C:\\LDraw",
                "[Search]",
                "DefPart=<LDrawDir>\\PARTS",
                "DefPrim=<LDrawDir>\\P",
                "Other=<LDrawDir>\\MODELS");
        LDrawINI ini = new LDrawINI(new File(dir, "ldraw.ini"));
        // The base directory comes back lower-cased.
        assertEquals("c:\\ldraw", ini.ldrawDir);
        // Both search entries are lower-cased and kept in file order; the Other entry is left out.
        assertEquals(List.of("<ldrawdir>\\parts", "<ldrawdir>\\p"), ini.searchDirs);
    }

    @Test
    public void aMissingFileGivesTheDefaultSearchFolders() {
        // A missing file throws nothing; it gives an empty base directory and the Parts and P
        // folders.
        LDrawINI ini = new LDrawINI(new File("no-such.ini"));
        assertEquals("", ini.ldrawDir);
        assertEquals(List.of("Parts", "P"), ini.searchDirs);
    }
}
