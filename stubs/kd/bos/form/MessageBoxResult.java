/* Stand-in of the host platform: the button a user answered a message box with (the runner's OK answers Yes). */
package kd.bos.form;

public enum MessageBoxResult {
    Yes, No, Cancel, None, OK
}
