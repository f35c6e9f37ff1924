/*
 * Drives the Display tab's Write Parts.lst button with a BrickLink colour chosen, and checks which
 * library parts reach Parts.lst. BrickLink requests go to a local server that StandIn starts,
 * which Configuration names as a manual proxy. All tests share one library and one DisplayPanel,
 * built once. Before each test the work folders are emptied, Parts.lst is deleted and maxFileAge
 * goes back to 60, so cached BL_colors.txt and COLOR_PARTS files from one test cannot feed
 * another. The last tests call BrickLinkPart and BrickLinkInterface directly, the latter with its
 * HTTP fetch overridden to return a fixed page.
 */
package com.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.library.bricklink.BrickLinkColor;
import com.library.bricklink.BrickLinkInterface;
import com.library.bricklink.BrickLinkPart;
import com.library.main.Configuration;
import com.library.main.Enumerations.ProxyTypes;
import com.library.panels.DisplayPanel;

import java.io.File;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Display, a colour or "All Real", Write Parts.lst, through the stand-in for
 * BrickLink reached as the program's manual proxy.
 */
public class ColorPartsListTest {

    /**
     * Milliseconds in an hour, used to back-date cache files against maxFileAge, which is counted
     * in days.
     */
    private static final long HOUR = 3600 * 1000L;
    /**
     * Expected lines for BLACK and for All Real: the library parts found in the colour, in
     * description order, each file name padded to one shared column width.
     */
    private static final List<String> BLACK_PARTS = List.of(
            "3005.DAT   brick 1 x 1",
            "3004.DAT   brick 1 x 2",
            "3003.DAT   brick 2 x 2",
            "3001.DAT   brick 2 x 4",
            "3024.DAT   plate 1 x 1",
            "3023a.DAT  plate 1 x 2 without groove");

    private static File library;
    private static DisplayPanel panel;
    /**
     * The panel writes its progress into this label; tests read its text after each click.
     */
    private static final JLabel status = new JLabel();
    /**
     * Configuration is a singleton, so edits made here reach the panel and the connection code.
     */
    private final Configuration config = Configuration.getInstance();

    @BeforeClass
    public static void startStandIn() throws Exception {
        library = TestLibrary.create("colors");
        TestLibrary.use(library);
        Configuration config = Configuration.getInstance();
        // Manual proxy on the local server's free port, without credentials, so the panel's
        // BrickLink requests reach that server.
        config.proxyType = ProxyTypes.MANUAL_SETTINGS;
        config.proxyName = "localhost";
        config.proxyPort = StandIn.start();
        config.proxyAuthentication = false;
        panel = new DisplayPanel(status);
    }

    @Before
    public void emptyTheCache() throws Exception {
        // Emptying the caches makes each test fetch afresh, and deleting Parts.lst gives the
        // exists check for a missing colour its meaning.
        TestLibrary.emptyWorkFolders();
        new File(library, "Parts.lst").delete();
        // Reset because filesYoungerThanMaxFileAgeAreReadInsteadOfFetched lowers it to one day.
        config.maxFileAge = 60;
    }

    private List<String> writePartsList(String color) throws Exception {
        // With null text, find returns the panel's combo box, which holds the colour names.
        TestLibrary.find(panel, JComboBox.class, null).setSelectedItem(color);
        TestLibrary.click(panel, "Write Parts.lst");
        return TestLibrary.lines(new File(library, "Parts.lst"));
    }

    @Test
    public void aColourListsTheLibraryPartsThatBrickLinkHasInIt() throws Exception {
        assertEquals(BLACK_PARTS, writePartsList("BLACK"));
        assertEquals("Status: Done with Task", status.getText());
        // The fetched colour table is cached in the working folder as tab-separated lines.
        assertTrue(TestLibrary.lines(new File("BL_colors.txt")).contains(
                "11\tBlack\t05131D\tSolid\t9\t9500\t900\t1600\t1957\t2026"));
        // All three catalog pages of the colour are kept, before the filters.
        List<String> blackParts = TestLibrary.lines(new File("COLOR_PARTS/Black.txt"));
        // Nine rows, including the patterned 3001p01 and the duplo 4066, which BLACK_PARTS leaves
        // out.
        assertEquals(9, blackParts.size());
        assertTrue(blackParts.contains("3001p01\tbrick 2 x 4 with red stripe pattern\tbrick, decorated"));
        assertTrue(blackParts.contains("4066\tduplo brick 1 x 2 x 2\tduplo"));
        // Writing a colour list also stores 0 as PreviewColor under this user preferences node.
        assertEquals(0, Preferences.userRoot().node("HKEY_CURRENT_USER/Software/Lachmann/MLCad/Settings")
                .getInt("PreviewColor", -1));
    }

    @Test
    public void aColourThatBrickLinkLacksWritesNothing() throws Exception {
        // CHROME_GOLD is offered in the combo box, yet the colour table has no match, so the task
        // stops with a status message.
        TestLibrary.find(panel, JComboBox.class, null).setSelectedItem("CHROME_GOLD");
        TestLibrary.click(panel, "Write Parts.lst");
        assertEquals("Unable to Find Color", status.getText());
        assertFalse(new File(library, "Parts.lst").exists());
    }

