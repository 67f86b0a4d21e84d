/* Stand-in of the host platform: the metadata of a flex panel built by code; createControl gives its layout and its items' controls. */
package kd.bos.metadata.form.container;

import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.metadata.form.ContainerAp;
import kd.bos.metadata.form.ControlAp;

public class FlexPanelAp extends ContainerAp<Object> {

    private String direction;

    private String alignItems;

    private String alignSelf;

    private String justifyContent;

    private boolean wrap = true;

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setAlignItems(String alignItems) {
        this.alignItems = alignItems;
    }

    public void setAlignSelf(String alignSelf) {
        this.alignSelf = alignSelf;
    }

    public void setJustifyContent(String justifyContent) {
        this.justifyContent = justifyContent;
    }

    public void setWrap(boolean wrap) {
        this.wrap = wrap;
    }

    public void setAlignContent(String alignContent) {
        setLayout("aligncontent", alignContent);
    }

    /** A hidden panel is not drawn until it is shown. */
    public void setHidden(boolean hidden) {
        setLayout("hidden", hidden);
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> control = super.createControl();
        control.put("type", "flexpanel");
        control.put("direction", direction);
        control.put("alignitems", alignItems);
        control.put("alignself", alignSelf);
        control.put("justifycontent", justifyContent);
        control.put("wrap", wrap);
        control.put("items", getItems().stream().map(ControlAp::createControl).collect(Collectors.toList()));
        return control;
    }
}
