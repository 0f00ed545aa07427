/*
 * Holds string constants for the float window code.
 */
package com.caltanix.mosdk.floatwindow.util;

public class Constants_LM {

    /**
     * 每日任务已领取次数
     */
    public static final String OBTAIN_NUMBER = "daytask_obtain_number";

}
