/* Stand-in of the host platform: an anchor control, listing items that lead to the panels of a form; its items are shown on the view. */
package kd.bos.ext.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.AnchorItems;
import kd.bos.form.control.Control;

public class AnchorControl extends Control {

    /** Adds items after those the control holds. */
    public void addItems(List<AnchorItems> items) {
        List<AnchorItems> all = new ArrayList<>(getItems());
        all.addAll(items);
        view().setState(getKey(), "items", all);
    }

    public void clearItems() {
        view().setState(getKey(), "items", new ArrayList<AnchorItems>());
    }

    @SuppressWarnings("unchecked")
    private List<AnchorItems> getItems() {
        Object items = view().getState(getKey(), "items");
        return items == null ? new ArrayList<>() : (List<AnchorItems>) items;
    }
}
