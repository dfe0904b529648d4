package com.dorrobex.alipush;

/**
 * The result of registering the push channel, kept so that a later isRegister call still gets it.
 */
public class RegisterCallback {
    /**
     * Until set, status is false and both error fields are null.
     */
    private boolean status;
    private String errorCode;
    private String errorMessage;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
