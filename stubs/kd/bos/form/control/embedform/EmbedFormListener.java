/* Stand-in of the host platform: a plug-in told before a form is shown embedded in one of its containers. */
package kd.bos.form.control.embedform;

public interface EmbedFormListener {

    void beforeShowEmbedForm(BeforeShowEmbedFormEvent event);
}
