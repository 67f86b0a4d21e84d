/*
 * After every data bind, pushes a fixed encoded custom style into the flexpanelap1 control's
 * metadata so that part of the card view is hidden; rebinding reapplies it.
 */
package kd.hr.hdm.formplugin.reg.common;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;

public final class CardViewTplPlugin extends AbstractBillPlugIn {

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        hideListSetting();
    }

    private void hideListSetting() {
        Map<String, Object> config = new HashMap<>(1);
        config.put("cstyles", "eyJ0eXBlIjoiMCIsImNvbnRlbnQiOiIkID4gZGl2ID4gZGl2ID4gZGl2ID4gZGl2ID4gZGl2ID4gZGl2IC50YWJsZS1jb25maWctb3BlcmF0aW9uIHsgZGlzcGxheTogbm9uZTsgfSJ9");
        getView().updateControlMetadata("flexpanelap1", config);
    }

}
