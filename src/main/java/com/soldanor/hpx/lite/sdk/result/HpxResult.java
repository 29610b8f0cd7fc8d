package com.soldanor.hpx.lite.sdk.result;

/**
 * Status code plus message. The typed subclasses add one payload value alongside it.
 */
public class HpxResult {

    public enum ResultCode {
        UNKNOWN_ERROR,
        OK,
        NOT_MODIFIED,
        INVALID_ARGUMENT,
        TRANSACTION_ERROR,
        FILE_NOT_FOUND,
        TUNING_NOT_FOUND,
        WRONG_FILE_SIZE,
        TUNING_CONFIG_READ_FAIL
    }

    private ResultCode mResultCode;
    private String mResultMessage;

    /**
     * The message defaults to "", so getResultMessage returns an empty string rather than null
     * when no message is given.
     */
    public HpxResult(ResultCode resultCode){
        this(resultCode, "");
    }

    public HpxResult(ResultCode resultCode, String resultMessage){
        mResultCode = resultCode;
        mResultMessage = resultMessage;
    }

    /**
     * Returns the ResultCode of HpxResult.
     *
     * @return ResultCode
     */
    public ResultCode getResultCode(){
        return mResultCode;
    }

    /**
     * Returns if the result is OK.
     *
     * @return the status of the result
     */
    public boolean isResultOk(){
        // Only OK counts as success. NOT_MODIFIED and every error code give false.
        return (mResultCode == ResultCode.OK)?true:false;
    }

    /**
     * Returns error message. this string is empty if there is no error message.
     *
     * @return error message string
     */
    public String getResultMessage(){
        return mResultMessage;
    }

}
