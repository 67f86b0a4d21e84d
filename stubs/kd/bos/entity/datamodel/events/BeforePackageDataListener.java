/* Stand-in of the host platform: told of the page of rows a list control is about to show. */
package kd.bos.entity.datamodel.events;

public interface BeforePackageDataListener {

    void beforePackageData(BeforePackageDataEvent e);
}
