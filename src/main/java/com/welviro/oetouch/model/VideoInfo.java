/*
 * Carries display text for one video in plain String fields, each null until its setter runs.
 * YouTubeVideoDetails.fillInDetails fills in the id, title, description, thumbnail URL and length,
 * and does not touch videoUrl.
 */
package com.welviro.oetouch.model;

public class VideoInfo {
	
	private String videoId;
	private String videoUrl;
	private String title;
	private String description;
	private String thumbnailUrl;
	/**
	 * Holds already formatted text such as "4:13 minutes", not a number of seconds.
	 */
	private String videoLength;
		
	public String getDescription() {
		return description;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public String getTitle() {
		return title;
	}
	
	public String getVideoId() {
		return videoId;
	}
	
	public String getVideoLength() {
		return videoLength;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}
	
	public void setVideoLength(String videoLength) {
		this.videoLength = videoLength;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}
			
}
