/*
 * Finds part files under the configured library folders and loads them into lists that the rest of
 * the program filters. The constructor scans the top level of the parts folder once. readPartFiles
 * then reads those files a single time, keeps parts that have a description and turns "~moved"
 * entries into aliases. The primitive, subpart and hi-res readers instead rescan and reread their
 * folders on every call. The filter methods judge parts only by partID and description text and
 * always return new lists, while removeAndDeletePartFile moves a file out of the library and drops
 * it from the cached lists.
 */
package com.library.ldraw;

import com.library.main.Configuration;
import com.library.main.Enumerations;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.log4j.Logger;

public class PartsLibrary { 
    
    private final Logger log = Logger.getLogger(getClass().getName());
    private final Configuration config;
    
    /**
     * Filled once by the constructor and never rescanned, so files added to the parts folder later
     * are not seen while the process runs.
     */
    public final ArrayList<PartData> scannedPartFiles = new ArrayList<>();
    /**
     * Filled lazily by readPartFiles and then cached. It is refilled only while empty, so every
     * caller gets this same mutable list.
     */
    public final ArrayList<PartData> partFiles = new ArrayList<>();
    /**
     * This list and the next two are cleared and refilled from disk by their read methods on each
     * call. They keep every scanned file, while the lists those methods return drop files without
     * a description.
     */
    public final ArrayList<PartData> primitiveFiles = new ArrayList<>();
    public final ArrayList<PartData> subPartFiles = new ArrayList<>();
    public final ArrayList<PartData> hiResFiles = new ArrayList<>();

//////////////////////////////////////////////////////////////////////////////
    
    private static PartsLibrary instance = null;
    
    /**
     * The check and creation run under the class lock, so the first caller performs the directory
     * scan while other callers wait. Later calls only return the stored instance.
     */
    public static PartsLibrary getInstance() {
        synchronized (PartsLibrary.class) {
            if (instance == null) {
                instance = new PartsLibrary();
            }
        }
        return instance;
    }
    
    private PartsLibrary() {
        config = Configuration.getInstance();
        
        log.info("Scanning Part Directory");
        // Only the top level of parts/ is scanned here, so files in parts/s/ are skipped because
        // recursion is off.
        scannedPartFiles.addAll(scanDirectory(Enumerations.PartTypes.PARTS, false));
    }
    
////////////////////////////////////////////////////////////////////////////////
// Private methods  
    
    private ArrayList<PartData> scanDirectory(Enumerations.PartTypes partType, boolean recursive) {
        // Every call in this class passes recursive as false, so only files directly inside the
        // folder are listed.
        ArrayList<PartData> partPaths = new ArrayList<>();
        // partFolders holds a {base folder, subfolder} pair per type. A type with no entry makes
        // get return null and the indexing throw, so setLDrawDir must have run before this.
        scanDir(partPaths, config.partFolders.get(partType)[0], config.partFolders.get(partType)[1], partType, recursive);
        return partPaths;
    }
    
    /**
     * Appends one PartData per regular file in parentDir plus folderName, and keeps folderName as
     * a prefix of each fileName.
     */
    private void scanDir(ArrayList<PartData> partPaths, String parentDir, String folderName, Enumerations.PartTypes partType, boolean recursive) {
        File dir = new File(parentDir + folderName); 
        // list() returns null when the directory is missing or unreadable; the part type then
        // yields an empty list.
        String[] child = dir.list(); 

        if (child != null) {
            for (int i=0; i < child.length; i++) {  
                // Paths are built by plain concatenation, so parentDir must end with a separator
                // and folderName must be empty or end with "/".
                if ((new File(parentDir + folderName + child[i])).isDirectory()) {
                    if (recursive) {
                        // On recursion the current folder is folded into the parent, so fileName
                        // carries only the innermost subfolder name.
                        scanDir(partPaths, parentDir + folderName, child[i] + "/", partType, recursive);
                    }
                }
                else {
                    // Backslashes become forward slashes, so paths use one separator form whatever
                    // the platform returned.
                    String filePath = (parentDir + folderName + child[i]).replace("\\", "/");
                    // Example: parent "/ldraw/parts/", folder "s/" and child "abc.dat" give
                    // fileName "s/abc.dat". filePath keeps the case found on disk so the file can
                    // be opened; fileName is lowercased, so every comparison must use lowercase.
                    String fileName = (folderName + child[i]).replace("\\", "/").toLowerCase();
                    PartData partData = new PartData(filePath, fileName, partType);
                    partPaths.add(partData);
                }
            }
        }
    } 
    
///////////////////////////////////////////////////////////////////////////////////// 
// public methods

