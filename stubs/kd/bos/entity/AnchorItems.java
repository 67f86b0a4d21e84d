/* Stand-in of the host platform: an item of an anchor control: the key of the panel it leads to and its caption. */
package kd.bos.entity;

public class AnchorItems {

    private String target;

    private String caption;

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    @Override
    public String toString() {
        return caption == null || caption.isEmpty() ? target : target + " " + caption;
    }
}
