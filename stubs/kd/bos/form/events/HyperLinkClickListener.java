/* Stand-in of the host platform: listens to clicks on the links of an entry grid's cells. */
package kd.bos.form.events;

public interface HyperLinkClickListener {

    void hyperLinkClick(HyperLinkClickEvent evt);
}