    public ArrayList<PartData> readPartFiles(){
        synchronized(partFiles) { //blocks other threads until the part files are read
            // If no scanned file qualifies, the list stays empty and every later call reads all
            // the files again.
            if (partFiles.isEmpty()){
                log.info("Reading Part Files");
                for(PartData partData : scannedPartFiles) {
                    // Files whose read yields no description fail the test below and end up in no
                    // list.
                    partData.readDataFromFile();
                    if (partData.partType == Enumerations.PartTypes.PARTS &&
                        partData.description != null) {
                        
                        // A moved entry is not listed itself. Instead its partID is attached to
                        // the part it points to.
                        if (partData.description.startsWith("~moved")) {
                            for (PartData part : scannedPartFiles) { //add it as an alias to "moved to" part
                                // Matching uses fileName, which is set during the scan, so a
                                // target later in the list gets the alias even before it is read.
                                // Example: movedTo "3001" and fileName "3001.dat" give "3001"
                                // after the last four characters are cut, so they match;
                                // "3001a.dat" gives "3001a" and does not.
                                if (part.fileName.contains(partData.movedTo) && part.fileName.substring(0, part.fileName.length()-4).equals(partData.movedTo)) {
                                    part.aliases.add(partData.partID);
                                }
                            }  
                        }
                        else {
                            partFiles.add(partData);
                        }
                    }
                }
                log.info("Reading Part Files: Complete!");
            }
        }
        return partFiles;
    }
    
    /**
     * Rescans p/ on each call, so the result reflects files added or moved since the last call.
     * Descriptions starting with "~" are left out here, unlike in the subpart and hi-res readers.
     */
    public ArrayList<PartData> readPrimitives(){
        log.info("Reading Primitives Files");
        primitiveFiles.clear();
        primitiveFiles.addAll(scanDirectory(Enumerations.PartTypes.PRIMITIVES, false));
        ArrayList<PartData> parts = new ArrayList<>();
        for(PartData partData : primitiveFiles) {
            partData.readDataFromFile();
            if (partData.description != null && !partData.description.startsWith("~")) {
                parts.add(partData);
            }
        }
        // File.list gives no guaranteed order, so the result is sorted by PartData's own
        // comparison before it is returned.
        Collections.sort(parts);
        return parts;
    }
    
    /**
     * Same flow as readPrimitives, applied to parts/s/, but descriptions starting with "~" are
     * kept.
     */
    public ArrayList<PartData> readSubParts(){
        log.info("Reading SubParts Files");
        subPartFiles.clear();
        subPartFiles.addAll(scanDirectory(Enumerations.PartTypes.SUB_PARTS, false));
        ArrayList<PartData> parts = new ArrayList<>();
        for(PartData partData : subPartFiles) {
            partData.readDataFromFile();
            if (partData.description != null) {
                parts.add(partData);
            }
        }
        Collections.sort(parts);
        return parts;
    }
    
    /**
     * Same flow as readPrimitives, applied to p/48/, also keeping descriptions that start with
     * "~".
     */
    public ArrayList<PartData> readHiResPrimitives(){
        log.info("Reading HiResPrimitives Files");
        hiResFiles.clear();
        hiResFiles.addAll(scanDirectory(Enumerations.PartTypes.HI_RES_PRIMITIVES, false));
        ArrayList<PartData> parts = new ArrayList<>();
        for(PartData partData : hiResFiles) {
            partData.readDataFromFile();
            if (partData.description != null) {
                parts.add(partData);
            }
        }
        Collections.sort(parts);
        return parts;
    }
    
