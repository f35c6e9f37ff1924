/*
 * Loads color definitions from the file named by Configuration.colorFile into a map keyed by
 * numeric code, then serves lookups by code with a fallback, sorted listings and a text dump.
 * readDataFromFile-style loading happens only in readLDConfig, so getColor and getSortedColors see
 * an empty map until that call has run. The map is public and mutable, so callers share and may
 * change the same state. getInstance hands out one lazily created shared instance, though the
 * public constructor also allows separate ones.
 */
package com.library.ldraw;

import com.library.main.Configuration;
import com.library.main.Enumerations;
import com.library.model.Color4b;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.apache.log4j.Logger;

public class ColorLibrary {
	
	/**
	 * Keyed by the code token of each accepted line; a later line with the same code replaces the
	 * earlier entry.
	 */
	public Map<Short, LDrawColor> colors = new HashMap<>();
		  
	private final Logger log;

	private static ColorLibrary instance = null;
	
	/**
	 * Creation happens under the class lock so concurrent first calls build only one instance; the
	 * return reads the field after the lock is released.
	 */
	public static ColorLibrary getInstance() {
		synchronized(ColorLibrary.class) {
		    if (instance == null){
		    	instance = new ColorLibrary();
		    }
		}
		return instance;
	}
	
	public ColorLibrary() {
		
		log = Logger.getLogger(this.getClass().getName());
		
	}
	
	/**
	 * Each line is split on single spaces, and the loop below packs the non-empty tokens to the
	 * front of t, so runs of spaces collapse. ndx ends as the count of real tokens. The expected
	 * layout is name at index 2, code at 4, fill value at 6 and edge value at 8, matching the
	 * sample line above.
	 */
	public void readLDConfig() {
				
		//0 !COLOUR Black  CODE 0 VALUE #1B2A34 EDGE #635F52 RUBBER

        try (Scanner s = new Scanner(new BufferedReader(
				new FileReader(Configuration.getInstance().colorFile)))) {
            while (s.hasNextLine()) {
                String[] tokens = s.nextLine().trim().split(" ");
                String[] t = new String[tokens.length];
                int ndx = 0;
                for (int i = 0; i < tokens.length;i++) {
                    if(!"".equals(tokens[i])) {
                        t[ndx] = tokens[i];
                        ndx++;
                    }
                }
                // Nine tokens guarantee that t[8] exists before the edge value is read.
                if (ndx >= 9 &&
                    t[0].equals("0") && t[1].equals("!COLOUR")) {

                    Enumerations.MaterialTypes materialType = Enumerations.MaterialTypes.PLASTIC;

                    Color4b edgeColor;
                    // A non-hex edge token yields -128 in every channel, which is 0 after the +128
                    // offset, so black.
                    if(t[8].startsWith("#")) {
                        int eColor = Integer.valueOf(t[8].substring(1), 16);
                        int r = (eColor >> 16) & 0xff;
                        int g = (eColor >> 8) & 0xff;
                        int b = eColor & 0xff;
                        // Channels are stored as signed bytes shifted down by 128, e.g. 0x1B = 27
                        // becomes -101 and 255 becomes 127; alpha 127 is fully opaque.
                        edgeColor = new Color4b((byte)(r-128), (byte)(g-128), (byte)(b - 128), (byte)127);
                    } else {
                        edgeColor = new Color4b((byte)-128, (byte)-128, (byte)-128, (byte)127);
                    }

                    // The first character of the fill token is dropped as the '#'. A token that is
                    // not hex throws NumberFormatException, which the catch below does not handle.
                    int eColor = Integer.valueOf(t[6].substring(1), 16);
                    int r = (eColor >> 16) & 0xff;
                    int g = (eColor >> 8) & 0xff;
                    int b = eColor & 0xff;
                    Color4b fillColor = new Color4b((byte)(r-128), (byte)(g-128), (byte)(b - 128), (byte)127);

                    byte luminance = 0;

                    // Optional keywords after the edge value; when several material keywords
                    // appear, the last one wins. ALPHA takes the next token as a decimal 0–255 and
                    // shifts it by 128, so ALPHA 128 gives alpha 0.
                    for (int i = 9; i < ndx; i++) {
                        if (t[i].equalsIgnoreCase("ALPHA")) {
                            int a = Integer.valueOf(t[i + 1]);
                            fillColor = new Color4b((byte) (r - 128), (byte) (g - 128), (byte) (b - 128), (byte) (a - 128));
                        }

                        if (t[i].equalsIgnoreCase("LUMINANCE")) {
                            // Byte.valueOf accepts only -128 to 127.
                            luminance = Byte.valueOf(t[i + 1]);
                            materialType = Enumerations.MaterialTypes.LUMINANT;
                        }
                        if (t[i].equalsIgnoreCase("RUBBER"))
                            materialType = Enumerations.MaterialTypes.RUBBER;
                        if (t[i].equalsIgnoreCase("METAL"))
                            materialType = Enumerations.MaterialTypes.METAL;
                        if (t[i].equalsIgnoreCase("PEARLESCENT"))
                            materialType = Enumerations.MaterialTypes.PEARLESCENT;
                        if (t[i].equalsIgnoreCase("CHROME"))
                            materialType = Enumerations.MaterialTypes.CHROME;
                    }
                    // In shifted terms this is a raw alpha below 133, e.g. ALPHA 128 gives 0 and
                    // forces TRANSPARENT over any keyword. A line without ALPHA keeps 127 and is
                    // never transparent.
                    if(fillColor.alpha < 5)
                        materialType = Enumerations.MaterialTypes.TRANSPARENT;

                    colors.put(Short.valueOf(t[4]), new LDrawColor(t[2], fillColor, edgeColor, luminance, materialType));
                }
            }
        } catch (FileNotFoundException ex) {
            log.error("error " + ex);
        }
    }
	
	/**
	 * Returns the exact code if present, otherwise the first entry named WHITE in HashMap
	 * iteration order, otherwise null, which includes the empty map.
	 */
	public LDrawColor getColor(short code) {
		
		if(colors.containsKey(code))
			return colors.get(code);
		
		for(Short key : colors.keySet()) {
			if(colors.get(key).name.equalsIgnoreCase("WHITE"))
				return colors.get(key);
		}
		
		return null;
	}
	
	public LDrawColor[] getSortedColors() {
		// A new array on every call, so sorting never reorders the map.
		LDrawColor[] sortedColors = colors.values().toArray(new LDrawColor[]{});
		// Ordering comes from LDrawColor.compareTo: material ordinal first, then name.
		Arrays.sort(sortedColors);	
		return sortedColors;
	}
	
	@Override
	public String toString() {
				
		StringBuilder strBuffer = new StringBuilder();
		
		// Entries follow HashMap order with no separator between them.
		for (Short key : colors.keySet()) {
			strBuffer.append("ColorCode: " + key).append(colors.get(key).toString());
		}
		
		return strBuffer.toString(); 
	}
}
