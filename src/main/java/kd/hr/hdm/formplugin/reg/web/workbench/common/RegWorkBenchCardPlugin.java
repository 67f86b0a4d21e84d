/*
 * The base of the probation workbench's cards: a card shows counts and, clicked, opens the list
 * behind a count in a new tab, titled after the list and carrying the orgs chosen on the
 * workbench (the card's parent page), which the list presets in its filter.
 */
package kd.hr.hdm.formplugin.reg.web.workbench.common;

import kd.bos.form.FormMetadataCache;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.cache.PageCache;

/**
 * 转正工作台卡片
 */
public class RegWorkBenchCardPlugin extends AbstractFormPlugin {

    /**
     * 打开列表：标题为列表的名称，带上工作台选择的组织（borg）与附属管理组织（baffiliateadminorg）
     */
    protected void openListPage(String formId) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_list");
        parameter.setBillFormId(formId);
        parameter.setCaption(FormMetadataCache.getListFormConfig(formId).getCaption().getLocaleValue());
        IPageCache workbench = new PageCache(this.getView().getFormShowParameter().getParentPageId());
        parameter.setCustomParam("borg", workbench.get("borg"));
        parameter.setCustomParam("baffiliateadminorg", workbench.get("baffiliateadminorg"));
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(parameter);
    }

    /**
     * 卡片上显示的数量
     */
    protected String getDisplayText(int count) {
        return String.valueOf(count);
    }
}
