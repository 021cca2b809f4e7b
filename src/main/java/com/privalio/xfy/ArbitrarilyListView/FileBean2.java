/*
 * Holds the same tree entry as FileBean but with String id and parent id, so ids need not be
 * numbers. Its fields carry the same runtime tree-node annotations.
 */
package com.privalio.xfy.ArbitrarilyListView;

public class FileBean2
{

	@TreeNodeId
	private String _id;
	@TreeNodePid
	private String parentId;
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
	@TreeNodeTechnical
	private String technical;
	private long length;
	private String desc;

	/**
	 * As in FileBean, stations comes before stationq here. length and desc have no annotation and
	 * no parameter, so they are left at 0 and null.
	 */
	public FileBean2(String _id, String parentId, String label, String sid, String station,
			String stations, String stationq, String remark, String application, String technical)
	{
		super();
		this._id = _id;
		this.parentId = parentId;
		this.name = label;
		this.sid = sid;
		this.station = station;
		this.stationq = stationq;
		this.stations = stations;
		this.remark = remark;
		this.application = application;
		this.technical = technical;
	}
}
