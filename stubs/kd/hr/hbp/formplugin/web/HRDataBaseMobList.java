/* Stand-in of the HR platform: the base of HR mobile list plug-ins (the list bos_moblist, or a mobile form with a list control). */
package kd.hr.hbp.formplugin.web;

import kd.bos.list.plugin.AbstractMobListPlugin;

public class HRDataBaseMobList extends AbstractMobListPlugin {
}
