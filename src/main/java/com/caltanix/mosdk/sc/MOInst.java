/*
 * Stores an instance record: its own id, the owning app id, a platform code, a name, a remark and
 * three timestamps, exposed through the MOSyncable getters for created, modified and accessed. An
 * object is built from values or copied from another instance. refresh overwrites every field from
 * another instance and ignores null.
 */
package com.caltanix.mosdk.sc;

/* SC의 인스턴스. **/
public class MOInst implements MOSyncable {
	protected long id;
	protected long app;
	protected short platform;
	protected String name;
	protected String remark;
	protected long created;
	protected long modified;
	protected long accessed;
	
	/* 복사생성자. */
	public MOInst(MOInst inst) {
		// Copies all eight fields; a null inst throws NullPointerException.
		this.id = inst.id;
		this.app = inst.app;
		this.platform = inst.platform;
		this.name = inst.name;
		this.remark = inst.remark;
		this.created = inst.created;
		this.modified = inst.modified;
		this.accessed = inst.accessed;
	}
	
	public MOInst(
			long id,
			long app,
			short platform,
			String name,
			String remark,
			long created,
			long modified,
			long lastAccessed
			) {
		this.id = id;
		this.app = app;
		this.platform = platform;
		this.name = name;
		this.remark = remark;
		this.created = created;
		this.modified = modified;
		// The lastAccessed parameter fills the accessed field.
		this.accessed = lastAccessed;
	}
	
	public long getId() {
		return id;
	}
	
	public long getApp() {
		return app;
	}
	
	public short getPlatform() {
		return platform;
	}
	
	public String getName() {
		return name;
	}
	
	public String getRemark() {
		return remark;
	}
	
	@Override
	public long getCreated() {
		return created;
	}
	
	@Override
	public long getModified() {
		return modified;
	}
	
	@Override
	public long getAccessed() {
		return accessed;
	}
	
	protected void refresh(MOInst inst) {
		// A null inst leaves the state unchanged; otherwise the id is copied too, so this object
		// takes on the other record's identity.
		if (inst == null) return;
		
		this.id = inst.id;
		this.app = inst.app;
		this.platform = inst.platform;
		this.name = inst.name;
		this.remark = inst.remark;
		this.created = inst.created;
		this.modified = inst.modified;
		this.accessed = inst.accessed;
	}
}
