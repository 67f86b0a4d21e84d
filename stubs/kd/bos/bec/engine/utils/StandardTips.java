/* Stand-in of the host platform: the standard tips a list shows about the rows selected. */
package kd.bos.bec.engine.utils;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;

public class StandardTips {

    private final IFormView view;

    private StandardTips(IFormView view) {
        this.view = view;
    }

    public static StandardTips view(IFormView view) {
        return new StandardTips(view);
    }

    public void notSelectRow() {
        view.showTipNotification(ResManager.loadKDString("请选择一条数据。", "", ""));
    }

    public void selectMultiRow(int count) {
        view.showTipNotification(ResManager.loadKDString("只能选择一条数据，当前选择了%s条。", "", "", count));
    }
}
