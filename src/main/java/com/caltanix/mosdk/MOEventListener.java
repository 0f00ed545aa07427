/*
 * Single-method handler that receives each dispatched MOEvent and answers whether it consumed it.
 */
package com.caltanix.mosdk;

/**
 * 消息監聽器，返回true時後續監聽器不再接收此消息
 */
public interface MOEventListener {
    boolean eventTriggered(MOEvent event);
}
