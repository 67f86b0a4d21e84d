/*
 * Retries the effect operation for the rows a user selected in the entryentity grid of a batch
 * page. checkSelectRows is meant to run first and warns when nothing is selected. retry collects
 * the primary keys of the selected entry rows, runs the effect operation locally on the given
 * entity, shows the operation result and then refreshes the page.
 */
package kd.hr.hdm.business.domain.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.service.operation.OperationServiceImpl;

/**
 * 批量单据生效失败的分录重试
 */
public final class RetryUtil {

    private static final String ENTRY = "entryentity";

    private RetryUtil() {
    }

    /**
     * 是否选择了要重试的分录，未选择时提示
     */
    public static boolean checkSelectRows(IFormView view) {
        // The grid control and the model's entry collection share the key entryentity, so selected
        // row indexes line up with indexes in the collection.
        EntryGrid grid = view.getControl(ENTRY);
        if (grid.getSelectRows().length == 0) {
            view.showTipNotification(ResManager.loadKDString("请选择要重试的数据。", "RetryUtil_0", "hr-hdm-business"));
            return false;
        }
        return true;
    }

    /**
     * 选中分录的单据重新生效，提示结果后刷新页面
     *
     * @param appId 单据所属应用
     * @param entityNumber 分录单据的实体
     */
    public static void retry(IFormView view, String appId, String entityNumber) {
        EntryGrid grid = view.getControl(ENTRY);
        DynamicObjectCollection entries = view.getModel().getEntryEntity(ENTRY);
        List<Object> billIds = new ArrayList<>();
        // Each selected index is read from the model's entry rows, and that row's primary key is
        // passed to the operation as a bill id.
        for (int row : grid.getSelectRows()) {
            billIds.add(entries.get(row).getPkValue());
        }
        OperateOption option = OperateOption.create();
        // currbizappid tells the effect operation which application it runs under.
        option.setVariableValue("currbizappid", appId);
        OperationResult result = new OperationServiceImpl().localInvokeOperation("effect", entityNumber, billIds.toArray(), option);
        view.showOperationResult(result);
        // Refreshing reloads the entries so that the rows for retried bills show their new state.
        view.invokeOperation("refresh");
    }
}
