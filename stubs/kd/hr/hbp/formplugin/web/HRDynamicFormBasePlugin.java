/* Stand-in of the HR platform: the base of HR dynamic form plug-ins; it adds nothing its subclasses rely on. */
package kd.hr.hbp.formplugin.web;

import kd.bos.form.plugin.AbstractFormPlugin;

public class HRDynamicFormBasePlugin extends AbstractFormPlugin {
}
