/*
 * Validates user-entered strings with an identifier character check, a null-or-placeholder check,
 * and name and password checks. The name and password checks also show a toast explaining why
 * input was rejected. Empty or "null" input is rejected silently; only length and character-set
 * failures produce a toast.
 */
package com.syrora.smallhost.utils;

import android.text.TextUtils;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.config.XHCApplication;

import java.util.regex.Pattern;

/**
 * String 字符串验证工具类
 */
public class StringValidator {
    /*
     * 判断字符串是否只由字母、数字、下划线和连字符组成（空串也算有效）
     */
    public static boolean isValidIdentifier(String str) {
        Pattern pattern = Pattern.compile("[a-zA-Z0-9_-]*");
        return pattern.matcher(str).matches();
    }

    /*
     * 判断字符串是否为null，空串，或"null"字符串
     */
    public static boolean isEmptyOrNull(String str) {
        // The "null" test ignores case, so "NULL" and "Null" also count as empty.
        return TextUtils.isEmpty(str) || "null".equalsIgnoreCase(str) || (str == null);
    }

    // 名称校验
    public static boolean isValidName(String name) {

        if (TextUtils.isEmpty(name)) {
            return false;
        } else if ("null".equalsIgnoreCase(name)) {
            return false;
        }
        name = name.trim();
        // Length is counted in bytes of the default charset after trimming, not in characters.
        // With UTF-8, seven Chinese characters (21 bytes) exceed the limit of 20.
        if (name.getBytes().length > 20) {
            ToastUtil.showTextToast(XHCApplication.getContext(), XHCApplication.getStringResources(R.string.na_lit));
            return false;
        }
        // Allows ASCII letters, digits, underscore, whitespace and the CJK range 4E00-9FA5, and
        // requires at least one character.
        boolean b = Pattern.compile("^[a-zA-Z0-9_\\s\u4E00-\u9FA5]+$").matcher(name).matches();
        if (!b) {
            ToastUtil.showTextToast(XHCApplication.getContext(), XHCApplication.getStringResources(R.string.na1));
        }
        return b;
    }

    public static boolean isValidPassword(String password) {

        if (TextUtils.isEmpty(password)) {
            return false;
        } else if ("null".equalsIgnoreCase(password)) {
            return false;
        }
        password = password.trim();
        // Accepted passwords are 8 to 16 bytes after trimming and, by the pattern below, contain
        // only ASCII letters and digits.
        if (password.getBytes().length > 16) {
            ToastUtil.showTextToast(XHCApplication.getContext(), XHCApplication.getStringResources(R.string.psd_lit));
            return false;
        } else if (password.getBytes().length < 8) {
            ToastUtil.showTextToast(XHCApplication.getContext(), XHCApplication.getStringResources(R.string.psd_length_lit));
            return false;
        }
        boolean b = Pattern.compile("^[a-zA-Z0-9]+$").matcher(password).matches();
        if (!b) {
            ToastUtil.showTextToast(XHCApplication.getContext(), XHCApplication.getStringResources(R.string.psd_for));
        }
        return b;

    }

}
