/*
 * Loads the color catalog and the part lists of each color from the catalog site, caches both on
 * disk and in memory, and filters part lists by description keywords. updateColorFile refreshes
 * BL_colors.txt, which readColorFile then parses into colors. getBLPartsofColor takes one of those
 * colors and fills the parts map either from a fresh per-color file or by fetching result pages
 * one at a time through getHTMLPartsofColor and parseHTML. The remaining public methods take such
 * a list and return new filtered lists, using the inherited config flags to pick which otherwise
 * skipped parts to keep.
 */
package com.library.bricklink;

import com.library.main.HTTPConnection;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.apache.log4j.Logger;

public class BrickLinkInterface extends HTTPConnection {

    private final Logger log = Logger.getLogger(getClass().getName());

    /**
     * Filled by readColorFile, which only appends, so reading the file twice lists each color
     * twice.
     */
    public ArrayList<BrickLinkColor> colors;
    /**
     * Parts per color number: readPartList replaces an entry with a file's list, parseHTML appends
     * to an entry, and getBLPartsofColor returns the stored list itself when the key is present.
     */
    public Map<Integer, ArrayList<BrickLinkPart>> parts;

    public BrickLinkInterface() {
        colors = new ArrayList<BrickLinkColor>();
        parts = new HashMap<Integer, ArrayList<BrickLinkPart>>();
    }

    /**
     * Returns true without a download when the local file is fresh. Otherwise it fetches the color
     * list and overwrites BL_colors.txt, returning false if the fetch, the content check or the
     * write fails. The file name is relative to the working directory.
     */
    public boolean updateColorFile() {
        log.info("Updating Bricklink Color File");
        File file = new File("BL_colors.txt");
        // The file is reused only when it exists, is non-empty and its age is within
        // config.maxFileAge days. Otherwise it is downloaded again.
        if (file.exists() && System.currentTimeMillis() - file.lastModified() <= config.maxFileAge * 86400000L && file.length() != 0) {
            log.info("Bricklink Color File is up to date!");
            return true;
        }
        try {
            URL colorPage = new URL("http://www.bricklink.com/catalogDownload.asp?viewType=3&downloadType=T");
            String content = getHTTPData(colorPage);
            // Content without the word Speckle, one of the material names from_Line maps, is not
            // written, so such a page never replaces the previous file.
            if (content != null && content.indexOf("Speckle") != -1) {
                try {
                    try (BufferedWriter out = new BufferedWriter(new FileWriter("BL_colors.txt"))) {
                        out.write(content);
                    }
                    log.info("Updating Bricklink Color File: Complete!");
                    return true;
                } catch (IOException ex) {
                    log.error(ex);
                }
            }
        } catch (MalformedURLException ex) {
            log.error(ex);
        }
        log.error("Error Updating Bricklink Color File!");
        return false;
    }

    /**
     * Returns true once the file opens, even if no line yields a color; only a missing file
     * returns false.
     */
    public boolean readColorFile() {
        log.info("Reading Bricklink Color File");
        try (Scanner s = new Scanner(new BufferedReader(new FileReader("BL_colors.txt")))) {
            // The first three lines are skipped unparsed; Scanner.nextLine throws
            // NoSuchElementException if the file has fewer lines.
            s.nextLine();
            s.nextLine();
            s.nextLine();
            while (s.hasNextLine()) {
                BrickLinkColor blColor = BrickLinkColor.from_Line(s.nextLine());
                if (blColor != null) {
                    colors.add(blColor);
                }
            }
        } catch (FileNotFoundException ex) {
            log.error("Could not find BL_colors.txt reason: " + ex);
            log.error("Error Reading Bricklink Color File!!!");
            return false;
        }
        log.info("Reading Bricklink Color File: Complete!");
        return true;
    }

    /**
     * Each usable line holds exactly three non-empty tab-separated fields, in the order ID,
     * description, category; other lines are skipped. The resulting list, even an empty one,
     * replaces the map entry for colorNum. A missing file is logged and leaves the map unchanged.
     */
    private void readPartList(File colorListFile, int colorNum) {
        ArrayList<BrickLinkPart> colorParts = new ArrayList<>();
        log.info("Reading Color File " + colorListFile.getAbsolutePath());
        try (Scanner s = new Scanner(new BufferedReader(new FileReader(colorListFile)))) {
            while (s.hasNextLine()) {
                String[] tokens = s.nextLine().trim().split("\t");
                String t[] = new String[tokens.length];
                int ndx = 0;
                for (int i = 0; i < tokens.length; i++) {
                    if (!"".equals(tokens[i])) {
                        t[ndx] = tokens[i];
                        ndx++;
                    }
                }
                if (ndx == 3) {
                    colorParts.add(new BrickLinkPart(t[0], t[1], t[2]));
                }
            }
            parts.put(colorNum, colorParts);
        } catch (FileNotFoundException ex) {
            log.error("color list file name: " + colorListFile.getAbsolutePath() + " reason " + ex);
        }
    }

