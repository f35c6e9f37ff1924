package com.library;

import com.library.ldraw.ColorLibrary;
import com.library.main.Configuration;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JLabel;

/**
 * A small LDraw library made in the tests' working folder, and helpers to reach the components of
 * the program's panels.
 */
public final class TestLibrary {

    /** The program's own folders, relative to the working folder. */
    private static final String[] WORK_FOLDERS = {"COLOR_PARTS", "UPDATE_FILES", "BACKUP_FILES/Unofficial/parts",
        "BACKUP_FILES/Undefined/parts"};

    private TestLibrary() {
    }

    /**
     * Makes name/ldraw/ anew, and empties the program's working folders.
     */
    public static File create(String name) throws IOException {
        File dir = new File(name, "ldraw").getAbsoluteFile();
        delete(dir.getParentFile());
        write(dir, "LDConfig.ldr",
                "0 LDraw.org Configuration File",
                "0 !COLOUR Black                  CODE   0   VALUE #05131D   EDGE #595959",
                "0 !COLOUR Blue                   CODE   1   VALUE #0055BF   EDGE #333333",
                "0 !COLOUR Trans_Clear            CODE  47   VALUE #FCFCFC   EDGE #C3C3C3   ALPHA 128",
                "0 !COLOUR Chrome_Gold            CODE 334   VALUE #BBA53D   EDGE #BBB23D   CHROME",
                "0 !COLOUR Glow_In_Dark_Opaque    CODE  21   VALUE #E0FFB0   EDGE #A4C2A4   ALPHA 250 LUMINANCE 15");
        part(dir, "parts/3001.dat", "Brick 2 x 4", "Part UPDATE 2004-01");
        part(dir, "parts/3001p01.dat", "Brick 2 x 4 with Pattern", "Part UPDATE 2005-01");
        part(dir, "parts/3003.DAT", "Brick 2 x 2", "Part UPDATE 2004-01");
        part(dir, "parts/3004.dat", "Brick 1 x 2", "Unofficial_Part");
        part(dir, "parts/3005.dat", "Brick 1 x 1", "Part");
        part(dir, "parts/3020.dat", "~Moved to 3001", "Part UPDATE 2008-01");
        part(dir, "parts/3022.dat", "Plate 2 x 2 (Needs Work)", "Part UPDATE 2004-01");
        part(dir, "parts/3023a.dat", "Plate 1 x 2 without Groove", "Part UPDATE 2009-01");
        part(dir, "parts/3024.dat", "Plate 1 x 1", "Part UPDATE 2010-02");
        part(dir, "parts/3065.dat", "~Brick 1 x 2 without Bottom Tube", "Part UPDATE 2004-01");
        part(dir, "parts/4000.dat", "Duplo Brick 2 x 2", "Part UPDATE 2009-01");
        part(dir, "parts/s/3001s01.dat", "~Brick 2 x 4 without Front Face", "Subpart UPDATE 2004-01");
        part(dir, "p/stud.dat", "Stud", "Primitive UPDATE 2004-01");
        part(dir, "p/stud2a.dat", "~Stud Open without Base Edges", "Primitive UPDATE 2004-01");
        part(dir, "p/48/4-4edge.dat", "Hi-Res Circle 1.0", "48_Primitive UPDATE 2004-01");
        emptyWorkFolders();
        return dir;
    }

    public static void emptyWorkFolders() throws IOException {
        for (String folder : WORK_FOLDERS) {
            delete(new File(folder));
            new File(folder).mkdirs();
        }
        new File("BL_colors.txt").delete();
    }

    /**
     * Points the program at the library, as Main does once the folder is known.
     */
    public static void use(File dir) {
        Configuration.getInstance().setLDrawDir(dir.getPath().replace('\\', '/') + "/");
        ColorLibrary.getInstance().readLDConfig();
    }

    /**
     * Writes an LDraw file: the description, its name (a backslash before a subfolder), an author
     * and the !LDRAW_ORG line.
     */
    public static void part(File dir, String path, String description, String release) throws IOException {
        String name = path.substring(path.indexOf('/') + 1).replace('/', '\\').toLowerCase();
        write(dir, path, "0 " + description, "0 Name: " + name, "0 Author: Test Author", "0 !LDRAW_ORG " + release,
                "", "4 16 0 0 0 1 0 0 1 0 1 0 0 1");
    }

    public static void write(File dir, String path, String... lines) throws IOException {
        Path file = dir.toPath().resolve(path);
        Files.createDirectories(file.getParent());
        Files.write(file, List.of(lines), StandardCharsets.UTF_8);
    }

    public static List<String> lines(File file) throws IOException {
        return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
    }

    public static void delete(File file) throws IOException {
        if (file.exists()) {
            try (Stream<Path> paths = Files.walk(file.toPath())) {
                paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
    }

    /**
     * The first component of the type below root whose text, for a button or a label, is text;
     * null text takes any.
     */
    public static <T extends Component> T find(Container root, Class<T> type, String text) {
        for (Component child : root.getComponents()) {
            if (type.isInstance(child) && (text == null
                    || child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())
                    || child instanceof JLabel && text.equals(((JLabel) child).getText()))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Clicks the button and waits until it is enabled again, once its work is done.
     */
    public static void click(Container root, String text) throws InterruptedException {
        AbstractButton button = find(root, AbstractButton.class, text);
        button.doClick();
        waitFor(text, button::isEnabled);
    }

    /**
     * The first showing window of the type, or component of the type in a showing window.
     */
    public static <T extends Component> T shown(Class<T> type) {
        for (Window window : Window.getWindows()) {
            T found = !window.isShowing() ? null : type.isInstance(window) ? type.cast(window) : find(window, type, null);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Once shown(type) finds one, hands it to answer on the event dispatch thread, while the
     * caller opens the modal window that holds it.
     */
    public static <T extends Component> void whenShown(Class<T> type, Consumer<T> answer) {
        new Thread(() -> {
            try {
                waitFor(type.getSimpleName(), () -> shown(type) != null);
                T found = shown(type);
                EventQueue.invokeLater(() -> answer.accept(found));
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        }).start();
    }

    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }
}
