/*
 * Holds one authorization record: ids for the record, its instance and its client, a modifier bit
 * set, a count, code, secret and remark strings, and four timestamps. Both constructors only copy
 * values in, and the copy constructor shares the string references of its source. refresh is the
 * only method that changes state; it is visible to the package and to subclasses and updates just
 * the accessed and expired times.
 */
package com.caltanix.mosdk.sc;

public class MOAppAuth {
	/* 수정자. */
	public static final int MODIFIER_FIREWALL = 1;
	
	protected long id;
	protected long inst;
	protected long client;
	protected int modifiers;
	protected int times;
	protected String code;
	protected String secret;
	protected String remark;
	protected long created;
	protected long modified;
	protected long accessed;
	protected long expired;
	
	public MOAppAuth(MOAppAuth auth) {
		// Every field of auth is read, so a null auth throws NullPointerException.
		this.id = auth.id;
		this.inst = auth.inst;
		this.client = auth.client;
		this.modifiers = auth.modifiers;
		this.times = auth.times;
		this.code = auth.code;
		this.secret = auth.secret;
		this.remark = auth.remark;
		this.created = auth.created;
		this.modified = auth.modified;
		this.accessed = auth.accessed;
		this.expired = auth.expired;
	}
	
	public MOAppAuth(
			long id, long inst, long client,
			int modifiers, int times,
			String code, String secret, String remark,
			long created, long modified, long accessed, long expired) {
		this.id = id;
		this.inst = inst;
		this.client = client;
		this.modifiers = modifiers;
		this.times = times;
		this.code = code;
		this.secret = secret;
		this.remark = remark;
		this.created = created;
		this.modified = modified;
		this.accessed = accessed;
		this.expired = expired;
	}
	
	public long getId() {
		return id;
	}
	
	public long getInst() {
		return inst;
	}
	
	public long getClient() {
		return client;
	}
	
	public int getModifiers() {
		return modifiers;
	}

	public boolean isFirewallEnabled() {
		// For example, modifiers 3 (binary 11) gives true and modifiers 2 (binary 10) gives false.
		return (modifiers & MODIFIER_FIREWALL) != 0;
	}
	
	public int getTimes() {
		return times;
	}
	
	public String getCode() {
		return code;
	}
	
	public String getSecret() {
		return secret;
	}
	
	public String getRemark() {
		return remark;
	}
	
	public long getCreated() {
		return created;
	}
	
	public long getModified() {
		return modified;
	}

	public long getAccessed() {
		return accessed;
	}
	
	public long getExpired() {
		return expired;
	}
	
	protected void refresh(long accessed, long expired) {
		// Only these two times change; id, code, secret and the rest keep their constructor
		// values.
		this.accessed = accessed;
		this.expired = expired;
	}
}
