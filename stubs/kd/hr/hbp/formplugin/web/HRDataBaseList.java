/* Stand-in of the HR platform: the base of HR base-data list plug-ins; it adds nothing to the bill list's base that its subclasses rely on. */
package kd.hr.hbp.formplugin.web;

public class HRDataBaseList extends HRCoreBaseBillList {
}
