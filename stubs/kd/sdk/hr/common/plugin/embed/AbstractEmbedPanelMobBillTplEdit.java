/* Stand-in of the HR SDK: the base of mobile bill plug-ins with embedded panels; a mobile bill's panels work as the web bill's (AbstractEmbedPanelBillTplEdit). */
package kd.sdk.hr.common.plugin.embed;

public abstract class AbstractEmbedPanelMobBillTplEdit extends AbstractEmbedPanelBillTplEdit {
}