    @Test
    public void filesYoungerThanMaxFileAgeAreReadInsteadOfFetched() throws Exception {
        File colors = new File("BL_colors.txt");
        File blue = new File("COLOR_PARTS/Blue.txt");
        // Seeds a four-line colour table holding only Blue.
        TestLibrary.write(new File("."), colors.getPath(), "Colors", "", "header",
                "7\tBlue\t0055BF\tSolid\t4\t1\t1\t1\t1949\t2026");
        // Exact, BrickLink ID with a letter more, LDraw ID with a letter more, an alias, a digit more.
        TestLibrary.write(new File("."), blue.getPath(), "3005\tbrick 1 x 1\tbrick", "3024b\tplate 1 x 1 b\tplate",
                "3023\tplate 1 x 2\tplate", "3020\tbrick 2 x 4 old\tbrick", "30010\tbrick 1 x 2 window\tbrick");
        // One hour old against a one-day limit, so both cached files are read instead of fetched.
        colors.setLastModified(System.currentTimeMillis() - HOUR);
        blue.setLastModified(System.currentTimeMillis() - HOUR);
        config.maxFileAge = 1;
        // 3005 matches exactly, 3024b matches 3024, 3023 matches 3023a, and the alias 3020 gives
        // 3001; 30010 matches nothing. 3023a.DAT has nine characters, so every name is padded to
        // eleven.
        assertEquals(List.of(
                "3005.DAT   brick 1 x 1",
                "3001.DAT   brick 2 x 4",
                "3024.DAT   plate 1 x 1",
                "3023a.DAT  plate 1 x 2 without groove"), writePartsList("BLUE"));

        // Forty-eight hours passes the one-day limit, so both files are fetched again. Without
        // 3023a.DAT the widest name has eight characters, so the padding drops to ten.
        colors.setLastModified(System.currentTimeMillis() - 48 * HOUR);
        blue.setLastModified(System.currentTimeMillis() - 48 * HOUR);
        assertEquals(List.of(
                "3005.DAT  brick 1 x 1",
                "3001.DAT  brick 2 x 4",
                "3024.DAT  plate 1 x 1"), writePartsList("BLUE"));
        // The refetched colour table and Blue list have replaced the seeded files.
        assertEquals(3, TestLibrary.lines(blue).size());
        assertEquals(10, TestLibrary.lines(colors).size());
    }

    @Test
    public void brickLinkPartsCompareByValueEvenWithoutADescription() {
        BrickLinkPart brick = new BrickLinkPart("3001", "brick 2 x 4", "brick");
        // Equal parts hash alike, so the set keeps one.
        assertEquals(1, new HashSet<>(List.of(brick, brick.copy())).size());
        BrickLinkPart part = new BrickLinkPart("3001", null, "brick");
        // With a null description, the copy still equals the original, and it differs from the
        // part that has a description.
        assertEquals(part, part.copy());
        assertFalse(part.equals(brick));
    }

    @Test
    public void aCatalogPageWithoutTheItemCountGivesItsNumberedParts() {
        // One row has a part number and one has an empty number; the page lacks the item-count
        // line.
        String row = "<TR><TD><A HREF='catalogItem.asp?P=%s&C=11'>%s</A>&nbsp;</TD><TD><B>%s</B><BR>"
                + "<A HREF='catalogList.asp?catType=P&catString=5'>Brick</A></TD></TR>\n";
        String page = "Page <B>1</B> of <B>1</B> <A HREF='summary'>Year Summary</A>\n"
                + String.format(row, "3001", "3001", "Brick 2 x 4") + String.format(row, "", "", "Brick without a number");
        // Overriding getHTTPData keeps the parser off the network.
        BrickLinkInterface bl = new BrickLinkInterface() {
            @Override
            protected String getHTTPData(URL webPage) {
                return page;
            }
        };
        // Only the numbered row becomes a part, with its description and category lower-cased.
        assertEquals(List.of(new BrickLinkPart("3001", "brick 2 x 4", "brick")), bl.getBLPartsofColor(
                BrickLinkColor.from_Line("11\tBlack\t05131D\tSolid\t9\t9500\t900\t1600\t1957\t2026")));
    }

    @Test
    public void allRealListsThePartsOfEveryBrickLinkColour() throws Exception {
        // All Real still yields the same six library parts, while each colour's full list is
        // cached under its own name.
        assertEquals(BLACK_PARTS, writePartsList("All Real"));
        for (String color : new String[] {"White", "Red", "Blue", "Light_Gray", "Black", "Trans-Clear",
            "Speckle_Black-Silver"}) {
            assertTrue(color, new File("COLOR_PARTS/" + color + ".txt").isFile());
        }
        // Red's cached list holds five parts.
        assertEquals(5, TestLibrary.lines(new File("COLOR_PARTS/Red.txt")).size());
    }
}
