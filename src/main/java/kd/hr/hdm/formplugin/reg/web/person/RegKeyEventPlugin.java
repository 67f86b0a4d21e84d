/*
 * Uses RegKeyEventBasePlugin's behavior unchanged under its own final class name.
 */
package kd.hr.hdm.formplugin.reg.web.person;

import kd.hr.hdm.formplugin.reg.common.RegKeyEventBasePlugin;

public final class RegKeyEventPlugin extends RegKeyEventBasePlugin {
}
