/* Stand-in of the host platform: a QR code control; the address it encodes is shown on the view. */
package kd.bos.form.control;

public class QRCode extends Control {

    public void setUrl(String url) {
        view().setState(getKey(), "url", url);
    }
}
