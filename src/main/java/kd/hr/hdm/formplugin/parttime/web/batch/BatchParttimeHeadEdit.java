/*
 * After data binding, copies the bill number, the formatted creation time and the creator's name
 * from the model into three header labels of the batch part-time bill.
 */
package kd.hr.hdm.formplugin.parttime.web.batch;

import java.util.Date;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.common.transfer.util.TransferCommonUtil;

/**
 * 批量兼职单据头插件
 */
public final class BatchParttimeHeadEdit extends HRCoreBaseBillEdit {
	/**
	 * Control keys of the header labels that setBillHead writes.
	 */
	public final static String  LABEL_LBLBILLNOEDIT = "lblbillnoedit";// 单据编号
	public final static String  LABEL_LBLCREATETIMEEDIT = "lblcreatetimeedit";// 单据日期
	public final static String  LABEL_LBLCREATOREDIT = "lblcreatoredit";// 创建人

	public final static String HDM_BATCHPARTTIME = "hdm_batchparttime";
	/**
	 * 方法：afterBindData<br>
	 * 说明：将实体数据绑定到界面的操作完成后触发【重写方法】
	 */
	@Override
	public void afterBindData(EventObject arg) {
		super.afterBindData(arg);
		setBillHead();
	}
	
	/**
	 * 设置单据头数据<br>
	 * 填报人，填报时间，单据编号
	 */
	private void setBillHead() {
		IDataModel model = this.getModel();
		IFormView view = this.getView();
		String billno = (String) model.getValue("billno");
		Object fillinDate = model.getValue("createtime");
		// A missing create time gives null label text. Otherwise the time is formatted with
		// HRInteDateTimeUtil using this entity's createtime settings.
		String fillinTime = (null == fillinDate) ? null:HRInteDateTimeUtil.formatDate(HDM_BATCHPARTTIME, "createtime",(Date) fillinDate);
		DynamicObject filliner = (DynamicObject) model.getValue("creator");
		// A missing creator shows an empty name instead of null.
		String fillinName = (null != filliner) ? filliner.getString("name"):"";
		TransferCommonUtil.setLblText(view, LABEL_LBLBILLNOEDIT, billno);
		TransferCommonUtil.setLblText(view, LABEL_LBLCREATETIMEEDIT, fillinTime);
		TransferCommonUtil.setLblText(view, LABEL_LBLCREATOREDIT, fillinName);
	}
}
