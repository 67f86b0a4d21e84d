/* Stand-in of the host platform: the look of a confirm box. */
package kd.bos.form;

public enum ConfirmTypes {
    Default
}
