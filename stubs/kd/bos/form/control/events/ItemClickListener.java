/* Stand-in of the host platform: listens to the items of a toolbar: before the click (which may cancel it) and the click. */
package kd.bos.form.control.events;

public interface ItemClickListener {

    default void beforeItemClick(BeforeItemClickEvent evt) {
    }

    default void itemClick(ItemClickEvent evt) {
    }
}
