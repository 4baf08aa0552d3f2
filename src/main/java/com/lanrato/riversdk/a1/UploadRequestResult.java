/*
 * Mutable result of an upload request: a status code with message, an integer result and the part
 * being processed, set through setters and read through getters. The status checks compare only
 * the code: 1 is success, -1 failure and CODE_CANCELED cancellation, so any other value, including
 * the default 0, matches none of them. currentPart stays -1 until set.
 */
package com.lanrato.riversdk.a1;

public class UploadRequestResult {
    private int code;
    private String msg;
    private int result;
    private int currentPart = -1;


    public static final int CODE_CANCELED = -10001;

    public int getCode() {
        return code;
    }

    public int getCurrentPart() {
        return currentPart;
    }

    public String getMsg() {
        return msg;
    }

    public int getResult() {
        return result;
    }

    public boolean isCanceled() {
        return code == CODE_CANCELED;
    }

    public boolean isSuccess() {
        return code == 1;
    }

    public boolean isFailure() {
        return code == -1;
    }

    @Override
    public String toString() {
        return "UploadRequestResult{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", result=" + result +
                ", currentPart=" + currentPart +
                '}';
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setCurrentPart(int currentPart) {
        this.currentPart = currentPart;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
