/*
 * Mutable event payload holding a type tag, an integer id and a station name, all set together by
 * the constructor.
 */
package com.wc.publiclib.utils;

public class EventBusData {
	/** 类型，如果有重复type 请在后面 引用注释 */
	public int type;
	/** 数据 */
	public int structureId;
	/** 地名*/
	public String stationName;

	public EventBusData(int type, int structureId, String stationName) {
		super();
		this.type = type;
		this.structureId = structureId;
		this.stationName = stationName;
	}
}
