/*
 * Defines the key names for a role-info map and turns such a map into a readable text block.
 * getRoleInfo looks up each of the 15 known keys in a fixed order and formats each pair with
 * formatLine. Entries under any other key are ignored.
 */
package com.netease.mpay.oversea;

import java.util.HashMap;

public class RoleInfoKeys {
    /**
     * These constants are both the map keys that getRoleInfo reads and the labels it prints.
     */
    public static final String KEY_ROLE_ID = "role_id";
    public static final String KEY_ROLE_NICKNAME = "nickname";
    public static final String KEY_ROLE_GRADE = "grade";
    public static final String KEY_HOST_ID = "host_id";//server id
    public static final String KEY_HOST_NAME = "host_name";//server name
    public static final String KEY_ROLE_TYPE_ID = "type_id";//role type id
    public static final String KEY_ROLE_TYPE_NAME = "type_name";//role type name
    public static final String KEY_MENPAI_ID = "menpai_id";//menpai id
    public static final String KEY_MENPAI_NAME = "menpai_name";//menpai name
    public static final String KEY_CAPABILITY = "capability";//zhanli or others...
    public static final String KEY_VIP = "vip";//vip level
    public static final String KEY_GANG_ID = "gang_id";//帮派ID
    public static final String KEY_GANG_NAME = "gang_name";//帮派名称
    public static final String KEY_REGION_ID = "region_id";//区域，渠道
    public static final String KEY_REGION_NAME = "region_name";//区域，渠道


    /**
     * Formats one pair as "[key]:value" plus a newline. For example, ("vip", "3") gives
     * "[vip]:3\n", and a null value prints the word null.
     */
    private static final String formatLine(String key, String value) {
        String ret = null;
        try {
            ret = String.format("[%s]:%s\n", key,
                    value == null ? "null" : value);
        } catch (Exception e) {
            e.printStackTrace();
            // The fallback line keeps the key and prints null, so each key still produces one
            // line.
            ret = String.format("[%s]:%s\n", key, "null");
        }
        return ret;
    }

    public static final String getRoleInfo(HashMap<String/*RoleInfoKeys.XXX*/, String/*real
    value*/> roleInfo) {
        // Null and empty maps give an empty string rather than fifteen null lines.
        if (roleInfo == null) {
            return "";
        }
        if (roleInfo.isEmpty()) {
            return "";
        }

        String info_role_id = roleInfo.get(KEY_ROLE_ID);
        String info_role_nickname = roleInfo.get(KEY_ROLE_NICKNAME);
        String info_role_grade = roleInfo.get(KEY_ROLE_GRADE);
        String info_role_host_id = roleInfo.get(KEY_HOST_ID);
        String info_role_host_name = roleInfo.get(KEY_HOST_NAME);
        String info_role_type_id = roleInfo.get(KEY_ROLE_TYPE_ID);
        String info_role_type_name = roleInfo.get(KEY_ROLE_TYPE_NAME);
        String info_role_menpai_id = roleInfo.get(KEY_MENPAI_ID);
        String info_role_menpai_name = roleInfo.get(KEY_MENPAI_NAME);
        String info_role_capability = roleInfo.get(KEY_CAPABILITY);
        String info_role_vip = roleInfo.get(KEY_VIP);
        String info_role_gang_id = roleInfo.get(KEY_GANG_ID);
        String info_role_gang_name = roleInfo.get(KEY_GANG_NAME);
        String info_role_region_id = roleInfo.get(KEY_REGION_ID);
        String info_role_region_name = roleInfo.get(KEY_REGION_NAME);

        // The output always has exactly 15 lines in this order, whatever the map holds. A map
        // holding only role_id "42" gives "[role_id]:42\n" followed by fourteen lines ending in
        // ":null".
        StringBuilder rolesb = new StringBuilder();
        rolesb.append(formatLine(RoleInfoKeys.KEY_ROLE_ID, info_role_id));
        rolesb.append(formatLine(RoleInfoKeys.KEY_ROLE_NICKNAME, info_role_nickname));
        rolesb.append(formatLine(RoleInfoKeys.KEY_ROLE_GRADE, info_role_grade));
        rolesb.append(formatLine(RoleInfoKeys.KEY_HOST_ID, info_role_host_id));
        rolesb.append(formatLine(RoleInfoKeys.KEY_HOST_NAME, info_role_host_name));
        rolesb.append(formatLine(RoleInfoKeys.KEY_ROLE_TYPE_ID, info_role_type_id));
        rolesb.append(formatLine(RoleInfoKeys.KEY_ROLE_TYPE_NAME, info_role_type_name));
        rolesb.append(formatLine(RoleInfoKeys.KEY_MENPAI_ID, info_role_menpai_id));
        rolesb.append(formatLine(RoleInfoKeys.KEY_MENPAI_NAME, info_role_menpai_name));
        rolesb.append(formatLine(RoleInfoKeys.KEY_CAPABILITY, info_role_capability));
        rolesb.append(formatLine(RoleInfoKeys.KEY_VIP, info_role_vip));
        rolesb.append(formatLine(RoleInfoKeys.KEY_GANG_ID, info_role_gang_id));
        rolesb.append(formatLine(RoleInfoKeys.KEY_GANG_NAME, info_role_gang_name));
        rolesb.append(formatLine(RoleInfoKeys.KEY_REGION_ID, info_role_region_id));
        rolesb.append(formatLine(RoleInfoKeys.KEY_REGION_NAME, info_role_region_name));

        return rolesb.toString();
    }
}
