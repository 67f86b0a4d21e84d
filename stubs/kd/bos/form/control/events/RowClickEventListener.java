/* Stand-in of the host platform: listens to clicks on the rows of an entry grid (a card entry's rows on mobile). */
package kd.bos.form.control.events;

public interface RowClickEventListener {

    default void entryRowClick(RowClickEvent evt) {
    }
}
