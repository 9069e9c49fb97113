package com.ixtetro.plug.constant;

/**
 * Account kinds a plug knows; the type is the user group sent with the account.
 */
public enum AccountType {
    SUB(Constant.AIRPLUG_USER_GROUP_COMMON);

    private final int type;

    AccountType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
