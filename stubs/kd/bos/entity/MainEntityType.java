/* Stand-in of the host platform: the type of a main entity (a bill, base data or a form's data). */
package kd.bos.entity;

public class MainEntityType extends RefEntityType {

    public MainEntityType(String name) {
        super(name);
    }

    /** A copy holding the same properties, to which a form may add its own. */
    @Override
    public Object clone() throws CloneNotSupportedException {
        MainEntityType copy = new MainEntityType(getName());
        getProperties().forEach(copy.getProperties()::add);
        return copy;
    }
}
