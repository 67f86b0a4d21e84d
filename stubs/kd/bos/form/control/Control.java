/* Stand-in of the host platform: a control of a form view, known by its key; its state lives in the view. */
package kd.bos.form.control;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.TipsListener;
import kd.bos.mvc.base.BaseView;

public class Control {

    private String key;

    private BaseView view;

    /** Binds the control to its view; the view does this when it hands the control out. */
    public void bind(String key, BaseView view) {
        this.key = key;
        this.view = view;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /** The view a control built by a plug-in belongs to. */
    public void setView(IFormView view) {
        this.view = (BaseView) view;
    }

    public String getKey() {
        return key;
    }

    public IFormView getView() {
        return view;
    }

    protected BaseView view() {
        return view;
    }

    public void addClickListener(ClickListener listener) {
        view.listeners(key, ClickListener.class).add(listener);
    }

    public void addTipsListener(TipsListener listener) {
        view.listeners(key, TipsListener.class).add(listener);
    }
}
