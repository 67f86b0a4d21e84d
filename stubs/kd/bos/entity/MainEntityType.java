/* Stand-in of the host platform: the type of a main entity (a bill, base data or a form's data). */
package kd.bos.entity;

public class MainEntityType extends RefEntityType {

    public MainEntityType(String name) {
        super(name);
    }
}
