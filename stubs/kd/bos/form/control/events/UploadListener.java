/* Stand-in of the host platform: told when files are uploaded to an attachment panel and when one is removed. */
package kd.bos.form.control.events;

public interface UploadListener {

    default void upload(UploadEvent evt) {
    }

    default void remove(UploadEvent evt) {
    }
}
