/*
 * Batch form for ending part-time assignments. beforeBindData loads the hdm_empposorgrel records
 * whose ids the caller passed as the "ids" custom parameter, and fills one entry row per record.
 * The endparttime operation gathers each row's end date and change action and hands them back to
 * the parent form; nothing is saved here.
 */
package kd.hr.hdm.formplugin.parttime.web;

import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.DatePattern;
import kd.hr.hbp.common.util.DateUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.hpfs.utils.RepositoryUtils;

/**
 * 批量兼职结束
 */
public final class BatchParttimeEndListPlugin extends AbstractListPlugin {

    private static final String END_PARTTIEM = "endparttime";

    private static final String FIELD_PARTENDDATE = "partenddate";


    @Override
    public void beforeBindData(EventObject e) {

        FormShowParameter formShowParameter = getView().getFormShowParameter();
        // Supplied by the opening form; the records are fetched with an "in" filter on these ids,
        // and rows are added in the order of the returned array.
        List<Long> ids = (List<Long>) formShowParameter.getCustomParam("ids");

        DynamicObject[] empposorgrels = RepositoryUtils
                .queryDynamicObjects(
                        "hdm_empposorgrel",
                        "id,assignment,isprimary,employee,startdate,company," +
                                "position,job",
                        new QFilter[]{new QFilter("id", "in", ids)});


        // Index of the row just added by addNew, which matches only while the entry holds no rows
        // before the loop.
        int i = 0;
        for (DynamicObject empposorgrel : empposorgrels) {
            getModel().getEntryEntity("entryentity").addNew();


            boolean isPrimary = empposorgrel.getBoolean("isprimary");

            DynamicObject employee = empposorgrel.getDynamicObject("employee");


            DynamicObject affaction = null;

            // The default change action depends on whether the assignment is primary: a primary
            // record gets the enabled hpfs_chgaction numbered 101400_S, and any other record gets
            // the one numbered 101100_S.
            if (isPrimary) {
                affaction = RepositoryUtils.queryDynamicObject("hpfs_chgaction",
                        "id", new QFilter[]{new QFilter("number", "=", "101400_S")
                                .and("enable", "=", "1")});
            } else {
                affaction = RepositoryUtils.queryDynamicObject("hpfs_chgaction",
                        "id", new QFilter[]{new QFilter("number", "=", "101100_S")
                                .and("enable", "=", "1")});
            }

            getModel().setValue("id", empposorgrel.getLong("id"), i);
            getModel().setValue("name", employee.getString("name"), i);
            getModel().setValue("empnumber", employee.getString("empnumber"), i);
            getModel().setValue("affaction", affaction, i);
            getModel().setValue("partstartdate", empposorgrel.getDate("startdate"), i);
            getModel().setValue("acompany", empposorgrel.getDynamicObject("company"), i);
            // The admin org is read through the assignment; without an assignment the field is set
            // to null.
            getModel().setValue("ba_po_adminorg", null != empposorgrel.get("assignment") ? empposorgrel.getDynamicObject("assignment").getDynamicObject("adminorg") : null, i);
            getModel().setValue("ba_po_position", empposorgrel.getDynamicObject("position"), i);
            getModel().setValue("ba_po_job", empposorgrel.get("job"), i);

            i++;
        }


    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        if (HRStringUtils.equals(operateKey, END_PARTTIEM)) {

            DynamicObjectCollection entryentity = getModel().getEntryEntity("entryentity");

            Map<String, Object> returnData = new HashMap<String, Object>(16);

            // Rows whose action the user cleared are skipped and left out of the result.
            for (DynamicObject entity : entryentity) {
                DynamicObject action = entity.getDynamicObject("affaction");
                // 执行变动事由不填时不执行兼职结束业务
                if (null == action) {
                    continue;
                }
                Date partEndDate = entity.getDate(FIELD_PARTENDDATE);
                // A single row with an action but no end date cancels the whole operation and
                // returns nothing, even for rows already read.
                if (null == partEndDate) {
                    getView().showErrorNotification("兼职结束日期必填。");
                    args.setCancel(true);
                    return;
                }
                Long id = entity.getLong("id");

                Map<String, Object> result = new HashMap<String, Object>(16);
                result.put(FIELD_PARTENDDATE, DateUtils.dateToString(partEndDate, DatePattern.YYYY_MM_DD));
                result.put("affactionId", action.getLong("id"));

                // Keyed by the record id as a string, so record 123 becomes key "123". Its value
                // holds partenddate formatted with DatePattern.YYYY_MM_DD and affactionId as the
                // action's id.
                returnData.put(id+"",result);
            }

            // If every row was skipped, an empty map is still returned and the form still closes.
            getView().returnDataToParent(returnData);
            getView().close();
        }
    }
}
