/* Stand-in of the host platform: a container (panel) of a form; it may be clicked. */
package kd.bos.form.container;

import kd.bos.form.control.Control;

public class Container extends Control {
}
