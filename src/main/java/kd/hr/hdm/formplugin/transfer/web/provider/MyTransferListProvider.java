/*
 * Adds an approver column to list pages. After the base provider loads a page, a string property
 * is added to the row type. The workflow service is then asked for the process status of each
 * row's primary key, and each row gets its current node name followed by up to three participant
 * names. Any lookup failure is logged and rethrown as a system-error KDException, so the page load
 * fails instead of showing partial data.
 */
package kd.hr.hdm.formplugin.transfer.web.provider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.api.BizProcessStatus;

/**
 * @descr 列表审批人自定义列数据提供器
 */
public class MyTransferListProvider extends ListDataProvider {

    private static final Log LOGGER = LogFactory.getLog(MyTransferListProvider.class);

    /**
     * Name of the added property, and the key under which each row's text is set.
     */
    public static final String APPROVER = "approver";

    @Override
    public DynamicObjectCollection getData(int start, int limit) {

        // 获取基础列表数据
        DynamicObjectCollection rows = super.getData(start, limit);

        // An empty page skips the workflow call, and the approver property is then never added to
        // the type.
        if (rows.isEmpty()) {
            return rows;
        }

        // 增加动态实体属性，并为列表中每行数据的动态实体子属性赋值
        addMyTransferDynamicProperty(rows);

        return rows;
    }

    /**
     * 增加动态实体属性，并为列表中每行数据的动态实体子属性赋值
     * @param collection 数据单
     */
    private void addMyTransferDynamicProperty(DynamicObjectCollection collection) {
        // 新增属性：审批人
        DynamicSimpleProperty approver = new DynamicSimpleProperty(APPROVER, String.class, null);
        // The property goes on the type shared by all rows, so it exists even on rows that end up
        // with no value.
        collection.getDynamicObjectType().addProperty(approver);

        if (collection.isEmpty()) {
            return;
        }

        List<String> pkIds = new ArrayList<>();
        for (DynamicObject dynObj : collection) {
            if (null == dynObj) {
                continue;
            }
            // The same string form of the key is used again below to look up each row's text, so
            // both loops must convert keys the same way.
            String pkIdStr = String.valueOf(dynObj.getPkValue());
            if (null == pkIdStr || pkIdStr.trim().isEmpty()) {
                continue;
            }
            pkIds.add(pkIdStr);
        }

        if (pkIds.isEmpty()) {
            return;
        }

        long t1 = System.currentTimeMillis();

        Map<String, String> customColumnDataMap = new HashMap<>();
        try {
            // 获取数据单各动态列自定义字段中的数据
            customColumnDataMap = getCustomColumnData(pkIds);
        } catch (Exception e) {
            LOGGER.error("addMyTransferDynamicProperty error:", e);
            throw new KDException(e, BosErrorCode.systemError);
        }

        long t2 = System.currentTimeMillis();
        LOGGER.info("customColumn calculate costs: " + (t2 - t1) + " ms");

        // A null or empty map leaves every row without an approver value.
        if (null == customColumnDataMap || customColumnDataMap.isEmpty()) {
            return;
        }

        for (DynamicObject dynObj : collection) {
            if (null == dynObj) {
                continue;
            }
            String pkIdStr = String.valueOf(dynObj.getPkValue());
            if (null == pkIdStr || pkIdStr.trim().isEmpty()) {
                continue;
            }
            String customColumnValue = customColumnDataMap.get(pkIdStr);
            if (null == customColumnValue || customColumnValue.isEmpty()) {
                continue;
            }
            // 为审批人属性赋值
            dynObj.set("approver", customColumnValue);
        }

        long t3 = System.currentTimeMillis();
        LOGGER.info("customColumn setData costs: " + (t3 - t2) + " ms");
    }

    /**
     * Returns a map from business key to display text; a key whose statuses give no node name gets
     * no entry, and empty input returns null.
     */
    private Map<String, String> getCustomColumnData(List<String> pkIds) {
        if (null == pkIds || pkIds.isEmpty()) {
            return null;
        }
        // 初始化待返回的结果MAP
        Map<String, String> auditorsMap = new HashMap<>(pkIds.size());
        String[] ids = new String[pkIds.size()];
        pkIds.toArray(ids);
        // 用工作流提供的ServiceHelper调用API查询List<BizProcessStatus>再进行数据处理
        Map<String, List<BizProcessStatus>> allPro = new HashMap<>();
        try {
            allPro = WorkflowServiceHelper.getBizProcessStatus(ids);
        } catch (Exception e) {
            LOGGER.error("getCustomColumnData error1,", e);
            throw new KDException(e, BosErrorCode.systemError);
        }

        // No status at all gives an empty map, which the caller treats as nothing to set.
        if (allPro.isEmpty()) {
            return auditorsMap;
        }

        Set<Map.Entry<String, List<BizProcessStatus>>> entrySet = allPro.entrySet();

        for (Map.Entry<String, List<BizProcessStatus>> entry : entrySet) {
            if (null == entry) {
                continue;
            }
            List<BizProcessStatus> node = entry.getValue();
            if (null == node || node.isEmpty()) {
                continue;
            }
            int count = 0;
            String nodeName = "";
            StringBuilder participantName = new StringBuilder();
            StringBuilder msg = new StringBuilder();
            try {
                for (BizProcessStatus e : node) {
                    if (null == e) {
                        continue;
                    }
                    String auditor = e.getParticipantName();
                    if (auditor == null || auditor.trim().isEmpty()) {
                        continue;
                    }
                    participantName.append(",").append(auditor);
                    // The node name is overwritten for each counted participant, so the text shows
                    // the node of the last one counted.
                    nodeName = e.getCurrentNodeName();
                    count++;
                    // 设置最多显示3个审核人
                    if (3 == count) {
                        // 只显示前3个审核人再加...
                        participantName.append("...");
                        break;
                    }
                }

                // nodeName is set only when a participant was counted, so a status list with no
                // named participants is skipped and gets no map key.
                if (null == nodeName || nodeName.isEmpty()) {
                    continue;
                }

                msg.append(nodeName);
                if (participantName.toString().isEmpty()) {
                    continue;
                }
                msg.append('/');
                // Removes the leading comma added before the first name.
                msg.append(participantName.toString().replaceFirst(",", ""));
            } catch (Exception e) {
                LOGGER.error("getCustomColumnData error2,", e);
                throw new KDException(e, BosErrorCode.systemError);
            }
            auditorsMap.put(entry.getKey(), msg.toString());
        }
        return auditorsMap;
    }
}
