/*
 * Holds one tree entry with int ids, its fields tagged by runtime annotations that mark the id,
 * parent id, label and extra text values so reflective code can find them.
 */
package com.privalio.xfy.ArbitrarilyListView;

public class FileBean
{

	@TreeNodeId
	private int _id;
	@TreeNodePid
	private int parentId;
	@TreeNodeLabel
	private String name;
	@TreeNodeSid
	private String sid;
	@TreeNodeStation
	private String station;
	@TreeNodeStationq
	private String stationq;
	@TreeNodeStations
	private String stations;
	@TreeNodeRemark
	private String remark;
	@TreeNodeApplication
	private String application;
	private long length;
	private String desc;
	@TreeNodeTechnical
	private String technical;

	/**
	 * Note that stations comes before stationq in this parameter list. length and desc are never
	 * set, so they stay 0 and null.
	 */
	public FileBean(int _id, int parentId, String label,String sid,String station,String stations,String stationq,String remark,String application,String technical)
	{
		super();
		this._id = _id;
		this.parentId = parentId;
		this.name = label;
		this.sid=sid;
		this.station=station;
		this.stationq =stationq;
		this.stations=stations;
		this.remark=remark;
		this.application=application;
		this.technical=technical;
	}

}
