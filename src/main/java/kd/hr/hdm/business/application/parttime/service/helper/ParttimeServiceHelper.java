/*
 * Builds the confirmation text shown when an appointment record is found for a bill's dispatch
 * number.
 */
package kd.hr.hdm.business.application.parttime.service.helper;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;

/**
 * 兼职申请业务帮助
 */
public final class ParttimeServiceHelper {

    private ParttimeServiceHelper() {
    }

    /**
     * 发文文号匹配到任免关系时的确认提示：员工、发文文号及任命的公司/部门/岗位（无岗位时为职位）
     */
    public static String getAppDispatchNumChangeTip(DynamicObject appointRemoveRelObj, DynamicObject bill) {
        // The first line names the bill's employee and dispatch number; a CRLF then separates it
        // from the appointment details.
        StringBuilder tipContent = new StringBuilder(ResManager.loadKDString(
            "系统检测到员工“{0}”已有基于发文文号“{1}”任命信息，确认根据该任命信息进行兼职申请？", "ParttimeServiceHelper_0",
            "hr-hdm-business", bill.getString("bb_em_tid.name"), bill.getString("appdispatchnum")));
        tipContent.append("\r\n").append(ResManager.loadKDString("任命信息：", "ParttimeApplyBillEdit_19", "hr-hdm-formplugin"));
        List<String> appointInfo = new ArrayList<>(3);
        // Blank names are skipped. For company A, an empty department and position P, the details
        // read A/P.
        for (String name : new String[] {"company.name", "adminorgvid.name", "positionvid.name"}) {
            if (StringUtils.isNotBlank(appointRemoveRelObj.getString(name))) {
                appointInfo.add(appointRemoveRelObj.getString(name));
            }
        }
        // The job name stands in only when the position name is blank, and it is appended after
        // company and department.
        if (StringUtils.isBlank(appointRemoveRelObj.getString("positionvid.name"))
            && StringUtils.isNotBlank(appointRemoveRelObj.getString("jobvid.name"))) {
            appointInfo.add(appointRemoveRelObj.getString("jobvid.name"));
        }
        return tipContent.append(String.join("/", appointInfo)).toString();
    }
}
