/*
 * Stand-in of the HR SDK: an embedded panel of a bill: the panel (and its anchor), the container
 * its form is shown in, the bill's field that says whether the application handles it, and the
 * bill's switch that shows it.
 */
package kd.sdk.hr.common.bean;

public class EmbedPanelConfig {

    private final String panelKey;

    private final String containerKey;

    private final String paramFieldKey;

    private final String showFieldKey;

    public EmbedPanelConfig(String panelKey, String containerKey, String paramFieldKey, String showFieldKey) {
        this.panelKey = panelKey;
        this.containerKey = containerKey;
        this.paramFieldKey = paramFieldKey;
        this.showFieldKey = showFieldKey;
    }

    public String getPanelKey() {
        return panelKey;
    }

    public String getContainerKey() {
        return containerKey;
    }

    public String getParamFieldKey() {
        return paramFieldKey;
    }

    public String getShowFieldKey() {
        return showFieldKey;
    }
}
