/*
 * Drives Write Parts.lst on the Display tab with the default Virtual choice, which lists the
 * library's own part files, and reads PartsLibrary and ColorLibrary directly to check header and
 * colour parsing. One library and one DisplayPanel serve every test. The include flags live in the
 * Configuration singleton, so check boxes ticked in one test stay ticked for tests that run later.
 */
package com.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.library.ldraw.ColorLibrary;
import com.library.ldraw.LDrawColor;
import com.library.ldraw.PartData;
import com.library.ldraw.PartsLibrary;
import com.library.main.Configuration;
import com.library.main.Enumerations.MaterialTypes;
import com.library.main.Enumerations.ReleaseTypes;
import com.library.panels.DisplayPanel;

import java.awt.EventQueue;
import java.io.File;
import java.util.HashSet;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Display, "Virtual", Write Parts.lst.
 */
public class PartsListTest {

    private static File library;
    private static DisplayPanel panel;
    private static final JLabel status = new JLabel();

    @BeforeClass
    public static void createLibrary() throws Exception {
        library = TestLibrary.create("virtual");
        TestLibrary.use(library);
        panel = new DisplayPanel(status);
    }

    private List<String> writePartsList() throws Exception {
        // Guards that the combo still shows Virtual; no test here changes it.
        assertEquals("Virtual", TestLibrary.find(panel, JComboBox.class, null).getSelectedItem());
        TestLibrary.click(panel, "Write Parts.lst");
        return TestLibrary.lines(new File(library, "Parts.lst"));
    }

    @Test
    public void writesTheRegularPartsSortedByDescription() throws Exception {
        Configuration config = Configuration.getInstance();
        // Clears every include flag, since theCheckBoxesAddTheirPartsOnceEachTime may have turned
        // them on first.
        config.includeTilde = config.includeNeedsWork = config.includeDuplo = config.includePatternedDuplicates = false;
        config.includePrimitives = config.includeSubParts = config.includeHiResPrimitives = false;
        assertEquals(List.of(
                "3005.DAT   brick 1 x 1",
                "3004.DAT   brick 1 x 2",
                "3003.DAT   brick 2 x 2",
                "3001.DAT   brick 2 x 4",
                "3024.DAT   plate 1 x 1",
                "3023a.DAT  plate 1 x 2 without groove"), writePartsList());
    }

    @Test
    public void theListIsWrittenOffTheEventThread() throws Exception {
        JButton write = TestLibrary.find(panel, JButton.class, "Write Parts.lst");
        String[] shown = new String[1];
        // The click runs on the event thread, and the status read straight after it is still Idle,
        // which shows that the write runs on another thread.
        EventQueue.invokeAndWait(() -> {
            status.setText("Status: Idle");
            write.doClick();
            shown[0] = status.getText();
        });
        assertEquals("Status: Idle", shown[0]);
        // The button is disabled while the write runs, so its re-enabling marks the end.
        TestLibrary.waitFor("the write", write::isEnabled);
        assertEquals("Status: Done with Task", status.getText());
    }

    @Test
    public void theCheckBoxesAddTheirPartsOnceEachTime() throws Exception {
        for (String box : new String[] {"Tilde", "Needs Work", "Duplo", "Patterned Duplicates", "Primitives",
            "Sub Parts", "HiRes Primitives"}) {
            JCheckBox check = TestLibrary.find(panel, JCheckBox.class, box);
            // doClick toggles, so only unticked boxes are clicked; clicking a ticked one would
            // turn it off.
            if (!check.isSelected()) {
                check.doClick();
            }
        }
        // Part files come first in description order, with ~ sorting after letters, then the
        // primitive, the sub part and the hi-res primitive with their folder prefixes. The longest
        // name, 48\4-4edge.DAT, has fourteen characters, so names are padded to sixteen.
        List<String> expected = List.of(
                "3005.DAT        brick 1 x 1",
                "3004.DAT        brick 1 x 2",
                "3003.DAT        brick 2 x 2",
                "3001.DAT        brick 2 x 4",
                "3001p01.DAT     brick 2 x 4 with pattern",
                "4000.DAT        duplo brick 2 x 2",
                "3024.DAT        plate 1 x 1",
                "3023a.DAT       plate 1 x 2 without groove",
                "3022.DAT        plate 2 x 2 (needs work)",
                "3065.DAT        ~brick 1 x 2 without bottom tube",
                "stud.DAT        stud",
                "s\\3001s01.DAT   ~brick 2 x 4 without front face",
                "48\\4-4edge.DAT  hi-res circle 1.0");
        assertEquals(expected, writePartsList());
        // A second write gives the same list, so no entries pile up between runs.
        assertEquals(expected, writePartsList());
    }

    @Test
    public void partHeadersGiveReleaseAndAliasesAndColoursTheirMaterial() {
        List<PartData> parts = PartsLibrary.getInstance().readPartFiles();
        PartData brick = find(parts, "3001");
        assertEquals(ReleaseTypes.UPDATE_0401, brick.release);
        // 3020 is an alias of 3001 and is not listed as a part of its own.
        assertEquals(List.of("3020"), brick.aliases);
        assertTrue(parts.stream().noneMatch(p -> p.partID.equals("3020")));
        assertEquals(ReleaseTypes.UNOFFICIAL, find(parts, "3004").release);
        assertEquals(ReleaseTypes.UNDEFINED, find(parts, "3005").release);
        assertEquals("brick 2 x 2", find(parts, "3003").description);

        ColorLibrary colors = ColorLibrary.getInstance();
        assertEquals(MaterialTypes.PLASTIC, colors.getColor((short) 0).materialType);
        assertEquals(MaterialTypes.TRANSPARENT, colors.getColor((short) 47).materialType);
        assertEquals(MaterialTypes.CHROME, colors.getColor((short) 334).materialType);
        LDrawColor glow = colors.getColor((short) 21);
        assertEquals(MaterialTypes.LUMINANT, glow.materialType);
        assertEquals(15, glow.luminance);
        // Colour 0's red channel holds 0x05 less 128, which is -123.
        assertEquals(0x05 - 128, colors.getColor((short) 0).fillColor.red);
    }

    @Test
    public void equalPartsAndColoursHashAlike() {
        PartData brick = find(PartsLibrary.getInstance().readPartFiles(), "3001");
        // A copy equals its original and hashes alike, so the set keeps one.
        assertEquals(1, new HashSet<>(List.of(brick, brick.copy())).size());
        LDrawColor black = ColorLibrary.getInstance().getColor((short) 0);
        assertEquals(1, new HashSet<>(List.of(black, black.copy())).size());
    }

    private static PartData find(List<PartData> parts, String partID) {
        return parts.stream().filter(p -> p.partID.equals(partID)).findFirst().get();
    }
}
