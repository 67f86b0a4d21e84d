/* Stand-in of the HR platform: the answer of another HR application's service: a code ("200" when it succeeded), its data or an error message. */
package kd.hr.hbp.common.api;

public class HrApiResponse {

    private final String code;

    private final Object data;

    private final String errorMessage;

    /** A successful answer with its data. */
    public HrApiResponse(Object data) {
        this("200", data, null);
    }

    public HrApiResponse(String code, Object data, String errorMessage) {
        this.code = code;
        this.data = data;
        this.errorMessage = errorMessage;
    }

    public String getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
