/* Stand-in of the host platform: the developer (ISV) whose extensions run: its id prefixes the keys of the fields it adds. */
package kd.bos.entity;

public class ISVInfo {

    private final String id;

    public ISVInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
