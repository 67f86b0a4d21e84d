/* Stand-in of the host platform: a vector icon of a form; it may be clicked. */
package kd.bos.form.control;

public class Vector extends Control {
}