    /**
     * Looks for parts first in a fresh file named after colorName in config.colorFolder, then in
     * the in-memory map, then by a page-by-page download. The cached path returns the map's own
     * list, while the download path returns a new list holding the map's entries.
     */
    public ArrayList<BrickLinkPart> getBLPartsofColor(BrickLinkColor color) {
        ArrayList<BrickLinkPart> partList;
        File file = new File(config.colorFolder + "/" + color.colorName + ".txt");
        // Unlike updateColorFile, an age of exactly maxFileAge days counts as stale here. A fresh
        // file whose lines are all malformed still stores an empty list, so the method returns
        // empty without downloading.
        if (file.exists() && System.currentTimeMillis() - file.lastModified() < config.maxFileAge * 86400000L && file.length() > 0) {
            readPartList(file, color.colorNum);
        }
        if (parts.containsKey(color.colorNum)) {
            log.info("Already Downloaded Color Num " + color.colorNum);
            return parts.get(color.colorNum);
        }
        partList = new ArrayList<BrickLinkPart>();
        int pageNum = 0;
        boolean morePages;

        String content;
        // Pages start at 1 and continue while parseHTML reports more. With five pages, page 5
        // makes it return false, and the loop stops after parsing that page.
        do {
            pageNum++;
            content = getHTMLPartsofColor(color.colorNum, pageNum);
            if (content == null) {
                // A failed fetch returns an empty list and drops the parts of earlier pages, so a
                // later call fetches the color again.
                parts.remove(color.colorNum);
                return partList;
            }
            morePages = parseHTML(content, color.colorNum);
        } while (morePages);

        // parseHTML creates the entry only when it adds a part, so a color with no parsed parts
        // has no key and this method returns an empty list.
        if (parts.containsKey(color.colorNum)) {
            partList.addAll(parts.get(color.colorNum));
        }

        return partList;
    }

    private String getHTMLPartsofColor(int colorNum, int pageNum) {
        String content;
        try {
            // A malformed URL is logged and yields null, which the caller treats as a failed
            // fetch.
            URL partsPage = new URL("http://www.bricklink.com/catalogList.asp?pg=" + pageNum
                    + "&colorPart=" + colorNum + "&catType=P");
            content = getHTTPData(partsPage);
        } catch (MalformedURLException ex) {
            log.error(ex);
            content = null;
        }
        return content;
    }

    /**
     * Reads the "Page X of Y" marker, narrows content to the part listing, splits it into per-item
     * blocks and appends each fully parsed part under colorNum. Returns true only when X is below
     * Y. Returns false with nothing added when content is null, the marker is missing or X exceeds
     * Y.
     */
    private boolean parseHTML(String content, int colorNum) {

        boolean readAnotherPage = true;
        String currentPageNum;
        String numberOfPages;
        int ndx;

        if (content == null) {
            return false;
        }

        ndx = content.indexOf("Page <B>");
        if (ndx == -1) {
            return false;
        }
        content = content.substring(ndx);
        ndx = content.indexOf("</B> of <B>");
        // For "Page <B>2</B> of <B>5</B>", skipping the 8 characters of "Page <B>" gives "2".
        // Moving 8 past ndx leaves content starting at the second "<B>", whose 3 characters are
        // skipped before the next "</B>", which gives "5".
        currentPageNum = content.substring(8, ndx);
        content = content.substring(ndx + 8);
        ndx = content.indexOf("</B>");
        numberOfPages = content.substring(3, ndx);
        if (Integer.parseInt(currentPageNum) > Integer.parseInt(numberOfPages)) {
            return false;
        } else if (Integer.parseInt(currentPageNum) == Integer.parseInt(numberOfPages)) {
            readAnotherPage = false;
        }
        log.info("About to read page " + currentPageNum + " of " + numberOfPages);

        // When the heading and a later item link are both present, content is cut to start at that
        // first item link, so text before the heading is not split into blocks.
        ndx = content.indexOf(">Year Summary<");
        if (ndx > 0) {
            content = content.substring(ndx);
            ndx = content.indexOf("catalogItem.asp");
            if (ndx > 0) {
                content = content.substring(ndx);
            }
        }

        // Because the test is ndx > 0, a match at index 0 is ignored.
        ndx = content.indexOf("itemCntRC");
        if (ndx > 0) {
            content = content.substring(0, ndx);
        }

        // Each block begins after one item link. Blocks under 100 characters, and any block
        // missing a part ID, description or category, are skipped, so only complete parts are
        // added.
        String[] tokens = content.split("catalogItem.asp");
        for (String block : tokens) {
            if (block.length() < 100) {
                continue;
            }
            String partID = getPartNum(block);
            if (partID.isEmpty()) {
                continue;
            }
            String description = getPartDescription(block);
            if (description.isEmpty()) {
                continue;
            }
            String category = getPartCategory(block);
            if (category.isEmpty()) {
                continue;
            }
            if (!parts.containsKey(colorNum)) {
                parts.put(colorNum, new ArrayList<BrickLinkPart>());
            }
            BrickLinkPart part = new BrickLinkPart(partID, description, category);
            parts.get(colorNum).add(part);
        }

        return readAnotherPage;
    }

