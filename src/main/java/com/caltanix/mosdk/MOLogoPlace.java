package com.caltanix.mosdk;

/**
 * 用戶中心標誌位置
 */
public enum MOLogoPlace {
}
