/*
 * Switch kinds, each tied to an integer id that matches the 1300 to 1304 switch command codes,
 * with a display name worked out from the id.
 */
package com.ixtetro.plug.constant;

public enum SwitchType {
    LIGHT(1300),
    USB(1301),
    STRONGCURRENT(1302),
    WIFI_RELAY(1303),
    WIFI(1304);

    private int id;

    public int getId() {
        return id;
    }

    /**
     * Enum constants are single shared instances, so changing the id here changes getId and
     * toString for every user of that constant.
     */
    public void setId(int id) {
        this.id = id;
    }
    @Override
    public String toString() {
        String ret="";
        // The name comes from the id, not the constant: STRONGCURRENT gives "POWER", and any id
        // outside 1300 to 1304 also gives "POWER".
        switch(id) {
            case 1300:
                ret= "LIGHT";
                break;
            case 1301:
                ret= "USB";
                break;
            case 1302:
                ret= "POWER";
                break;
            case 1303:
                ret= "WIFI_RELAY";
                break;
            case 1304:
                ret= "WIFI";
                break;
            default:
                ret="POWER";
                break;
        }
        return ret;
    }
    private SwitchType(int id) {
        this.id = id;
    }

}
