/*
 * Three scheduled task kinds, each carrying an integer id from 0 to 2 that its constructor sets.
 */
package com.ixtetro.plug.constant;

public enum ScheduledTaskType {
    TIMER_TASK(0),
    CONST_TEMP(1),
    SLEEP_CURVE(2);
    int id=0;
    private ScheduledTaskType(int tid) {
        this.id = tid;
    }
}
