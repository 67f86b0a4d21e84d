/*
 * List plugin that keeps HRCoreBaseBillList's behaviour unchanged.
 */
package kd.hr.hdm.formplugin.reg.web.applybill.v2;

import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;

public class RegBaseBillListV2Plugin extends HRCoreBaseBillList {}
