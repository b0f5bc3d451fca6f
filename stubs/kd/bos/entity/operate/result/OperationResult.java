/* Stand-in for the platform's operation result: whether an operation (such as save) succeeded, and its message. */
package kd.bos.entity.operate.result;

public class OperationResult {

    private boolean success;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
