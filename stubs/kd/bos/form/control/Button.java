/* Stand-in of the host platform: a button or link of a form; clicking it fires its click listeners. */
package kd.bos.form.control;

public class Button extends Control {
}
