/*
 * Plain data holder for one video's descriptive fields, all seven kept as strings with no checks
 * or conversion; values go in through the setters or the all-field constructor and come back
 * unchanged through the getters.
 */
package com.taltador.zbszx1.media;

/***
 *  视频所有信息
 ***/
public class VideoBean {
  
	/**视频ID**/
	private String videoid;
	
	/**视频标题**/
	private String videotitle;
	
	/**视频时长**/
	private String videotime;
	
	/**视频主讲老师**/
	private String videoteacher;
	
	/**所属专辑**/
	private String videotenid;
	
	/**视频所属课程**/
	private String videoteachcatalogid;
	
	/**视频所属多媒体类**/
	private String Videoflag;

	public String getVideoid() {
		return videoid;
	}

	public void setVideoid(String videoid) {
		this.videoid = videoid;
	}

	public String getVideotitle() {
		return videotitle;
	}

	public void setVideotitle(String videotitle) {
		this.videotitle = videotitle;
	}
	
	public String getVideotime() {
		return videotime;
	}

	public void setVideotime(String videotime) {
		this.videotime = videotime;
	}

	public String getVideoteacher() {
		return videoteacher;
	}

	public void setVideoteacher(String videoteacher) {
		this.videoteacher = videoteacher;
	}
	
	public String getVideotenid() {
		return videotenid;
	}

	public void setVideotenid(String videotenid) {
		this.videotenid = videotenid;
	}

	public String getVideoteachcatalogid() {
		return videoteachcatalogid;
	}

	public void setVideoteachcatalogid(String videoteachcatalogid) {
		this.videoteachcatalogid = videoteachcatalogid;
	}
	
	public String getVideoflag() {
		return Videoflag;
	}

	public void setVideoflag(String videoflag) {
		// Assigns the field whose name starts with a capital V; the parameter differs in case, so
		// no this. prefix is needed.
		Videoflag = videoflag;
	}

	public VideoBean() {
		super();
	}
	
	/**
	 * Arguments follow the field order, videoid first and videoflag last; nulls are stored as
	 * given.
	 */
	public VideoBean(String videoid, String videotitle, String videotime,
			String videoteacher, String videotenid,
			String videoteachcatalogid, String videoflag) {
		super();
		this.videoid = videoid;
		this.videotitle = videotitle;
		this.videotime = videotime;
		this.videoteacher = videoteacher;
		this.videotenid = videotenid;
		this.videoteachcatalogid = videoteachcatalogid;
		Videoflag = videoflag;
	}

	
	
}
