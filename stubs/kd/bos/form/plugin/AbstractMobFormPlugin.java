/* Stand-in of the host platform: the base of mobile form plug-ins; a mobile form runs on the same form runtime. */
package kd.bos.form.plugin;

public abstract class AbstractMobFormPlugin extends AbstractFormPlugin {
}
