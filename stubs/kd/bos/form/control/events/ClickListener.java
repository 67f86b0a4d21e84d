/* Stand-in of the host platform: told before a control is clicked (it may cancel) and when it is clicked. */
package kd.bos.form.control.events;

import java.util.EventObject;

public interface ClickListener {

    default void beforeClick(BeforeClickEvent evt) {
    }

    default void click(EventObject evt) {
    }
}
