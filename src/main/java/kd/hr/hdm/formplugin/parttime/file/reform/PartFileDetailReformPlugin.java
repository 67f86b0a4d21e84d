/*
 * View-only detail plugin that fills one of two embedded forms from the employment file chosen in
 * its parent view. beforeBindData reads the parent's ermanfile value and, by form id, either fills
 * part-time fields from card data and the related apply and end bills, or fills position and
 * organisation fields from the person's primary file. Both fill paths copy only the field keys
 * that FileBusUtils reports as configured for this view. Afterwards attachment fields are handled
 * and the view is always put in view status.
 */
package kd.hr.hdm.formplugin.parttime.file.reform;

import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hdm.business.domain.parttime.repository.ParttimeApplyRepository;
import kd.hr.hdm.business.domain.parttime.repository.ParttimeEndRepository;
import kd.hr.hdm.business.infrastructure.client.hrpi.PersonExternalService;
import kd.hr.hdm.common.util.HRServiceUtil;
import kd.sdk.hr.hdm.common.enums.parttime.PosTypeEnum;
import kd.sdk.hr.hpfs.business.internal.utils.FileBusUtils;

public class PartFileDetailReformPlugin extends HRDataBaseEdit {

    private static final Log LOGGER = LogFactory.getLog(PartFileDetailReformPlugin.class);

