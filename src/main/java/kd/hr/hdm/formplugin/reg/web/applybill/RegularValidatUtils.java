/*
 * Rejects list operations when no row is selected by throwing a localized KDBizException, so
 * callers such as batchRegApply can assume a non-empty selection.
 */
package kd.hr.hdm.formplugin.reg.web.applybill;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.KDBizException;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;

/**
 * 转正申请单校验
 */
public class RegularValidatUtils {

    private RegularValidatUtils(){
        //隐藏掉构造方法
    }

    public static void checkIsSelect(AbstractFormPlugin plugin){
        // The cast requires a list-view plugin.
        IListView listView = (IListView) plugin.getView();
        // 未选中
        ListSelectedRowCollection selectedRows = listView.getSelectedRows();
        if (selectedRows.size() == 0) {
            throw new KDBizException(ResManager.loadKDString("请选择要执行的数据。",
                    "RegularValidatUtils_0",
                    "hr-hdm-formplugin", new Object[0]));
        }
    }
}
