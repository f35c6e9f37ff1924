/*
 * Holds the header metadata of one part file. The constructor fixes the path, name and part type,
 * and readDataFromFile then scans the file's lines, lower-casing each, to fill description, name,
 * category, author, BFC winding and release before normalizing the collected strings. Ordering is
 * by part type ordinal, then description. Equality and hashing cover description, type, id,
 * author, release, license and bfc; copy produces an independent instance with its own alias list.
 */
package com.library.ldraw;

import com.library.main.Enumerations;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Scanner;

import org.apache.log4j.Logger;

public class PartData implements Comparable<PartData> {

	public final String filePath;
	public final String fileName;
	/**
	 * The "" and UNDEFINED defaults hold when the file lacks the matching header line;
	 * readDataFromFile never sets license.
	 */
	public String partID = "";
	public String description = "";
	public String category = "";
	public String author = "";
	public Enumerations.ReleaseTypes release = Enumerations.ReleaseTypes.UNDEFINED;
	public Enumerations.LicenseTypes license = Enumerations.LicenseTypes.UNDEFINED;
	/**
	 * Stays null unless a "0 bfc certify" line is found.
	 */
	public Enumerations.BFCTypes bfc;
	public final Enumerations.PartTypes partType;
	/**
	 * Set only when the first line contains "~moved".
	 */
	public String movedTo = "";
	public ArrayList<String> aliases = new ArrayList<>();
	private final Logger log;
	
	public PartData(String filePath, String fileName, Enumerations.PartTypes type) {
		
		log = Logger.getLogger(this.getClass());
		this.filePath = filePath;
		this.fileName = fileName;
		partType = type;
		
	}

	/**
	 * Fields are overwritten in place, so a second call rescans and renormalizes values from the
	 * file.
	 */
	public void readDataFromFile() {

		try (Scanner s = new Scanner(new BufferedReader(new FileReader(filePath)))) {
			if (s.hasNextLine()) {
				// Kept with its "0 " prefix for now; the prefix is removed after the scan.
				description = s.nextLine().toLowerCase();
				if (description.contains("~moved")) {
					String[] tokens = description.trim().split(" ");
					// The last space-separated token is the target, e.g. "0 ~moved to 3001a" gives
					// "3001a".
					movedTo = tokens[tokens.length - 1];
				}
			}

			while (s.hasNextLine()) {

				String line = s.nextLine().toLowerCase().trim();

				// Not part of the else-if chain, so a category line is still checked against the
				// tests below.
				if (line.startsWith("0 category")) {
					category = line;
				}

				if (line.startsWith("0 name")) {
					// Skips the 7 characters of "0 name:", e.g. "0 name: 3001.dat" gives
					// "3001.dat". A bare "0 name" line throws StringIndexOutOfBoundsException,
					// which ends the scan through the catch below.
					partID = line.substring(7, line.length()).trim();
				} else if (line.startsWith("0 author")) {
					author = line;
				} else if (line.startsWith("0 bfc certify cw")) {
					bfc = Enumerations.BFCTypes.CW;
				} else if (line.startsWith("0 bfc certify ccw")) {
					bfc = Enumerations.BFCTypes.CCW;
				} else if (line.contains("update ")) {
					if (line.contains("2011-01")) {
						release = Enumerations.ReleaseTypes.UPDATE_1101;
					} else if (line.contains("2010-03")) {
						release = Enumerations.ReleaseTypes.UPDATE_1003;
					} else if (line.contains("2010-02")) {
						release = Enumerations.ReleaseTypes.UPDATE_1002;
					} else if (line.contains("2010-01")) {
						release = Enumerations.ReleaseTypes.UPDATE_1001;
					} else if (line.contains("2009-03")) {
						release = Enumerations.ReleaseTypes.UPDATE_0903;
					} else if (line.contains("2009-02")) {
						release = Enumerations.ReleaseTypes.UPDATE_0902;
					} else if (line.contains("2009-01")) {
						release = Enumerations.ReleaseTypes.UPDATE_0901;
					} else if (line.contains("2008-01")) {
						release = Enumerations.ReleaseTypes.UPDATE_0801;
					} else if (line.contains("2005-01")) {
						release = Enumerations.ReleaseTypes.UPDATE_0501;
					} else if (line.contains("2004-01")) {
						release = Enumerations.ReleaseTypes.UPDATE_0401;
					} else if (line.contains("2000-02")) {
						release = Enumerations.ReleaseTypes.UPDATE_0002;
					} else if (line.contains("99-03")) {
						release = Enumerations.ReleaseTypes.UPDATE_9903;
					} else if (line.contains("99-02")) {
						release = Enumerations.ReleaseTypes.UPDATE_9902;
					} else if (line.contains("99-01")) {
						release = Enumerations.ReleaseTypes.UPDATE_9901;
					} else if (line.contains("98-10")) {
						release = Enumerations.ReleaseTypes.UPDATE_9810;
					} else if (line.contains("98-09")) {
						release = Enumerations.ReleaseTypes.UPDATE_9809;
					} else if (line.contains("98-08")) {
						release = Enumerations.ReleaseTypes.UPDATE_9808;
					} else if (line.contains("98-07")) {
						release = Enumerations.ReleaseTypes.UPDATE_9807;
					} else if (line.contains("98-06")) {
						release = Enumerations.ReleaseTypes.UPDATE_9806;
					} else if (line.contains("98-05")) {
						release = Enumerations.ReleaseTypes.UPDATE_9805;
					} else if (line.contains("98-04")) {
						release = Enumerations.ReleaseTypes.UPDATE_9804;
					} else if (line.contains("98-03")) {
						release = Enumerations.ReleaseTypes.UPDATE_9803;
					} else if (line.contains("98-02")) {
						release = Enumerations.ReleaseTypes.UPDATE_9802;
					} else if (line.contains("98-01")) {
						release = Enumerations.ReleaseTypes.UPDATE_9801;
					}
				}

				// Checked on every line independently of the chain above, so any line with these
				// spellings sets UNOFFICIAL, and a later update line can set a release again.
				if (line.contains("unofficial") ||
						line.contains("unoficial") ||
						line.contains("un-official") ||
						line.contains("un-oficial")) {
					release = Enumerations.ReleaseTypes.UNOFFICIAL;
				}
			}
		} catch (FileNotFoundException | StringIndexOutOfBoundsException ex) {
			log.error("error: part: " + filePath + " reason " + ex);
		}
		
		// Strips the "0 " prefix, e.g. "0 brick 2 x 4" becomes "brick 2 x 4".
		if(description.length() > 2 && description.charAt(0) == '0')
			description = description.substring(2);

		// Removes the 10 characters of "0 category", leaving the leading space, e.g. "0 category
		// brick" gives " brick".
		if(category != null && category.length() > 10 && category.charAt(0) == '0')
			category = category.substring(10);
		
		// "3001.dat" becomes "3001"; an id without ".dat", including the empty default, is
		// replaced by fileName.
		if(partID != null && partID.contains(".dat"))
			partID = partID.substring(0, partID.indexOf(".dat"));
		else
			partID = fileName;
		
		// "0 author:" is 9 characters, e.g. "0 author: jane doe" becomes "jane doe". With no author
		// line the result is "".
		if(author != null && author.length() > 8 && author.charAt(0) == '0')
			author = author.substring(9).trim();		
		else
			author = "";
	}
	
