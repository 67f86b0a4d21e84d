/* Stand-in of the host platform: adds filters to a list control before it reads its rows. */
package kd.bos.form.events;

public interface SetFilterListener {

    void setFilter(SetFilterEvent e);
}
