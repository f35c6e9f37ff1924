/*
 * Reads an INI-style file line by line to find a base directory and a list of part and primitive
 * search paths. Every line is lower-cased and trimmed first, so all stored values are lower case.
 * If the file cannot be opened, the search list falls back to two default directories and ldrawDir
 * stays empty.
 */
package com.library.ldraw;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Scanner;

import org.apache.log4j.Logger;

public class LDrawINI {
	public String ldrawDir = "";
	public ArrayList<String> searchDirs = new ArrayList<>();
	private final Logger log;
	
	public LDrawINI(File file) {
		
		log = Logger.getLogger(this.getClass());

        try (Scanner s = new Scanner(new BufferedReader(new FileReader(file)))) {
            while (s.hasNextLine()) {
                String line = s.nextLine().toLowerCase().trim();
                // Takes everything after the first '='; ndx > 0 skips lines where '=' is missing
                // or first. A later matching line overwrites the value.
                if (line.contains("basedirectory")) {
                    int ndx = line.indexOf("=");
                    if (ndx > 0) {
                        ldrawDir = line.substring(ndx + 1);
                    }
                } else if (line.contains("defpart")) {
                    // Keeps the text from the "<ldrawdir>" placeholder onward, placeholder
                    // included; a line that begins with the placeholder gives ndx 0 and is
                    // skipped.
                    int ndx = line.indexOf("<ldrawdir>");
                    if (ndx > 0) {
                        searchDirs.add(line.substring(ndx));
                    }
                } else if (line.contains("defprim")) {
                    int ndx = line.indexOf("<ldrawdir>");
                    if (ndx > 0) {
                        searchDirs.add(line.substring(ndx));
                    }
                }
            }
        } catch (FileNotFoundException | StringIndexOutOfBoundsException ex) {
            log.error("error: part: " + file.getPath() + " reason " + ex);

            // fall back to the default search directories
            searchDirs.clear();
            searchDirs.add("Parts");
            searchDirs.add("P");
        }

	}
}