    /**
     * Returns the text between the first '>' and "</A>&nbsp;", or "" if either is missing.
     */
    private String getPartNum(String content) {
        int ndx1;
        int ndx2;
        String partID = "";
        ndx1 = content.indexOf(">");
        // The test ndx1 > 0 also treats a '>' at index 0 as missing; for example
        // "x'>3001</A>&nbsp;" yields "3001".
        if (ndx1 > 0) {
            ndx2 = content.indexOf("</A>&nbsp;", ndx1);
            if (ndx2 > 0) {
                partID = content.substring(ndx1 + 1, ndx2);
            }
        }
        return partID;
    }

    /**
     * Returns the text between the first "><B>" and the next "</B>", or "" if either is missing.
     * The text is lowercased so that the lowercase keyword filters below match it.
     */
    private String getPartDescription(String content) {
        int ndx1;
        int ndx2;
        String description = "";
        ndx1 = content.indexOf("><B>");
        if (ndx1 > 0) {
            ndx2 = content.indexOf("</B>", ndx1);
            if (ndx2 > 0) {
                description = content.substring(ndx1 + 4, ndx2).toLowerCase();
            }
        }
        return description;
    }

    /**
     * Returns the text of the first category link, between its "'>" and the next "</A>",
     * lowercased; returns "" if any marker is missing.
     */
    private String getPartCategory(String content) {
        int ndx1;
        int ndx2;
        String category = "";
        ndx1 = content.indexOf("catalogList.asp?catType=P&catString=");
        if (ndx1 > 0) {
            ndx1 = content.indexOf("'>", ndx1);
            if (ndx1 > 0) {
                ndx2 = content.indexOf("</A>", ndx1);
                if (ndx2 > 0) {
                    category = content.substring(ndx1 + 2, ndx2).toLowerCase();
                }
            }
        }
        return category;
    }

    /**
     * Keeps a part unless all of these hold: another part's ID is a proper prefix of its ID, the
     * character after that prefix is not a digit, its description has a pattern-like keyword, and
     * includePart does not select it. For example, 3001pb01 described as "brick with pattern" is
     * dropped beside 3001 because 'p' follows the prefix, but 3001 is kept beside 300 because '1'
     * is a digit. Every pair is compared, and input order is preserved.
     */
    public ArrayList<BrickLinkPart> removePatternedDuplicates(ArrayList<BrickLinkPart> parts) {
        ArrayList<BrickLinkPart> newList = new ArrayList<BrickLinkPart>();
        for (BrickLinkPart part1 : parts) {
            boolean addPart = true;
            for (BrickLinkPart part2 : parts) {
                // The length test rules out comparing a part with itself or with an equal ID, and
                // keeps the substring index inside part1.partID.
                if (part1.partID.startsWith(part2.partID)
                        && part1.partID.length() > part2.partID.length()
                        && (part1.description.contains("pattern")
                        || part1.description.contains("sticker")
                        || part1.description.contains("logo")
                        || part1.description.contains("badge")
                        || part1.description.contains("stripe")
                        || part1.description.contains("pat.")
                        || part1.description.contains("patt")
                        || part1.description.contains("print"))                        
                        && isLetter(part1.partID.substring(part2.partID.length(), part2.partID.length() + 1))
                        && !includePart(part1.description)) {
                    addPart = false;
                }
            }
            if (addPart) {
                newList.add(part1);
            }
        }
        return newList;
    }

    /**
     * Uses the same test as removePatternedDuplicates but without the includePart exception, so a
     * patterned part that the preferences include appears in both results.
     */
    public ArrayList<BrickLinkPart> getPatternedDuplicates(ArrayList<BrickLinkPart> parts) {
        ArrayList<BrickLinkPart> newList = new ArrayList<BrickLinkPart>();
        for (BrickLinkPart part1 : parts) {
            boolean addPart = false;
            for (BrickLinkPart part2 : parts) {
                if (part1.partID.startsWith(part2.partID)
                        && part1.partID.length() > part2.partID.length()
                        && (part1.description.contains("pattern")
                        || part1.description.contains("sticker")
                        || part1.description.contains("logo")
                        || part1.description.contains("badge")
                        || part1.description.contains("stripe")
                        || part1.description.contains("pat.")
                        || part1.description.contains("patt")
                        || part1.description.contains("print"))
                        && isLetter(part1.partID.substring(part2.partID.length(), part2.partID.length() + 1))) {
                    addPart = true;
                }
            }
            if (addPart) {
                newList.add(part1);
            }
        }
        return newList;
    }

