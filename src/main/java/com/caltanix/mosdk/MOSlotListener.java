/*
 * Called when a named slot handles a message, with the message's arguments as a map.
 */
package com.caltanix.mosdk;

import java.util.Map;

/**
 * 消息接收槽監聽器
 */
public interface MOSlotListener {
    void slotHandled(String slot, Map<String, Object> args);
}