    /**
     * A part is a patterned duplicate when another part's partID is a strict prefix of its own,
     * its description contains one of the listed words, and the character after that prefix is not
     * a digit. Example: "3001p01" compared with "3001", with "pattern" in its description, has "p"
     * next, so it is dropped unless includePart accepts it. "30011" has "1" next and is kept. A
     * part compared with itself fails the length test, so it never removes itself.
     */
    public ArrayList<PartData> removePatternedDuplicates(ArrayList<PartData> parts) {
        ArrayList<PartData> newList = new ArrayList<>();
        
        for(PartData part1 : parts) {
            boolean addPart = true;
            for(PartData part2 : parts) {
                if (part1.partID.startsWith(part2.partID) && part1.partID.length() > part2.partID.length()) {
                    if (part1.description.contains("pattern") ||
                        part1.description.contains("sticker") ||
                        part1.description.contains("logo") ||
                        part1.description.contains("badge") ||
                        part1.description.contains("stripe") ||
                        part1.description.contains("pat.") ||
                        part1.description.contains("patt") ||
                        part1.description.contains("print")) {
                        // The length test above guarantees at least one character after the
                        // prefix, and substring takes exactly that character.
                        if (isLetter(part1.partID.substring(part2.partID.length(), part2.partID.length()+1))) {
                            if (!includePart(part1.description)) {
                                addPart = false;
                            }
                        }
                    }
                }
            }
            if (addPart) {
                newList.add(part1);
            }
        }
        return newList;
    }
    
    /**
     * Applies the same test as removePatternedDuplicates but returns the matching parts and
     * ignores preferences. A match whose description includePart accepts therefore appears both
     * here and in removePatternedDuplicates' result.
     */
    public ArrayList<PartData> getPatternedDuplicates(ArrayList<PartData> parts) {
        ArrayList<PartData> newList = new ArrayList<>();
        
        for(PartData part1 : parts) {
            boolean addPart = false;
            for(PartData part2 : parts) {
                if (part1.partID.startsWith(part2.partID) && part1.partID.length() > part2.partID.length()) {
                    if (part1.description.contains("pattern") ||
                        part1.description.contains("sticker") ||
                        part1.description.contains("logo") ||
                        part1.description.contains("badge") ||
                        part1.description.contains("stripe") ||
                        part1.description.contains("pat.") ||
                        part1.description.contains("patt") ||
                        part1.description.contains("print")) {
                        if (isLetter(part1.partID.substring(part2.partID.length(), part2.partID.length()+1))) {
                            addPart = true;
                        }
                    }
                }
            }
            if (addPart) {
                newList.add(part1);
            }
        }
        return newList;
    }
    
    /**
     * Any character that Integer.parseInt rejects, such as "p" or "-", returns true; a digit such
     * as "7" returns false.
     */
    private boolean isLetter(String l) {
        try {
            Integer.parseInt(l);
        }
        catch( NumberFormatException ex ) {
            return true;
        }
        return false;
    }
    
    /**
     * Drops every part whose description hits any skipPart category, whatever the configuration
     * says.
     */
    public ArrayList<PartData> getRegularParts(ArrayList<PartData> parts) {
        ArrayList<PartData> newList = new ArrayList<>();
        
        for(PartData part : parts) {
            if (!skipPart(part.description)) {
                newList.add(part);
            }
        }
        return newList;
    }
    
    /**
     * Keeps only parts in a category the user switched on. Because skipPart rejects every
     * description includePart accepts, this list never overlaps getRegularParts.
     */
    public ArrayList<PartData> getUserPreferenceParts(ArrayList<PartData> parts) {
        ArrayList<PartData> newList = new ArrayList<>();
        
        for(PartData part : parts) {
            if (includePart(part.description)) {
                newList.add(part);
            }
        }
        return newList;
    }
    
