/*
 * Holds one row of the color catalog in immutable fields and builds it from a tab-separated text
 * line. from_Line drops empty tokens and requires exactly ten fields. It parses the numeric
 * fields, maps the material column to a MaterialTypes value and passes everything to the
 * constructor. copy and toString read the same ten fields back.
 */
package com.library.bricklink;

import com.library.main.Enumerations.MaterialTypes;
import com.library.model.Color4b;

public class BrickLinkColor {

    /**
     * Numeric color ID, which BrickLinkInterface uses as the key of its parts map.
     */
    public final int colorNum;
    /**
     * When built by from_Line, spaces are already replaced by underscores, so the name can serve
     * directly as the base of a per-color file name.
     */
    public final String colorName;
    public final Color4b colorVal;
    public final MaterialTypes materialType;
    public final int numParts;
    public final int numSets;
    public final int numWanted;
    public final int numForSale;
    public final int begYear;
    public final int endYear;

    public BrickLinkColor(int colorNum, String colorName, Color4b colorVal, MaterialTypes materialType, int numParts,
            int numSets, int numWanted, int numForSale, int begYear, int endYear) {
        this.colorNum = colorNum;
        this.colorName = colorName;
        this.colorVal = colorVal;
        this.materialType = materialType;
        this.numParts = numParts;
        this.numSets = numSets;
        this.numWanted = numWanted;
        this.numForSale = numForSale;
        this.begYear = begYear;
        this.endYear = endYear;
    }
    
    public static BrickLinkColor from_Line(String input) {
        
        // Splitting on single tabs yields empty tokens wherever tabs repeat. The loop below packs
        // only the non-empty tokens to the front of t, and ndx ends as their count.
        String [] tokens = input.trim().split("\t");
        
        String t[] = new String[tokens.length];
        int ndx = 0;
        for(int i=0;i<tokens.length;i++) {
            if(!"".equals(tokens[i])) {
                t[ndx] = tokens[i];
                ndx++;
            }
        }
                
        // A line without exactly ten non-empty fields yields null, which callers skip; a line with
        // nine packed fields returns null rather than throwing. Numeric fields that do not parse
        // still throw NumberFormatException.
        if(ndx != 10) return null;

        int colorNum = Integer.parseInt(t[0]);
        String colorName = t[1].replace(" ", "_");
        Color4b colorVal = new Color4b(t[2]);
        MaterialTypes materialType;
        // The match ignores case but must cover the whole field; any value not listed, including
        // one with extra words, becomes PLASTIC.
        if(t[3].equalsIgnoreCase("Transparent"))        materialType = MaterialTypes.TRANSPARENT;
        else if(t[3].equalsIgnoreCase("Chrome"))        materialType = MaterialTypes.CHROME;
        else if(t[3].equalsIgnoreCase("Pearl"))           materialType = MaterialTypes.PEARLESCENT;
        else if(t[3].equalsIgnoreCase("Metallic"))        materialType = MaterialTypes.METAL;
        else if(t[3].equalsIgnoreCase("Milky"))         materialType = MaterialTypes.LUMINANT;
        else if(t[3].equalsIgnoreCase("Glitter"))         materialType = MaterialTypes.GLITTER;
        else if(t[3].equalsIgnoreCase("Speckle"))           materialType = MaterialTypes.SPECKLE;
        else                                    materialType = MaterialTypes.PLASTIC;

        int numParts = Integer.parseInt(t[4]);
        int numSets = Integer.parseInt(t[5]);
        int numWanted = Integer.parseInt(t[6]);
        int numForSale = Integer.parseInt(t[7]);
        int begYear = Integer.parseInt(t[8]);
        int endYear = Integer.parseInt(t[9]);
        
        return new BrickLinkColor(colorNum, colorName, colorVal, materialType, numParts, numSets, numWanted, 
                numForSale, begYear, endYear);
    }
    
    /**
     * Builds a new instance from the same field values; colorVal is the same Color4b reference,
     * not a new one.
     */
    public BrickLinkColor copy() {
        return new BrickLinkColor(colorNum, colorName, colorVal, materialType, numParts, numSets, numWanted, 
                numForSale, begYear, endYear);        
    }
    
    @Override
    public String toString() {
        // Writes one "name value" line per field, each ending in a newline, in the constructor's
        // parameter order.
        StringBuilder strBuffer = new StringBuilder();
        strBuffer.append("colorNum ").append(colorNum).append("\n");
        strBuffer.append("colorName ").append(colorName).append("\n");
        strBuffer.append("colorVal ").append(colorVal.toString()).append("\n");
        strBuffer.append("materialType ").append(materialType).append("\n");
        strBuffer.append("numParts ").append(numParts).append("\n");
        strBuffer.append("numSets ").append(numSets).append("\n");
        strBuffer.append("numWanted ").append(numWanted).append("\n");
        strBuffer.append("numForSale ").append(numForSale).append("\n");
        strBuffer.append("begYear ").append(begYear).append("\n");
        strBuffer.append("endYear ").append(endYear).append("\n");
        return strBuffer.toString();
    }

}
