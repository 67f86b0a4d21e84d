/* Stand-in of the HR platform: the answer of another HR application's service: its data. */
package kd.hr.hbp.common.api;

public class HrApiResponse {

    private final Object data;

    public HrApiResponse(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
