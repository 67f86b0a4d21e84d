/* Stand-in of the host platform: the base of mobile list plug-ins (the list bos_moblist); a mobile list runs on the same list runtime. */
package kd.bos.list.plugin;

public abstract class AbstractMobListPlugin extends AbstractListPlugin {
}
