/* Stand-in of the host platform: a list was exported to a file; a plug-in may name the file. */
package kd.bos.form.events;

import java.util.EventObject;

public class ExportFileEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private String fileName;

    public ExportFileEvent(Object source, String fileName) {
        super(source);
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
