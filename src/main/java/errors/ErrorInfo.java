/*
 * Immutable holder for an integer error code and a message, exposed both as public final fields
 * and through getters.
 */
package errors;

public class ErrorInfo {
    public final int errorCode;
    public final String message;

    public ErrorInfo(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public String getMessage() {
        return this.message;
    }
}
