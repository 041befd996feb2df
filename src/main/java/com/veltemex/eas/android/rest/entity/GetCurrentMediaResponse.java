/*
 * Holds the current media reply on top of the common success and error fields: a media type code,
 * lists of image and video strings, and two capture longs.
 */
package com.veltemex.eas.android.rest.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetCurrentMediaResponse extends CommonResponse {

	/**
	 * These are the expected values of mediaType, but nothing here checks that a reply uses one of
	 * them.
	 */
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;
	public static final int MEDIA_TYPE_LIVE = 3;

	protected int mediaType;
	protected ArrayList<String> images;
	protected ArrayList<String> videos;
	protected long capturedTime;
	protected long capturedFor;

	public int getMediaType() {
		return mediaType;
	}

	public List getImages() {
		return images;
	}

	public void setImages(ArrayList<String> images) {
		this.images = images;
	}

	public List<String> getVideos() {
		return videos;
	}

	public void setVideos(ArrayList<String> videos) {
		this.videos = videos;
	}

	public long getCapturedTime() {
		return capturedTime;
	}

	public long getCapturedFor() {
		return capturedFor;
	}

	@Override
	public String toString() {
		// The inherited CommonResponse text is appended after the closing brace, so the output has
		// two brace groups on one line.
		return "GetCurrentMediaResponse{" + "mediaType=" + mediaType
				+ ", images=" + images + ", videos=" + videos
				+ ", capturedTime=" + capturedTime + ", capturedFor="
				+ capturedFor + '}' + super.toString();
	}

}
