/* Stand-in of the host platform: hears the row clicks of a list control. */
package kd.bos.list.events;

public interface ListRowClickListener {

    default void listRowClick(ListRowClickEvent evt) {
    }
}
