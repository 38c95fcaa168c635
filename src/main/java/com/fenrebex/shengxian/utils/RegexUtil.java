/*
 * String.matches must match the whole input, and a null argument throws NullPointerException.
 */
package com.fenrebex.shengxian.utils;

/** 输入校验 */
public class RegexUtil {

    /** 11位手机号，1开头，第二位3-9 */
    public static boolean validateMobileNumber(String mobile) {
        return mobile.matches("1[3-9]\\d{9}");
    }

    /** 密码由数字、符号、字母组成，至少6位 */
    public static boolean validatePassword(String password) {
        // \x21-\x7e is printable ASCII without the space, so "abc!23" passes and "abc 123" fails.
        return password.matches("[\\x21-\\x7e]{6,}");
    }
}
