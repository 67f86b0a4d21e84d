/* Stand-in of the host platform: how a message box looks (on mobile, an image with text). */
package kd.bos.form;

public enum MessageTypes {
    Default, ImageWithText_m
}
