/* Stand-in of the host platform: what a mobile list (bos_moblist) is opened with. */
package kd.bos.list;

public class MobileListShowParameter extends ListShowParameter {

    private static final long serialVersionUID = 1L;
}
