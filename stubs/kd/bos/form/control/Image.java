/* Stand-in of the host platform: an image; its address is shown on the view. */
package kd.bos.form.control;

public class Image extends Control {

    public void setUrl(String url) {
        view().setState(getKey(), "url", url);
    }
}