    @Override
    public void beforeBindData(EventObject args) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // The parent view must hold an ermanfile value; its id feeds the part-time path and its
        // person id feeds the primary-file path.
        DynamicObject ermanfile = (DynamicObject) getView().getParentView().getModel().getValue("ermanfile");
        Long erFileId = ermanfile.getLong("id");
        Long personId = ermanfile.getLong("person.id");
        // Any other form id fills nothing and only gets the file-field handling and view status
        // below.
        if (HRStringUtils.equals(formShowParameter.getFormId(), "hdm_partfileinfo_reform")) {
            setValueOfPartInfo(erFileId);
        } else if (HRStringUtils.equals(formShowParameter.getFormId(), "hdm_partempposorg_reform")) {
            setValueOfEmpPosorgrel(personId);
        }
        // 文件字段处理
        FileBusUtils.dealFileView(this.getView());
        getView().setStatus(OperationStatus.VIEW);
    }

    private void setValueOfEmpPosorgrel(Long personId) {
        // The primary file is looked up by person, not by the file the parent shows; if none
        // exists the fields stay unset.
        DynamicObject primaryErManFile = HRServiceUtil.getPrimaryErmanFile(personId);
        if (ObjectUtils.isEmpty(primaryErManFile)) {
            LOGGER.info("primaryErmanfFile is null");
            return;
        }
        // Property keys of this form's model, used below to skip configured keys the model does
        // not declare.
        DataEntityPropertyCollection properties = getModel().getDataEntityType().getProperties();
        Map<String, Object> erManFile = HRServiceUtil.getErManFileById(primaryErManFile.getLong("id"));
        Map<String, Map<String, Object>> configFields = FileBusUtils.getConfigFields(this.getView());
        Iterator<Map.Entry<String, Map<String, Object>>> iterator = configFields.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Map<String, Object>> entry = iterator.next();
            String key = entry.getKey();
            if (HRStringUtils.isEmpty(key) || !properties.containsKey(key)) {
                continue;
            }
            switch (key) {
                case "porgleader":
                    // porgleader is filled from the ids in the file's chargeinfo list, unlike the
                    // other keys, which copy one id each.
                    setPrimaryLeaderInfo(erManFile, "chargeinfo", key);
                    break;
                case "pcmpemp":
                    getModel().setValue(key, erManFile.get("managingscope_id"));
                    break;
                case "company":
                    getModel().setValue(key, erManFile.get("company_id"));
                    break;
                case "bb_po_adminorg":
                    getModel().setValue("bb_po_adminorg", erManFile.get("adminorg_id"));
                    break;
                case "bb_po_position":
                    getModel().setValue("bb_po_position", erManFile.get("position_id"));
                    break;
                case "primarycity":
                    getModel().setValue("primarycity", erManFile.get("location_id"));
                    break;
                case "job":
                    getModel().setValue("job", erManFile.get("job_id"));
                    break;
                default:
                    break;
            }
        }
    }

    private void setValueOfPartInfo(Long erManFileId) {

        // Card fields come back as a list even for one id; only its first entry is used later.
        List<Map<String, Object>> partErManFiles = PersonExternalService.getInstance()
            .invokeGetCardFields(Collections.singletonList(erManFileId));
        // No card data means nothing is filled and the bill queries are skipped.
        if (partErManFiles == null || partErManFiles.size() < 1) {
            return;
        }

        // 查单据兜底数据
        QFilter partFileFilter = new QFilter("bb_po_tid", "=", erManFileId);
        DynamicObject partBill = ParttimeApplyRepository.getInstance()
            .queryOneByFilter("apositiontype, chgreason", partFileFilter);
        // 查结束兼职单
        QFilter erManFileFilter = new QFilter("bb_po_tid", "=", erManFileId);
        DynamicObject partEndBill = ParttimeEndRepository.getInstance().queryOneByFilter("enddate", erManFileFilter);
        Map<String, Object> partTimeMap = buildPartTimeInfo(partErManFiles, partBill, partEndBill);
        // 父页面附件预览字段为空时不赋值
        Object fileView = this.getView().getParentView().getModel().getValue("fileview");
        if (fileView == null) {
            return;
        }
        Map<String, Map<String, Object>> configFields = FileBusUtils.getConfigFields(this.getView());
        Iterator<Map.Entry<String, Map<String, Object>>> iterator = configFields.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Map<String, Object>> entry = iterator.next();
            String key = entry.getKey();
            // Every configured key is set, even ones buildPartTimeInfo did not produce, so those
            // fields are set to null; unlike the other path, keys are not checked against the
            // model.
            if (HRStringUtils.isNotEmpty(key)) {
                this.getModel().setValue(key, partTimeMap.get(key));
            }
        }
        // 需要默认隐藏的字段
        this.getView().setVisible(Boolean.FALSE, "astdposition", "bjob", "ba_po_position");
        // 根据职位类型显示字段
        this.getView().setVisible(Boolean.TRUE, PosTypeEnum.getFiledNameOfPartTime((String) partErManFiles.get(0).get("apositiontype")));
    }

    /**
     * Builds field values keyed by form field key in priority order: card data first, then the
     * change reason from the apply bill, then the end bill's end date overriding the card's file
     * end date.
     */
    private Map<String, Object> buildPartTimeInfo(List<Map<String, Object>> partErmanFiles, DynamicObject partBill,
        DynamicObject partEndBill) {
        Map<String, Object> partTimeMap = new HashMap<>();
        if (!ObjectUtils.isEmpty(partErmanFiles)) {
            Map<String, Object> erManFile = partErmanFiles.get(0);
            partTimeMap.put("effectdate", erManFile.get("filestartdate"));
            partTimeMap.put("enddate", erManFile.get("fileenddate"));
            // lastworkdate starts equal to enddate and is overwritten and cleared together with it
            // below.
            partTimeMap.put("lastworkdate", erManFile.get("fileenddate"));
            partTimeMap.put("acompany", erManFile.get("company_id"));
            partTimeMap.put("ba_po_adminorg", erManFile.get("ba_po_adminorg_id"));
            partTimeMap.put("ba_po_position", erManFile.get("ba_po_position_id"));
            partTimeMap.put("bjob", erManFile.get("job_id"));
            if (!ObjectUtils.isEmpty(erManFile.get("superiorinfo"))) {
                List<Map<String, Object>> superiorinfoList = (List<Map<String, Object>>) erManFile.get("superiorinfo");
                // Each superior entry's id must be a Long, since the ids are gathered into a Long
                // array.
                Long[] superiorIds =
                    superiorinfoList.stream().map(superior -> superior.get("id")).toArray(Long[]::new);
                partTimeMap.put("asuperior", superiorIds);
            }
        }

        if (!ObjectUtils.isEmpty(partBill)) {
            partTimeMap.put("chgreason", partBill.get("chgreason"));
        }

        // An end bill without an end date keeps the card's fileenddate.
        if (!ObjectUtils.isEmpty(partEndBill) && !ObjectUtils.isEmpty(partEndBill.get("enddate"))) {
            partTimeMap.put("enddate", partEndBill.get("enddate"));
            partTimeMap.put("lastworkdate", partEndBill.get("enddate"));
        }

        // 结束日期超过系统最大日期阈值时清空
        if (null != partTimeMap.get("enddate")) {
            Date endDate = (Date) partTimeMap.get("enddate");
            // Example: a card fileenddate past the system maximum threshold with no end bill
            // leaves both enddate and lastworkdate null.
            if (HRDateTimeUtils.isOverSysMaxDateThreshold(endDate)) {
                partTimeMap.put("enddate", null);
                partTimeMap.put("lastworkdate", null);
            }
        }

        return partTimeMap;
    }

    /**
     * Copies the ids from the list under the superiorinfo key into the field named by psuperior; a
     * null or empty list leaves the field untouched.
     */
    private void setPrimaryLeaderInfo(Map<String, Object> erManfile, String superiorinfo, String psuperior) {
        List<Map<String, Object>> superiorinfoList = (List<Map<String, Object>>) erManfile.get(superiorinfo);
        if (CollectionUtils.isEmpty(superiorinfoList)) {
            return;
        }
        Long[] superiorIds = superiorinfoList.stream().map(superior -> superior.get("id")).toArray(Long[]::new);
        getModel().setValue(psuperior, superiorIds);
    }

}
