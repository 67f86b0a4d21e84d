/*
 * Stand-in of the host platform: the plug-in base of a portal page whose grid container holds
 * cards (forms its definition embeds, each in its own container); refreshing the container binds
 * every card again.
 */
package kd.bos.portal.pluginnew;

import com.alibaba.fastjson.JSONObject;

import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.base.BaseView;

public class GridContainerPlugin extends AbstractFormPlugin {

    public void refreshGridContainer() {
        JSONObject cards = ((BaseView) getView()).getDefinition().getJSONObject("embeds");
        if (cards != null) {
            cards.keySet().forEach(container -> getView().updateView(container));
        }
    }
}