    /**
     * Tests run in order and the first enabled match wins. All tests are case-sensitive prefix or
     * substring checks, so a description reading "Duplo" does not match "duplo".
     */
    private boolean includePart(String description) {
        if (config.includeTilde && description.startsWith("~"))
            return true;
        if (config.includeUnderscore && description.startsWith("_"))
            return true;
        if (config.includeAssemblies && (description.contains("complete") ||
                description.contains("shortcut") ||
                description.contains("extended") ||
                description.contains("retracted") ||
                description.contains("sprue")))
            return true;
        if (config.includeClikits && (description.contains("clikits") ||
                                      description.contains("clikit")))
            return true;
        if (config.includeDuplo && description.contains("duplo"))
            return true;
        if (config.includePrimo && description.contains("primo"))
            return true;
        if (config.includeQuatro && description.contains("quatro"))
            return true;
        if (config.includeModulex && description.contains("modulex"))
            return true;
        if (config.includeBelville && description.contains("belville"))
            return true;
        if (config.includeFabuland && description.contains("fabuland"))
            return true;
        if (config.includeMursten && description.contains("mursten"))
            return true;
        if (config.includeZnap && description.contains("znap"))
            return true;
        if (config.includeBionicle && description.contains("bionicle"))
            return true;
        if (config.includeHeroFactory && (description.contains("herofactory") || 
                                          description.contains("hero factory")))
            return true;
        if (config.includeScala && description.contains("scala"))
            return true;
        if (config.includeNeedsWork && description.contains("needs work"))
            return true;  
        return false;
    }
    
    /**
     * Checks the same categories as includePart without consulting the configuration, so any
     * description includePart can accept is rejected here.
     */
    private boolean skipPart(String description) {
        if (description.startsWith("~")) {
            return true;
        }
        if (description.startsWith("_")) {
            return true;
        }
        if (description.contains("complete") ||
            description.contains("shortcut") ||
            description.contains("extended") ||
            description.contains("retracted") ||
            description.contains("sprue")) {
            return true;
        }
        if (description.contains("clikits") ||
            description.contains("clikit")) {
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
        if (description.contains("herofactory") || 
                description.contains("hero factory")) {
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
    
    /**
     * fileName keeps its subfolder, so subparts go to parts/s/... and hi-res primitives go to
     * p/48/.... renameTo does not create that directory, so it must already exist; a part that
     * could not be moved stays in its list.
     */
    public void removeAndDeletePartFile(PartData part, String destinationDir) {
        
        // The source is moved with File.renameTo rather than deleted. renameTo reports failure by
        // returning false, which it may do, for example, when moving across file systems.
        File sourceFile = new File(part.filePath);
        
        // A MODELS part matches neither branch, so nothing is moved or removed.
        if (part.partType == Enumerations.PartTypes.PARTS || part.partType == Enumerations.PartTypes.SUB_PARTS) { //move parts
            File destinationFile = new File(destinationDir + "parts/" + part.fileName);
            if (sourceFile.renameTo(destinationFile)) {
                // The part is removed from both lists. ArrayList.remove matches by equals and
                // simply returns false for the list that lacks the part.
                partFiles.remove(part);
                subPartFiles.remove(part);
            }
        }
        else if (part.partType == Enumerations.PartTypes.PRIMITIVES || part.partType == Enumerations.PartTypes.HI_RES_PRIMITIVES) { //move primitives
            File destinationFile = new File(destinationDir + "p/" + part.fileName);
            if (sourceFile.renameTo(destinationFile)) {
                primitiveFiles.remove(part);
                hiResFiles.remove(part);
            }
        }
    }
    
    @Override
    public String toString() {
        StringBuilder strBuffer = new StringBuilder();

        // Lists only the cached partFiles, one "fileName description" line each, so the result is
        // empty until readPartFiles has filled them.
        for(PartData d : partFiles) {
            strBuffer.append(d.fileName).append(" ").append(d.description).append("\n");
        }
        return strBuffer.toString();
    }
}
