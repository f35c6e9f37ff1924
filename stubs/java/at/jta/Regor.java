/*
 * Stand-in for the Windows registry library (at.jta.Regor), which no package registry serves.
 * It keeps each value it is given under the key's path in the user's java.util.prefs store, the
 * path's backslashes becoming node separators, so the value can be read back on any system.
 */
package at.jta;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class Regor {

    public static final Key HKEY_CURRENT_USER = new Key(0x80000001);

    public Regor() {
    }

    /**
     * Stores value, a decimal number, as an int named name under key's path, and flushes it.
     */
    public void saveDword(Key key, String name, String value) throws BackingStoreException {
        Preferences node = Preferences.userRoot().node(key.getPath().replace('\\', '/'));
        node.putInt(name, Integer.parseInt(value));
        node.flush();
    }
}
