/* Stand-in of the host platform: actions sent to the user's browser; each is shown (a download prints its file). */
package kd.bos.form;

public interface IClientViewProxy {

    void addAction(String action, Object param);
}
