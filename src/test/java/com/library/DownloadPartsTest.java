/*
 * Clicks the Manage tab's download buttons, which fetch LDraw archives into UPDATE_FILES and
 * unpack them into the library, and also calls ManagePanel.extract directly. Setup points the
 * JVM's http and https proxy properties at a local server from StandIn, and trusts that server's
 * certificate through a PKCS12 trust store, so the panel's requests for ldraw.org land there. One
 * library and one panel serve every test, and nothing clears UPDATE_FILES or the library between
 * tests.
 */
package com.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.library.panels.ManagePanel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JButton;
import javax.swing.JLabel;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Manage, Download Official Parts and Download Unofficial Parts, through the
 * stand-in for ldraw.org reached with the JVM's https proxy and trust-store flags.
 */
public class DownloadPartsTest {

    private static File library;
    private static ManagePanel panel;
    private static final JLabel status = new JLabel();

    @BeforeClass
    public static void startStandIn() throws Exception {
        library = TestLibrary.create("download");
        TestLibrary.use(library);
        // One port serves both schemes.
        String port = String.valueOf(StandIn.start());
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "localhost");
        System.setProperty("https.proxyPort", port);
        // The trust store lets the TLS handshake accept the local server's certificate, and the
        // password must match the store.
        System.setProperty("javax.net.ssl.trustStore", new File(StandIn.repository(), "stubs/ldraw.p12").getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        panel = new ManagePanel(status);
    }

    /**
     * Writes a zip from alternating entry names and contents, encoded as UTF-8. An odd count
     * throws when it reaches the last name's missing content.
     */
    private static void zip(File zip, String... namesAndContents) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (int i = 0; i < namesAndContents.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndContents[i]));
                out.write(namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    @Test
    public void officialArchivesAreFetchedOnceAndUnpackedIntoTheLibrary() throws Exception {
        TestLibrary.find(panel, JButton.class, "Download Official Parts").doClick();
        // File.list gives no order, so the names are sorted before comparing.
        String[] archives = new File("UPDATE_FILES").list((dir, name) -> name.startsWith("lcad"));
        Arrays.sort(archives);
        assertArrayEquals(new String[] {"lcad0801.zip", "lcad1001.zip"}, archives);
        // 3010.dat carries the header of the 2008-01 archive.
        assertTrue(TestLibrary.lines(new File(library, "parts/3010.dat")).contains("0 !LDRAW_ORG Part UPDATE 2008-01"));
        assertTrue(new File(library, "p/4-4disc.dat").isFile());
        assertTrue(new File(library, "parts/3009.dat").isFile());

        // An archive already in UPDATE_FILES is not fetched again, but still unpacked.
        File kept = new File("UPDATE_FILES/lcad0801.zip");
        // Replaces the kept archive with one holding only 3011.dat, so a refetch would change its
        // bytes and an unpack shows up as 3011.dat.
        zip(kept, "ldraw/parts/3011.dat", "0 Brick 1 x 5\n");
        byte[] keptBytes = Files.readAllBytes(kept.toPath());
        // 3010.dat must then stay absent, because the replaced lcad0801.zip no longer carries it.
        new File(library, "parts/3010.dat").delete();
        TestLibrary.find(panel, JButton.class, "Download Official Parts").doClick();
        assertArrayEquals(keptBytes, Files.readAllBytes(kept.toPath()));
        assertTrue(new File(library, "parts/3011.dat").isFile());
        assertFalse(new File(library, "parts/3010.dat").exists());
    }

    @Test
    public void theUnofficialArchiveIsFetchedAndUnpackedIntoTheLibrary() throws Exception {
        TestLibrary.find(panel, JButton.class, "Download Unofficial Parts").doClick();
        assertTrue(new File("UPDATE_FILES/ldrawunf.zip").length() > 0);
        // The fourth line of the unpacked file carries the unofficial marker.
        assertEquals("0 !LDRAW_ORG Unofficial_Part", TestLibrary.lines(new File(library, "parts/3622.dat")).get(3));
    }

    @Test
    public void aFailedDownloadUnpacksNoOlderArchive() throws Exception {
        // An older archive already sits in UPDATE_FILES; the test checks that a failed fetch does
        // not unpack it.
        zip(new File("UPDATE_FILES/ldrawunf.zip"), "parts/3623.dat", "0 Plate 1 x 3\n");
        String port = System.getProperty("https.proxyPort");
        // The socket is closed at once, leaving its port with nothing listening, so the proxy
        // connection fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            TestLibrary.find(panel, JButton.class, "Download Unofficial Parts").doClick();
        } finally {
            // Restored so later tests reach the local server again.
            System.setProperty("https.proxyPort", port);
        }
        assertEquals("Unable to Download", status.getText());
        assertFalse(new File(library, "parts/3623.dat").exists());
    }

    @Test
    public void onlyDatEntriesInsideTheTargetFolderAreUnpacked() throws Exception {
        File zip = new File("UPDATE_FILES/crafted.zip");
        // One entry climbs out of the target with "..", one is not a .dat file, and one is a plain
        // part.
        zip(zip, "parts/../../outside.dat", "0 Outside\n", "parts/readme.txt", "text\n",
                "parts/inside.dat", "0 Inside\n");
        panel.extract(zip.getPath(), library.getPath() + "/");
        assertTrue(new File(library, "parts/inside.dat").isFile());
        assertFalse(new File(library.getParentFile(), "outside.dat").exists());
        assertFalse(new File(library, "parts/readme.txt").exists());
    }
}
