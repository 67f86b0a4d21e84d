/*
 * Attachment panel for an employee's regularization box. It shows the attachments of the
 * employee's newest bill in certain statuses, and saves or removes uploaded files as temporary
 * attachments keyed by the employee id. Everything is driven by the employee custom parameter.
 * beforeBindData makes the view read-only for status 1040. afterBindData caches the employee id as
 * the temporary key and loads bill attachments into the panel and the page's temporary-attachment
 * cache, and beforeClosed drops that cache entry. upload and remove read the cached key, so they
 * rely on afterBindData having run.
 */
package kd.hr.hdm.formplugin.reg.web.person;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IPageCache;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hdm.business.application.reg.service.helper.RegProcessServiceHelper;
import kd.sdk.hr.hdm.common.enums.reg.RegBusinessStatusEnum;

/**
 * @description 已转正盒子入职附件信息
 */
public class RegAttachPlugin extends HRDynamicFormBasePlugin implements UploadListener {
	/**
	 * Page cache key for the employee id that serves as the temporary attachment primary key.
	 */
	private static final String FILE_PKID = "filepkid";
	private static final String PANEL_ATTACHMENT = "attachmentpanel";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		AttachmentPanel attachmentPanel = (AttachmentPanel) this.getView().getControl(PANEL_ATTACHMENT);
		// Registering here routes the panel's upload and remove events to the methods below.
		attachmentPanel.addUploadListener(this);
	}

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		Long employeeId = getCustomId("employee");
		String regularStatus = RegProcessServiceHelper.getRegStatusByEmployee(employeeId);
		// 已转正，均不可操作附件
		if (HRStringUtils.isNotEmpty(regularStatus) && RegBusinessStatusEnum.ALREADY_REGED.getCode().equals(regularStatus)) {
			this.getView().setStatus(OperationStatus.VIEW);
		}
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		// 员工ID作为临时附件的主键
		Object pkId = this.getView().getFormShowParameter().getCustomParam("employee");
		// String.valueOf stores "null" when the parameter is missing, and upload and remove then
		// use that string as the key.
		this.getPageCache().put(FILE_PKID, String.valueOf(pkId));
		AttachmentPanel attachmentPanel = (AttachmentPanel) this.getView().getControl(PANEL_ATTACHMENT);
		// 查询转正申请单信息
		HRBaseServiceHelper hbpBaseServiceHelper = new HRBaseServiceHelper("hdm_regapplysource");
		QFilter employeeFilter = new QFilter("bb_em_tid", "=", this.getView().getFormShowParameter().getCustomParam("employee"));
		// Sorting on createtime descending makes queryOne return the newest bill in statuses B to
		// E; when none match it returns null and the panel stays empty.
		QFilter statusFilter = new QFilter("billstatus", "in", new String[] {"B","C","D","E"});
		DynamicObject bill = hbpBaseServiceHelper.queryOne("id", new QFilter[] {employeeFilter,statusFilter}, "createtime desc");
		if (!Objects.isNull(bill)) {
			// Attachments are read from hdm_regbasebill under the bill id. pkId now holds the bill
			// id, but the cached temporary key set earlier stays the employee id.
			pkId = bill.getLong("id");

			// 查询附件信息
			List<Map<String, Object>> attachments = AttachmentServiceHelper
					.getAttachments("hdm_regbasebill",
							pkId, PANEL_ATTACHMENT, false);
			if (attachments.size() != 0) {
				attachmentPanel.bindData(attachments);
				// 获取临时缓存
				IPageCache cache = this.getView().getService(IPageCache.class);
				String cacheJsonString = cache.get("TampAttCache" + this.getView().getPageId());
				cacheJsonString = attachmentPanel.getAttachmentModel()
						.getCacheJsonString(PANEL_ATTACHMENT, attachments,
								cacheJsonString);
				// 放入缓存
				cache.put("TampAttCache" + this.getView().getPageId(), cacheJsonString);
				cache.put("AttEntityId" + PANEL_ATTACHMENT, this.getView().getEntityId());
			}
		}
	}

	@Override
	public void beforeClosed(BeforeClosedEvent e) {
		super.beforeClosed(e);
		IPageCache cache = this.getView().getService(IPageCache.class);
		// Clears the page-specific temporary attachment JSON written in afterBindData, so it does
		// not outlive the page.
		cache.remove("TampAttCache" + this.getView().getPageId());
	}

    /**
     * 添加附件
     * @param evt 上传事件
     */
    @Override
    public void upload(UploadEvent evt) {
		// 保存附件
		Object[] attachs = evt.getUrls();
		// Each uploaded entry is cast to a map, grouped under the panel key, and saved as a
		// temporary attachment of this form under the cached employee key with app hers.
		List<Map<String, Object>> list = new ArrayList<>(attachs.length);
		Map<String, Object> atts = new HashMap();
		for (Object attach : attachs) {
			Map<String, Object> map = (Map<String, Object>) attach;
			list.add(map);
		}
		atts.put(PANEL_ATTACHMENT, list);
		String pkId = getPageCache().get(FILE_PKID);
		AttachmentServiceHelper.saveTempAttachments(this.getView().getFormShowParameter().getFormId(),
				pkId,"hers",atts);
    }

    /**
     * 删除附件
	 * @param evt 上传事件
     */
    @Override
    public void remove(UploadEvent evt) {
		String pkId = getPageCache().get(FILE_PKID);
		Object[] attachs = evt.getUrls();
		// Only the first entry of the event is removed, identified by its uid.
		Map<String, Object> map = (Map<String, Object>) attachs[0];
		AttachmentServiceHelper.remove(this.getView().getFormShowParameter().getFormId(),
				pkId , map.get("uid"));
    }

	/**
	 * Returns 0 rather than null when the parameter is absent; a non-numeric value makes
	 * Long.valueOf throw NumberFormatException.
	 */
	private Long getCustomId(String paramKey) {
		//获取自定义参数
		Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
		Object param = customParams.get(paramKey);
		if (null != param) {
			return Long.valueOf(param.toString());
		}
		return 0L;
	}
}
