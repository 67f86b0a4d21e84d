package kd.hr.hdm.business.application.common.service.batchimport;

import java.util.List;

import com.alibaba.fastjson.JSONObject;

/**
 * 分录导入的处理：逐行校验导入数据
 */
public interface EntryImportController {

    /**
     * 校验导入的各行，每行一个结果，未通过时其校验上下文中有提示
     *
     * @param importData 导入行数据，带 Excel 行号（excelRowIndex）与单据的人事管理组织（mainbillorg）
     */
    List<EntryImportWrapper> importEntry(List<JSONObject> importData);
}