    @Override
    public int compareTo(PartData that){
    	
    	// readDataFromFile never leaves description null, so the null branches matter only for
    	// fields set directly; a null description sorts after a non-null one.
    	if(this.partType == that.partType) {
    		
    		if(this.description == null)
    			return 1;
    		
    		if(that.description == null)
    			return -1;
    		
    		return this.description.compareTo(that.description);
    	}
    	
		// Ordinal difference: types declared earlier in the enum sort first.
		return this.partType.ordinal() - that.partType.ordinal();

	}
    
    @Override
    public boolean equals(Object obj) {

		if (!(obj instanceof PartData)) {
            return false;
        }
		
		PartData that = (PartData)obj;
		
		// Instead of returning false, a null in any compared string or enum field raises
		// NullPointerException; bfc alone may be null and is compared by reference.
		if(this.description == null || that.description == null)
			throw new NullPointerException("PartDescription: is missing description value");
		
		if(this.partID == null || that.partID == null)
			throw new NullPointerException("PartDescription: is missing fileName value");
			
		if(this.author == null || that.author == null) 
			throw new NullPointerException("PartDescription: is missing author value");

		if(this.release == null || that.release == null) 
			throw new NullPointerException("PartDescription: is missing release value");

		if(this.license == null || that.license == null) 
			throw new NullPointerException("PartDescription: is missing license value");

		if(this.description.equals(that.description) &&
		   this.partType == that.partType &&
		   this.partID.equals(that.partID) &&
		   this.author.equals(that.author) && 
		   this.release.equals(that.release) && 
		   this.license.equals(that.license) && 
		   this.bfc == that.bfc) {
			return true;
		}
		
		return false;
    }

    @Override
    public int hashCode() {
    	// Uses the same fields as equals, so equal objects hash alike.
    	return Objects.hash(description, partType, partID, author, release, license, bfc);
    }
    
    public PartData copy() {
    	
    	// The constructor gives the copy its own logger and empty alias list, which the loop below
    	// fills, so later alias changes do not cross between copy and original.
    	PartData that = new PartData(filePath,fileName,partType);
    	that.description = description;
    	that.category = category;
    	that.partID = partID;
    	that.author = author;
    	that.release = release;
    	that.license = license;
    	that.bfc = bfc;
    	that.movedTo = movedTo;
    	
    	for(String alias : aliases)
    		that.aliases.add(alias);
    	
    	return that;
    }
    
    @Override 
    public String toString() {
    
    	StringBuilder strBuffer = new StringBuilder();
    	strBuffer.append("fileName ").append(this.fileName).append("\n");
    	strBuffer.append("partID ").append(this.partID).append("\n");
    	strBuffer.append("description ").append(this.description).append("\n");
    	strBuffer.append("category ").append(this.category).append("\n");
    	strBuffer.append("author ").append(this.author).append("\n");
    	strBuffer.append("release ").append(this.release).append("\n");
    	strBuffer.append("license ").append(this.license).append("\n");
    	strBuffer.append("bfc ").append(this.bfc).append("\n");
    	strBuffer.append("partType ").append(this.partType).append("\n");
    	strBuffer.append("movedTo ").append(this.movedTo).append("\n");

    	strBuffer.append("aliases: ");
    	// Aliases are appended back to back with no separator.
    	for(String alias : aliases)
    		strBuffer.append(alias);
		strBuffer.append("\n");
    	
		return strBuffer.toString();
    }
}
