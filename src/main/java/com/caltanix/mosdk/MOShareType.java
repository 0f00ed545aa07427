/*
 * Lists the channels a share can be sent through; Facebook is the only one.
 */
package com.caltanix.mosdk;

/**
 * 分享方式
 */
public enum MOShareType {
    Facebook
}