    /**
     * Returns true when the string does not parse as an integer, so punctuation such as '-' counts
     * as a letter too; both callers pass exactly one character.
     */
    private boolean isLetter(String l) {
        try {
            Integer.parseInt(l);
        } catch (NumberFormatException ex) {
            return true;
        }
        return false;
    }

    public ArrayList<BrickLinkPart> getRegularParts(ArrayList<BrickLinkPart> parts) {
        ArrayList<BrickLinkPart> newList = new ArrayList<>();
        for (BrickLinkPart part : parts) {
            if (!skipPart(part.description)) {
                newList.add(part);
            }
        }
        return newList;
    }

    /**
     * With every include flag set, this keeps exactly the parts getRegularParts drops, since
     * includePart and skipPart test the same keywords.
     */
    public ArrayList<BrickLinkPart> getUserPreferenceParts(ArrayList<BrickLinkPart> parts) {
        ArrayList<BrickLinkPart> newList = new ArrayList<>();
        for (BrickLinkPart part : parts) {
            if (includePart(part.description)) {
                newList.add(part);
            }
        }
        return newList;
    }

    /**
     * Each rule fires only when its config flag is on, and the first match returns true. The
     * keywords are lowercase, so they match descriptions lowercased by the page parser.
     */
    private boolean includePart(String description) {
        if (config.includeTilde && description.startsWith("~")) {
            return true;
        }
        if (config.includeUnderscore && description.startsWith("_")) {
            return true;
        }
        if (config.includeAssemblies && (description.contains("complete")
                || description.contains("shortcut")
                || description.contains("extended")
                || description.contains("retracted")
                || description.contains("sprue"))) {
            return true;
        }
        if (config.includeClikits && (description.contains("clikits") || description.contains("clikit"))) {
            return true;
        }
        if (config.includeDuplo && description.contains("duplo")) {
            return true;
        }
        if (config.includePrimo && description.contains("primo")) {
            return true;
        }
        if (config.includeQuatro && description.contains("quatro")) {
            return true;
        }
        if (config.includeModulex && description.contains("modulex")) {
            return true;
        }
        if (config.includeBelville && description.contains("belville")) {
            return true;
        }
        if (config.includeFabuland && description.contains("fabuland")) {
            return true;
        }
        if (config.includeMursten && description.contains("mursten")) {
            return true;
        }
        if (config.includeZnap && description.contains("znap")) {
            return true;
        }
        if (config.includeBionicle && description.contains("bionicle")) {
            return true;
        }
        if (config.includeHeroFactory && (description.contains("herofactory") || description.contains("hero factory"))) {
            return true;
        }
        if (config.includeScala && description.contains("scala")) {
            return true;
        }
        if (config.includeNeedsWork && description.contains("needs work")) {
            return true;
        }
        return false;
    }

    /**
     * Works like includePart without the flags: any description that starts with '~' or '_' or
     * contains one of the same keywords is skipped. For example, "duplo brick 2 x 4" is skipped,
     * while "brick 2 x 4" is kept.
     */
    private boolean skipPart(String description) {
        if (description.startsWith("~")) {
            return true;
        }
        if (description.startsWith("_")) {
            return true;
        }
        if (description.contains("complete")
                || description.contains("shortcut")
                || description.contains("extended")
                || description.contains("retracted")
                || description.contains("sprue")) {
            return true;
        }
        if (description.contains("clikits") || description.contains("clikit")) {
            return true;
        }
        if (description.contains("duplo")) {
            return true;
        }
        if (description.contains("primo")) {
            return true;
        }
        if (description.contains("quatro")) {
            return true;
        }
        if (description.contains("modulex")) {
            return true;
        }
        if (description.contains("belville")) {
            return true;
        }
        if (description.contains("fabuland")) {
            return true;
        }
        if (description.contains("mursten")) {
            return true;
        }
        if (description.contains("znap")) {
            return true;
        }
        if (description.contains("bionicle")) {
            return true;
        }
        if (description.contains("herofactory") || description.contains("hero factory")) {
            return true;
        }
        if (description.contains("scala")) {
            return true;
        }
        if (description.contains("needs work")) {
            return true;
        }
        return false;
    }
}
