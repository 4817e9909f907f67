package com.veltetor.column.news2;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.browsermini.R;

import java.util.List;

/**
 * The news channels' editor, opened by the news page's "+" button: tapping one of the user's
 * channels removes it (the last one stays), tapping another channel adds it at the end. Leaving
 * saves the choice and answers RESULT_OK when it changed, so the news page rebuilds its tabs.
 */
public class ChannelActivity extends Activity {

    private List<ChannelItem> userChannels;
    private List<ChannelItem> otherChannels;
    private ArrayAdapter<ChannelItem> userAdapter;
    private ArrayAdapter<ChannelItem> otherAdapter;
    private boolean changed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_channel);
        userChannels = ChannelManager.getManager().getUserChannel();
        otherChannels = ChannelManager.getManager().getOtherChannel();
        userAdapter = new ArrayAdapter<ChannelItem>(this, android.R.layout.simple_list_item_1, userChannels);
        otherAdapter = new ArrayAdapter<ChannelItem>(this, android.R.layout.simple_list_item_1, otherChannels);
        GridView userGrid = (GridView) findViewById(R.id.user_channels);
        GridView otherGrid = (GridView) findViewById(R.id.other_channels);
        userGrid.setAdapter(userAdapter);
        otherGrid.setAdapter(otherAdapter);
        userGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (userChannels.size() > 1) {
                    move(userChannels, otherChannels, position);
                }
            }
        });
        otherGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                move(otherChannels, userChannels, position);
            }
        });
    }

    private void move(List<ChannelItem> from, List<ChannelItem> to, int position) {
        to.add(from.remove(position));
        changed = true;
        userAdapter.notifyDataSetChanged();
        otherAdapter.notifyDataSetChanged();
    }

    @Override
    public void finish() {
        if (changed) {
            ChannelManager.getManager().saveChannels(userChannels, otherChannels);
            setResult(RESULT_OK);
        }
        super.finish();
    }
}
