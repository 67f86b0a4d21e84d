/*
 * Stand-in of the HR SDK: the base of plug-ins that fill a form's anchor control
 * ("anchorcontrolap") after the data is bound. The subclass names the path of containers from
 * the form's content down to the panel holding the anchored panels (getFlexPatch), extra anchor
 * keys and the anchors to hide. The items are the children of that panel, in the definition's
 * order (a control's "parent" names its container), whose key starts with "fs_" or is an extra
 * key, less the hidden ones, each with its caption ("name"). The items are kept in the page cache
 * until clearAnchorCacheItems, as the host keeps them between requests.
 */
package kd.sdk.hr.common.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.AnchorItems;
import kd.bos.ext.form.control.AnchorControl;
import kd.bos.mvc.base.BaseView;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import standin.Forms;

public abstract class BaseAnchorItemBindPlugin extends HRDynamicFormBasePlugin {

    private static final String ANCHOR_CONTROL_KEY = "anchorcontrolap";

    private static final String CACHE_KEY = "anchoritems";

    public abstract String[] getFlexPatch();

    protected Set<String> getExtraAnchorKeys() {
        return new HashSet<>();
    }

    protected Set<String> getInvisibleAnchorKeys() {
        return new HashSet<>();
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        bindAnchorItems();
    }

    protected void clearAnchorCacheItems() {
        getPageCache().remove(CACHE_KEY);
    }

    protected void bindAnchorItems() {
        AnchorControl anchorControl = getView().getControl(ANCHOR_CONTROL_KEY);
        if (anchorControl == null) {
            return;
        }
        String cached = getPageCache().get(CACHE_KEY);
        List<AnchorItems> items = cached == null ? anchorItems() : JSON.parseArray(cached, AnchorItems.class);
        getPageCache().put(CACHE_KEY, JSON.toJSONString(items));
        anchorControl.clearItems();
        anchorControl.addItems(items);
    }

    private List<AnchorItems> anchorItems() {
        JSONObject definition = ((BaseView) getView()).getDefinition();
        JSONObject controls = definition.getJSONObject("controls");
        List<AnchorItems> items = new ArrayList<>();
        String parent = null;
        for (String key : getFlexPatch()) {
            if (parent != null && !parent.equals(Forms.controlSpec(definition, key).getString("parent"))) {
                return items;
            }
            parent = key;
        }
        Set<String> extra = getExtraAnchorKeys();
        Set<String> invisible = getInvisibleAnchorKeys();
        for (String key : controls.keySet()) {
            JSONObject spec = Forms.controlSpec(definition, key);
            if (parent != null && parent.equals(spec.getString("parent")) && (key.startsWith("fs_") || extra.contains(key))
                && !invisible.contains(key)) {
                AnchorItems item = new AnchorItems();
                item.setTarget(key);
                item.setCaption(spec.getString("name"));
                items.add(item);
            }
        }
        return items;
    }
}
