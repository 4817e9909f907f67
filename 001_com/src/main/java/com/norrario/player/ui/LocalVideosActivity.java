package com.norrario.player.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.norrario.player.download.LocalVideoScanner;
import com.norrario.player.media.ScannedFile;
import com.norrario.player.media.VideoInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * @Class name : LocalVideosActivity
 * @Description : shows a button that launches the player with a sample stream
 */
public class LocalVideosActivity extends Activity {

    /**
     * Holds no entries here; nothing in this class fills it.
     */
    private List<ScannedFile> videoList = new ArrayList<ScannedFile>();
    private LocalVideoScanner loadTask;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button btn = new Button(this);
        btn.setHeight(100);
        btn.setWidth(100);
        setContentView(btn);
        btn.setText("Player");
        btn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                launchPlayer();
                
            }
        });
    }
    
    
    private void launchPlayer(){
        Intent intent = new Intent();
        // The target is named by package and class string, so a rename of the player activity
        // breaks this launch without a compile error.
        intent.setClassName("com.norrario.player", "com.norrario.player.ui.VideoPlayerActivity");
        VideoInfo playerModel = new VideoInfo();
        playerModel.setTitle("heheda!");
        playerModel.setPageUrl("http://data.vod.itc.cn/?new=/205/80/Jm3Nmc8YozNYkUjLOTr3pF.mp4&vid=1001847589&plat=17&mkey=MKEY_PLACEHOLDER&ch=tv&vid=2447701&plat=17&pt=5&prod=h5");
        // The same title and URL go out twice: once inside the serialized model and once as the
        // plain "title" and "path" extras.
        intent.putExtra( VideoPlayerActivity.EXTRA_NAME_VIDEO_MODEL, playerModel);
        intent.putExtra("title", "heheda!");
        intent.putExtra("path", "http://data.vod.itc.cn/?new=/205/80/Jm3Nmc8YozNYkUjLOTr3pF.mp4&vid=1001847589&plat=17&mkey=MKEY_PLACEHOLDER&ch=tv&vid=2447701&plat=17&pt=5&prod=h5");
       startActivity(intent);
    }
   
    @Override
    protected void onDestroy() {
        // loadTask is never assigned here, so this guard is what keeps teardown from throwing on
        // null.
        if(null != loadTask && !loadTask.isCancelled()){
            loadTask.cancel(true);
        }
        super.onDestroy();
    }
}
