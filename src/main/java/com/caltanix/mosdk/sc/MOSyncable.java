/*
 * Exposes a record's created, modified and accessed times for synchronisation.
 */
package com.caltanix.mosdk.sc;

/* 可同步的記錄. **/
public interface MOSyncable {
	long getCreated();

	long getModified();

	long getAccessed();
}
