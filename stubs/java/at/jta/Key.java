/*
 * Stand-in for the Windows registry library's Key (at.jta): a root key handle and a path below
 * it, as Regor.saveDword uses them. See Regor for where the values are kept.
 */
package at.jta;

public class Key {

    private int key;
    private String path = "";

    public Key() {
    }

    Key(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
