/*
 * Adds a link string to an instance record; each constructor fills the inherited fields through
 * MOInst and then sets link.
 */
package com.caltanix.mosdk.sc;

public class MOWebInst extends MOInst {
	/**
	 * The inherited refresh does not touch link, so it keeps its constructor value.
	 */
	private String link;
	
	/* 복사생성자. */
	public MOWebInst(MOWebInst sess) {
		super(sess);
		this.link = sess.link;
	}
	
	public MOWebInst(MOInst inst, String link) {
		super(inst);
		this.link = link;
	}
	
	
	public MOWebInst(long id, long app, short platform, String name, String remark, long created, long modified, long accessed, String link) {
		super(id, app, platform, name, remark, created, modified, accessed);
		this.link = link;
	}
	
	public String getLink() {
		return link;
	}
}
