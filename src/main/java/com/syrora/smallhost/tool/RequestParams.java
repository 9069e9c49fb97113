package com.syrora.smallhost.tool;

import java.util.HashMap;

/**
 * 请求参数构建
 */
public class RequestParams {

    /**
     * 构造用户查询参数 Map
     *
     * @param username 用户名
     * @return Map
     */
    public static HashMap<String, Object> buildUserQueryParams(String username) {
        HashMap<String, Object> content = new HashMap<>();
        content.put("cmd", 1039);
        content.put("username", username);
        return content;
    }

    /**
     * 构造分页查询参数 Map
     *
     * @param username 用户名
     * @param count    页记录数
     * @param page     页（未使用，offset 固定为 0）
     * @return Map
     */
    public static HashMap<String, Object> buildPagedQueryParams(String username, int count, int page) {
        HashMap<String, Object> content = new HashMap<>();
        content.put("cmd", 1032);
        content.put("username", username);
        content.put("count", count);
        // Because the offset is constant, calls that differ only in page build equal maps.
        content.put("offset", 0);
        return content;
    }
}
