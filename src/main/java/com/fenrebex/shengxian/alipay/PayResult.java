/*
 * Splits Alipay's raw result on ";" and keeps the braced values of resultStatus and result; a key
 * that does not appear leaves its field null.
 */
package com.fenrebex.shengxian.alipay;

/**
 * 支付宝返回的结果，形如 resultStatus={9000};memo={...};result={...}。
 * resultStatus：9000 成功，8000 确认中，6001 用户取消，4000 支付失败。
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        for (String item : rawResult.split(";")) {
            // This test must come first, because "resultStatus" also starts with "result" and
            // would otherwise be stored in result.
            if (item.startsWith("resultStatus")) {
                resultStatus = getValue(item);
            } else if (item.startsWith("result")) {
                result = getValue(item);
            }
        }
    }

    // 取 key={value} 花括号里的值
    private String getValue(String item) {
        // For "result={abc}" the substring runs from after "={" to the last "}", giving "abc";
        // later braces inside the value are kept.
        return item.substring(item.indexOf("={") + 2, item.lastIndexOf("}"));
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
