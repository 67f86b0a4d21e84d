/* Stand-in of the host platform: an operation of a form: its key, standard type and option. */
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;
import kd.bos.form.IFormView;

public abstract class AbstractOperate {

    private final String operateKey;

    private final String operateType;

    private final OperateOption option;

    private final IFormView view;

    protected AbstractOperate(String operateKey, String operateType, OperateOption option, IFormView view) {
        this.operateKey = operateKey;
        this.operateType = operateType;
        this.option = option;
        this.view = view;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public String getType() {
        return operateType;
    }

    public OperateOption getOption() {
        return option;
    }

    public IFormView getView() {
        return view;
    }
}
