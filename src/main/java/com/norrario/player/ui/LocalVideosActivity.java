/*
 * Lists the video files found on storage and opens the player activity for the one tapped. A
 * header button on the list opens the player instead with a fixed sample title and stream. The
 * scanner fills the shared videoList in the background and sends any message to the handler, which
 * refreshes the adapter that wraps that same list. The scan starts at the end of onCreate and is
 * cancelled in onDestroy if it has not yet been cancelled.
 */
package com.norrario.player.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.norrario.player.PlayerResourceIds;

import com.norrario.player.download.LocalVideoScanner;
import com.norrario.player.media.ScannedFile;
import com.norrario.player.media.VideoInfo;
import com.norrario.player.widget.PlayerProgressDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * @Class name : LocalVideosActivity
 * @Description : lists the videos found on storage, under a button that launches the player
 * with a sample stream
 */
public class LocalVideosActivity extends Activity {

    /**
     * Filled by the scanner as it finds videos.
     */
    private List<ScannedFile> videoList = new ArrayList<ScannedFile>();
    /**
     * Kept in a field so onDestroy can cancel the scan started in onCreate.
     */
    private LocalVideoScanner loadTask;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in code rather than from the layout and placed above the rows, so it scrolls with
        // the list.
        Button btn = new Button(this);
        btn.setHeight(100);
        btn.setWidth(100);
        setContentView(PlayerResourceIds.LayoutRes.player2345_activity_localvideos);
        ListView list = (ListView) findViewById(PlayerResourceIds.IdRes.show_local_list);
        // The header is added before setAdapter, an order older Android releases require for
        // header views.
        list.addHeaderView(btn);
        // The adapter wraps videoList itself, so files the scanner adds show up once
        // notifyDataSetChanged runs.
        final ArrayAdapter<ScannedFile> adapter = new ArrayAdapter<ScannedFile>(this,
                PlayerResourceIds.LayoutRes.locvideos_list_item, PlayerResourceIds.IdRes.hot_mv_name_id, videoList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The super call inflates or recycles the row and fills the name view from
                // toString; the next two lines then overwrite it with the file's name and size.
                View view = super.getView(position, convertView, parent);
                ((TextView) view.findViewById(PlayerResourceIds.IdRes.hot_mv_name_id)).setText(getItem(position).getName());
                ((TextView) view.findViewById(PlayerResourceIds.IdRes.hot_time)).setText(getItem(position).getSize());
                return view;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With a header in place the ListView maps positions through its header wrapper,
                // so position 1 is videoList index 0.
                ScannedFile file = (ScannedFile) parent.getItemAtPosition(position);
                Intent intent = new Intent();
                // Only plain title and path extras are sent here, no serialized model, unlike
                // launchPlayer.
                intent.setClassName(getPackageName(), "com.norrario.player.ui.VideoPlayerActivity");
                intent.putExtra("title", file.getName());
                intent.putExtra("path", file.getPath());
                startActivity(intent);
            }
        });
        // The handler is created on the main thread, so the adapter refresh runs there; the
        // message content is ignored.
        loadTask = new LocalVideoScanner(new PlayerProgressDialog(this), videoList, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                adapter.notifyDataSetChanged();
            }
        });
        loadTask.execute();
        // The header button sets up the text and listener only after the scan has started.
        btn.setText("Player");
        btn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                launchPlayer();
                
            }
        });
    }
    
    
    /**
     * Builds a model with a fixed sample title and page URL and launches the player activity with
     * it.
     */
    private void launchPlayer(){
        Intent intent = new Intent();
        // The target is named by class string, so a rename of the player activity breaks this
        // launch without a compile error.
        intent.setClassName(getPackageName(), "com.norrario.player.ui.VideoPlayerActivity");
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
        // Stops a scan still running.
        if(null != loadTask && !loadTask.isCancelled()){
            loadTask.cancel(true);
        }
        super.onDestroy();
    }
}
