/* Stand-in of the host platform: told of each cell a list control shows; it may change what the cell shows. */
package kd.bos.entity.datamodel.events;

public interface PackageDataListener {

    void packageData(PackageDataEvent e);
}
