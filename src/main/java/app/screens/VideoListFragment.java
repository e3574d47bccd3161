/*
 * Lists videos from a background loader and opens one in a video app when tapped. onCreateView
 * builds the adapter and wires it to the list and content host; onActivityCreated then starts
 * loader 0. When loading ends, the adapter gets the list and content shows, or the error state
 * shows.
 */
package app.screens;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import toolbar.ToolbarConfig;
import app.ui.OutletHolder;
import app.ui.list.ItemAdapter;

import com.welviro.oetouch.loaders.VideoListLoader;
import com.welviro.oetouch.model.VideoInfo;
import com.welviro.oetouch.ui.ApplicationPage;
import com.welviro.sdk.rest.NovoLoader;
import com.welviro.sdk.ui.views.ContentHost;
import com.welviro.sdk.util.UIOutlet;
import com.welviro.sdk.util.UIUtils;
import com.inlinelectric.oetouch.R;

import java.util.List;

public class VideoListFragment extends ApplicationPage
    implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<List<VideoInfo>>,
               ItemAdapter.ViewBinder<VideoInfo> {
    /**
     * Holds a row's thumbnail, title and duration views, marked by outlet ids, so bindView needs
     * them set up only once per row.
     */
    private static class ViewHolder extends OutletHolder {
        @UIOutlet(R.id.vid_thumb_view) public ImageView thumbnail;
        @UIOutlet(R.id.title_view) public TextView title;
        @UIOutlet(R.id.vid_time_view) public TextView duration;

        public ViewHolder(View root) {
            super(root);
        }
    }

    @UIOutlet(R.id.list_view) private ListView listView;

    private ItemAdapter<VideoInfo> adapter;

    private void playVideo(VideoInfo video) {
        // The video id is appended to the vnd.youtube scheme and opened with a view intent,
        // leaving the choice of app to the system.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + video.getVideoId()));
        startActivity(intent);
    }

    @Override
    protected void configureToolbar(ToolbarConfig config) {
        config.setTitle(R.string.title_videos);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<VideoInfo>> loader, List<VideoInfo> result) {
        // A null error means the result is valid and goes to the adapter; any error shows the
        // error state and leaves the adapter's items as they were.
        Object error = NovoLoader.getError(loader);
        if (error == null) {
            adapter.setItems(result);
            getContentHost().showContent();
        } else {
            getContentHost().showError();
        }
    }

    @Override
    public void bindView(View view, VideoInfo item, boolean dropDownInflated) {
        // Rows are recycled, so a holder stored in the tag is reused and only a fresh row gets a
        // new one.
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder == null) {
            holder = new ViewHolder(view);
            view.setTag(holder);
        }

        String thumbUrl = item.getThumbnailUrl();
        String title = item.getTitle();
        String duration = item.getVideoLength();

        getPresenter().display(thumbUrl, holder.thumbnail);
        holder.title.setText(title);
        holder.duration.setText(duration);
    }

    @NonNull
    @Override
    public Loader<List<VideoInfo>> onCreateLoader(int id, Bundle args) {
        // The loader manager calls this only when it has no loader for the id yet, so the loading
        // state shows for a new load, not on reconnecting to an existing one.
        getContentHost().showLoading();
        return new VideoListLoader(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onActivityCreated runs after onCreateView, so the adapter and content host are ready
        // before the loader can deliver a result.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflateViewWithContentHost(inflater, container, R.layout.simple_list, R.id.content_host);

        // Thumbnails default to 96 dp, converted to pixels for this screen.
        int thumbnailSize = UIUtils.dpToPixels(96, getActivity());
        getPresenter().setDefaultSize(thumbnailSize);

        adapter = new ItemAdapter<>(getActivity(), R.layout.list_item_video_info, this);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);

        ContentHost contentHost = getContentHost();
        contentHost.setEmptyCaption(R.string.no_videos_found);
        contentHost.setEmptyImage(R.drawable.ic_videos_empty);
        contentHost.setErrorCaption(R.string.msg_videos_error);
        contentHost.setContentSource(adapter);

        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VideoInfo video = adapter.getItem(position);
        playVideo(video);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<VideoInfo>> loader) {
        // After a reset the loader's data is no longer valid, so the adapter's items are dropped.
        getContentHost().showContent();
        adapter.setItems(null);
    }
}
