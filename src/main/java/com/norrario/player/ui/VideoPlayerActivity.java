/*
 * Plays web videos. It reads a serialized VideoInfo from the launching intent and picks one
 * quality stream group. It fills the inherited playList with one MediaItem per stream in that
 * group. Then it starts playback, or shows a prompt dialog when the list is online and the network
 * is missing or not type 1. When a stream fails, it rebuilds the list from the next lower quality
 * group and only falls back to the base class error handling when no lower group is left.
 * playNewVideo and onNewIntent reload the same inherited playList, videoModel and video view for
 * another video.
 */
package com.norrario.player.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.norrario.player.PlayerResourceIds;
import com.norrario.player.download.NetworkUtils;
import com.norrario.player.media.MediaItem;
import com.norrario.player.media.MediaSource;
import com.norrario.player.media.StreamGroup;
import com.norrario.player.media.VideoInfo;

import io.vov.vitamio.utils.StringUtils;

/**
 * @Class name : VideoPlayerActivity
 * @Description : handle videos from third part & current videos
 */

public class VideoPlayerActivity extends PlayerBaseActivity{

    /**
     * Intent extra key under which a serialized VideoInfo is expected; initPlayUrlForWeb reads it
     * with getSerializableExtra.
     */
    public static final String EXTRA_NAME_VIDEO_MODEL = "VideoModel";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nothing is loaded or shown when the base class reports isPlayerLibsOk as false.
        if(isPlayerLibsOk){
            Intent intent = getIntent();
            // The list is loaded before the check below, because that check reads playList.
            initPlayUrlForWeb(intent );
            // Prompts when the list is online and either there is no network, or the network type
            // is not 1 and the intent lacks a true fromVitamioInitActivity extra. Example: online
            // list, type 0, extra true, so playback starts without a prompt.
            if(!playList.isLocal() 
                    && (((!NetworkUtils.isNetworkAvailable(instance)) 
                            || ((NetworkUtils.getNetworkType(instance)!=1) 
                                    && !intent.getBooleanExtra("fromVitamioInitActivity", false))))){
                //online video but no network or not on wifi
                if(!NetworkUtils.isNetworkAvailable(instance)){
                    // No network at all gets the netUnableType dialog; a network other than type 1
                    // gets the playerVideoPromptType dialog.
                    createPromptDialog(netUnableType).show();
                }else{
                    createPromptDialog(playerVideoPromptType).show();
                }
            }else{
                startPlayMediaList();
                mBufferingView.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * Runs the base initPlayUrl first. Then, if the VideoInfo extra is present and non-null, it
     * copies its selected type and resume position into playList. Only the first non-empty group
     * in the preferred order is added. If every group is null or empty, no web items are added.
     */
    public void initPlayUrlForWeb(Intent intent ){
        initPlayUrl(intent);
        if(intent.hasExtra(EXTRA_NAME_VIDEO_MODEL)){
            videoModel = (VideoInfo) intent.getSerializableExtra((EXTRA_NAME_VIDEO_MODEL)); 
            if(null != videoModel){
              String title = videoModel.getTitle();
              playList.setStartPosition(videoModel.getSelectedType());
              playList.setStartIndex(videoModel.getResumePosition());
              // On network type 1 the order is super, high, normal, with quality codes 3, 2, 1; on
              // any other type the order is reversed.
              if(NetworkUtils.getNetworkType(this) ==1){
                  if(null != videoModel.getSuperStreams() && videoModel.getSuperStreams().getStreams().size() > 0){
                      setPlayMediaForWeb(title, videoModel.getPageUrl(), 3, videoModel.getSuperStreams());
                  }else if(null != videoModel.getHighStreams() && videoModel.getHighStreams().getStreams().size() > 0 ){
                      setPlayMediaForWeb(title, videoModel.getPageUrl(), 2, videoModel.getHighStreams());
                  }else if(null != videoModel.getNormalStreams() && videoModel.getNormalStreams().getStreams().size() > 0){
                      setPlayMediaForWeb(title, videoModel.getPageUrl(), 1, videoModel.getNormalStreams());
                  }
              }else{
                  if(null != videoModel.getNormalStreams() && videoModel.getNormalStreams().getStreams().size() > 0){
                      setPlayMediaForWeb(title, videoModel.getPageUrl(), 1, videoModel.getNormalStreams());
                  }else if(null != videoModel.getHighStreams() && videoModel.getHighStreams().getStreams().size() > 0 ){
                      setPlayMediaForWeb(title, videoModel.getPageUrl(), 2, videoModel.getHighStreams());
                  }else if(null != videoModel.getSuperStreams() && videoModel.getSuperStreams().getStreams().size() > 0){
                      setPlayMediaForWeb(title, videoModel.getPageUrl(), 3, videoModel.getSuperStreams());
                  }
              }
            }
        }
        // The offset is multiplied by 1000 before generateTime, so it is read as seconds and
        // passed as milliseconds; an offset of 90 becomes 90000. No toast appears when the offset
        // is 0.
        if(playList.getCurrentOffset()> 0){
            Toast.makeText(
                    getApplicationContext(),
                    String.format(
                            getResources().getString(PlayerResourceIds.StringRes.last_watch_time),
                            StringUtils.generateTime(playList.getCurrentOffset()*1000)),
                    Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Replaces the current video in place; videoModel must be non-null, since it is dereferenced
     * at once. Unlike initPlayUrlForWeb, it always prefers normal, then high, then super, whatever
     * the network type. It always starts with playFirst, whatever start index was set.
     */
    public void playNewVideo(VideoInfo videoModel){
        this.videoModel = videoModel;
        String title = this.videoModel.getTitle();
        playList.reset();
        playList.setStartPosition(this.videoModel.getSelectedType());
        playList.setStartIndex(this.videoModel.getResumePosition());
        if(null != this.videoModel.getNormalStreams() && this.videoModel.getNormalStreams().getStreams().size() > 0){
            setPlayMediaForWeb(title, this.videoModel.getPageUrl(), 1, this.videoModel.getNormalStreams());
        }else if(null != this.videoModel.getHighStreams() && this.videoModel.getHighStreams().getStreams().size() > 0 ){
            setPlayMediaForWeb(title, this.videoModel.getPageUrl(), 2, this.videoModel.getHighStreams());
        }else if(null != this.videoModel.getSuperStreams() && this.videoModel.getSuperStreams().getStreams().size() > 0){
            setPlayMediaForWeb(title, this.videoModel.getPageUrl(), 3, this.videoModel.getSuperStreams());
        }
        playList.playFirst();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        // Releases the current video view before the list is reloaded for the new intent.
        mVideoView.release(true);
        initPlayUrlForWeb(intent);
        // Unlike onCreate, this check has no fromVitamioInitActivity exemption, and both no
        // network and a type other than 1 get the same playerVideoPromptType dialog.
        if((!playList.isLocal() && ((!NetworkUtils.isNetworkAvailable(instance)) || ((NetworkUtils.getNetworkType(instance)!=1))))){
            createPromptDialog(playerVideoPromptType).show();
        }else{
            // A pending network-error pause is cleared before the new list starts.
            if(mPauseOfNetError){
                removeNetError();
            }
            // A non-zero index set while loading is resumed through playStartIndex; index 0 starts
            // from the beginning.
            if(playList.getStartIndex() !=0){
                playList.playStartIndex();
            }
            else{
                playList.playFirst();
            }
        }
        // The superclass handler runs last, after the new list has been loaded and started.
        super.onNewIntent(intent);
    }

    
    @Override
    protected boolean onPlayError(int what, int extra) {
       // The quality downgrade is tried first. Because of the short-circuit OR, super.onPlayError
       // runs only when no lower group could be loaded.
       boolean res = false;
       res = resetPlayMediaForWeb();
       res = res || super.onPlayError(what, extra);
       return res;
    }
    
    /**
     * Returns true only after loading a lower quality group. The current label is the one stored
     * by setPlayMediaForWeb. A label of "super" drops to high, or to normal if high is empty. A
     * label of "height" drops to normal. Any other label, including a normal group's, returns
     * false. Example: super fails, high is empty and normal has streams, so normal is loaded and
     * true is returned.
     */
    protected boolean resetPlayMediaForWeb(){
        boolean reset = true;
        if(videoModel != null && playList.getCurrentItem() != null && playList.getQualityLabel().length()>0){
            if(playList.getQualityLabel().equals("super")){
                if(videoModel!= null && null != videoModel.getHighStreams() && videoModel.getHighStreams().getStreams().size() > 0 ){
                    resetMediaForWebOnError(2, videoModel.getHighStreams());
                    return reset;
                }else if(videoModel!= null && null != videoModel.getNormalStreams() && videoModel.getNormalStreams().getStreams().size() > 0){
                    resetMediaForWebOnError(1, videoModel.getNormalStreams());
                    return reset;
                }
            }else if(playList.getQualityLabel().equals("height")){
                if(videoModel!= null && null != videoModel.getNormalStreams() && videoModel.getNormalStreams().getStreams().size() > 0){
                    resetMediaForWebOnError(1, videoModel.getNormalStreams());
                    return reset;
                }
            }
        }
        return false;
    }


    /*
     * reset media when play error
     */
    protected void resetMediaForWebOnError(int type,  StreamGroup streambGroup){
        // Re-applies the start position and start index from videoModel, adds only the given
        // lower-quality group, and resumes at the start index when it is non-zero.
        playList.reset();
         String title = videoModel.getTitle();
         playList.setStartPosition(videoModel.getSelectedType());
         playList.setStartIndex(videoModel.getResumePosition());
         setPlayMediaForWeb(title, videoModel.getPageUrl(), type, streambGroup);
         if(playList.getStartIndex() !=0){
             playList.playStartIndex();
         }
         else{
             playList.playFirst();
         }
    }

    /**
     * set play media
     * @param title
     * @param pageUrl
     * @param quality
     * @param group
     */
    protected void setPlayMediaForWeb(String title, String pageUrl, int quality, StreamGroup group) {
        // The group label is stored so resetPlayMediaForWeb can later tell which quality is
        // playing. The group and its stream list must be non-null; callers only pass groups with
        // at least one stream.
        playList.setQualityLabel(group.getLabel());
        // multiPart is set to true only for groups with more than one stream and is never set back
        // to false here.
        if(group.getStreams().size() > 1){
            playList.setMultiPart(true);
        }
        // Adds one item per stream in group order; all items share the title, page URL and quality
        // code, and take the bitrate and name from each stream.
        for (MediaSource streamItem : group.getStreams()) {
            playList.addItem(new MediaItem(title, streamItem.getUrl(),
                    pageUrl, quality, streamItem.getBitrate(),streamItem.getName()));
        } 
    };
}
