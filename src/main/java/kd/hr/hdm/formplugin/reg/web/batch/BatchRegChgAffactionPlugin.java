package kd.hr.hdm.formplugin.reg.web.batch;

import kd.hr.hdm.formplugin.common.hpfs.CommonChgActionPlugin;

/**
 * 人员登记——批量登记，“变动原因”基础资料下拉列表界面设置
 */
public final class BatchRegChgAffactionPlugin extends CommonChgActionPlugin {}
