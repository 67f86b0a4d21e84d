/* Stand-in of the HR platform: the base of query list plug-ins (a list over a query entity that joins others by name); it adds nothing to the bill list's base that its subclasses rely on. */
package kd.hr.hbp.formplugin.web.query;

import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;

public class QueryListPlugin extends HRCoreBaseBillList {
}
