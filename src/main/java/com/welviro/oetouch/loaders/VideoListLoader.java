/*
 * Background loader that fetches a list of video URLs from a REST endpoint, turns them into
 * VideoInfo objects through YouTubeVideoLoader, and caches the result so a restart redelivers it
 * without loading again. Failures are not thrown: they are kept in loadError and read through
 * getError, while the delivered list may be null. Paging is not supported.
 */
package com.welviro.oetouch.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.welviro.oetouch.managers.YouTubeVideoLoader;
import com.welviro.oetouch.model.VideoInfo;
import com.welviro.sdk.model.PagingInfo;
import com.welviro.sdk.rest.NovoLoaderExtensions;
import com.welviro.sdk.rest.NovoRestCall;
import com.welviro.sdk.rest.ObjectRequest;

import java.util.Collections;
import java.util.List;

public class VideoListLoader extends AsyncTaskLoader<List<VideoInfo>> implements NovoLoaderExtensions {
	
	/**
	 * Cached result; null means the next start forces a fresh load.
	 */
	private List<VideoInfo> loadedVideos;
	private Exception loadError;
	
	public VideoListLoader(Context context) {
		super(context);
	}
	
	private List<String> fetchVideoUrls() {
		ObjectRequest<VideoUrlList> req = ObjectRequest.GET("/v3/oetouch/videos", VideoUrlList.class);
		NovoRestCall<VideoUrlList> call = new NovoRestCall<>(req);
		NovoRestCall.Response<VideoUrlList> response = call.execute(getContext());
		List<String> urls;
		// Each call overwrites the stored error with the response's error, so a successful fetch
		// clears an earlier one.
		loadError = response.error;
		urls = (response.result != null ? response.result.getVideoUrls() : null);
		
		// A missing body or a missing list becomes an empty list, never null.
		return (urls != null ? urls : Collections.<String>emptyList());
	}
	
	@Override
	protected void onReset() {
		super.onReset();
		
		// Cancels any running load before dropping the cache and the error, so a later start loads
		// from scratch.
		onStopLoading();
		loadedVideos = null;
		loadError = null;
	}
	
	@Override
	protected void onStartLoading() {
		if (loadedVideos != null) {
			deliverResult(loadedVideos);
			
		} else {
			forceLoad();
		}
	}
	
	@Override
	protected void onStopLoading() {
		cancelLoad();
	}
	
	@Override
	public Exception getError() {
		return loadError;
	}
	
	@Override
	public PagingInfo getPagingInfo() {
		return null;
	}
	
	@Override
	public boolean loadMoreResults() {
		return false;
	}
	
	@Override
	public void deliverResult(List<VideoInfo> data) {
		// Results arriving after a reset are dropped; otherwise they are cached even while
		// stopped, and passed on only while started.
		if (isReset()) {
			return;
		}
		
		loadedVideos = data;
		if (isStarted()) {
			super.deliverResult(loadedVideos);
		}
	}
	
	@Override
	public List<VideoInfo> loadInBackground() {
		List<String> videoUrls;
		List<VideoInfo> vids = null;

		videoUrls = fetchVideoUrls();
		// A failed URL fetch returns null without calling YouTubeVideoLoader; an empty list with
		// no error is still passed on.
		if (loadError != null) {
			return null;
		}

		try {
			vids = YouTubeVideoLoader.fetchVideoInfos(getContext(), videoUrls);

		} catch (Exception e) {
			// Any exception from building the infos is kept as the error, and null is returned.
			loadError = e;
		}

		return vids;
	}
	
	public static class VideoUrlList {
		
		private List<String> videoUrls;
		
		public List<String> getVideoUrls() {
			return videoUrls;
		}
		
		public void setVideoUrls(List<String> videoUrls) {
			this.videoUrls = videoUrls;
		}
		
	}
	
}
