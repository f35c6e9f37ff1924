/*
 * Holds application-wide settings in one shared, mutable instance: connection and proxy options,
 * the include flags PartsLibrary uses to filter parts, and the library paths derived from the
 * LDraw directory. The path fields stay null, and partFolders stays empty, until setLDrawDir runs.
 */
package com.library.main;

import java.util.EnumMap;
import java.util.Map;

public class Configuration {
    
    public final boolean keepLogs = false;
    public int maxFileAge = 60;

    public String ldrawDir = null;
    public int connectionTimeOut = 7;
    public Enumerations.ProxyTypes proxyType = Enumerations.ProxyTypes.SYSTEM_SETTINGS;
    public String proxyName = "";
    public int proxyPort = 0;
    public boolean proxyAuthentication = true;
    public String proxyUserID = "";
    public char[] proxyPassword = new char[0];
    public boolean proxySavePassword = false;

    public boolean includeRegularParts = true;
    /**
     * includeTilde, includeUnderscore, includeAssemblies and includeNeedsWork, together with the
     * family flags below, are what PartsLibrary.includePart reads. A flag left false leaves its
     * category filtered out.
     */
    public boolean includeTilde = false;
    public boolean includeUnderscore = false;
    public boolean includeAssemblies = false;
    public boolean includePatternedDuplicates = false;
    public boolean includeNeedsWork = false;
    public boolean includePrimitives = false;
    public boolean includeSubParts = false;
    public boolean includeHiResPrimitives = false;
    public boolean includeDuplo = false;
    public boolean includePrimo = false;
    public boolean includeQuatro = false;
    public boolean includeClikits = false;
    public boolean includeModulex = false;
    public boolean includeMursten = false;
    public boolean includeZnap = false;
    public boolean includeBionicle = false;
    public boolean includeHeroFactory = false;
    public boolean includeBelville = false;
    public boolean includeFabuland = false;
    public boolean includeScala = false;

    public boolean openRecentModel = true;

    public boolean updateColorBar = true;
    public boolean changeDefaultColor = true;

    public String partsListFile; 
    public String colorFile;
    public String colorFolder;
    public String updateFolder;
    public String backupFolder;
    /**
     * Maps each part type to {base folder, subfolder}. PartsLibrary joins the two and keeps the
     * subfolder in each file's name.
     */
    public final Map<Enumerations.PartTypes, String[]> partFolders = new EnumMap<>(Enumerations.PartTypes.class);
    
//////////////////////////////////////////////////////////////////////////////
    
    private static Configuration instance = null;
    
    /**
     * Created lazily under the class lock. The empty private constructor leaves every field at its
     * initialiser.
     */
    public static Configuration getInstance() {
        synchronized (Configuration.class) {
            if (instance == null) {
                instance = new Configuration();
            }
        }
        return instance;
    }
    
    private Configuration() {
        
    }
    
    /**
     * The directory is joined by plain concatenation, so it must end with a separator. Example:
     * "/ldraw/" gives "/ldraw/parts/". Call this before PartsLibrary.getInstance().
     */
    public void setLDrawDir(String ldrawDir) {
        this.ldrawDir = ldrawDir;
        // Changing the directory after PartsLibrary exists leaves its construction-time scan on
        // the old parts folder, while the primitive and subpart readers use the new folders on
        // their next call.
        partsListFile = ldrawDir + "Parts.lst"; 
        colorFile = ldrawDir + "LDConfig.ldr";
        // These three are bare folder names and are not joined to ldrawDir.
        colorFolder = "COLOR_PARTS/";
        updateFolder = "UPDATE_FILES/";
        backupFolder = "BACKUP_FILES/";
        partFolders.put(Enumerations.PartTypes.PARTS, new String[]{ldrawDir + "parts/", ""});
        partFolders.put(Enumerations.PartTypes.SUB_PARTS, new String[]{ldrawDir + "parts/", "s/"});
        partFolders.put(Enumerations.PartTypes.PRIMITIVES, new String[]{ldrawDir + "p/", ""});
        partFolders.put(Enumerations.PartTypes.HI_RES_PRIMITIVES, new String[]{ldrawDir + "p/", "48/"});
        partFolders.put(Enumerations.PartTypes.MODELS, new String[]{ldrawDir + "MODELS/", ""});
    }
    
}
