/*
 * Shows the current recipe's video, chosen by a static string on RecipeDetailsActivity. An empty
 * value or the text "null" shows the no-data image. A value containing a dot plays as a direct URL
 * in a VideoView with a MediaController. Any other value is treated as a YouTube id and cued in a
 * child YouTube player fragment. When the pager changes the visible-to-user hint, the VideoView is
 * paused or started to match it.
 */
package com.norsavel.recipes;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

public class VideoItemFragment extends Fragment {

    VideoView videoView;
    ImageView noDataView;

    @Override
    public boolean getUserVisibleHint() {
        return super.getUserVisibleHint();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.video_item,container,false);
        LinearLayout youtubeLayout=(LinearLayout)view.findViewById(R.id.youtube_layout);
        videoView  = (VideoView)view.findViewById(R.id.video_view);
        noDataView  = (ImageView)view.findViewById(R.id.noData);

        // This check must come first: an empty string and "null" both lack a dot and would
        // otherwise be passed to YouTube as ids.
        if(RecipeDetailsActivity.videoUrl.equals("")||RecipeDetailsActivity.videoUrl.equals("null")){
            videoView.setVisibility(View.GONE);
            youtubeLayout.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        }else {
            // A value containing a dot is a direct video URL, otherwise a YouTube video id
            if(RecipeDetailsActivity.videoUrl.contains(".")) {
                MediaController mediaController = new MediaController(getContext());
                // The controller anchors to the video view and drives it through the
                // MediaPlayerControl interface that VideoView implements.
                mediaController.setAnchorView(videoView);
                mediaController.setMediaPlayer(videoView);
                Uri video = Uri.parse(RecipeDetailsActivity.videoUrl);
                videoView.setMediaController(mediaController);
                videoView.setVideoURI(video);
                videoView.requestFocus();
                videoView.setVisibility(View.VISIBLE);
                youtubeLayout.setVisibility(View.GONE);
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer mp) {

                    }
                });
            }else{
                // The player fragment goes into youtube_view through the child manager, so it is
                // added and removed along with this fragment.
                YouTubePlayerSupportFragment youtubePlayerFragment = YouTubePlayerSupportFragment.newInstance();
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.replace(R.id.youtube_view, youtubePlayerFragment);
                transaction.commit();
                // The API key comes from a string resource. Initialization is asynchronous, and
                // cueVideo runs only on success; it loads the video without starting playback.
                youtubePlayerFragment.initialize(getString(R.string.google_api_key), new YouTubePlayer.OnInitializedListener() {

                    @Override
                    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
                        player.cueVideo(RecipeDetailsActivity.videoUrl);
                    }

                    @Override
                    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {

                    }
                });
                videoView.setVisibility(View.GONE);
                youtubeLayout.setVisibility(View.VISIBLE);
            }
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("Constraints" , "onDestroy" );
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e("Constraints" , " onDestroyView()" );
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isVisible is false before the view exists and after detachment; the hint can arrive
        // before onCreateView, and this guard keeps videoView from being used while still null.
        if(isVisible()) {
            // Swiping away pauses a playing video, and coming back starts it; only the VideoView
            // is controlled here, not the YouTube player.
            if ((!isVisibleToUser) && videoView.isPlaying()) {
                videoView.pause();
            }
            if (isVisibleToUser && !videoView.isPlaying()) {
                videoView.start();
            }
        }
    }
}
