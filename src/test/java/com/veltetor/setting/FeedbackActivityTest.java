package com.veltetor.setting;

import static com.veltetor.Launcher.toastText;
import static com.veltetor.setting.SettingsScreens.idle;
import static com.veltetor.setting.SettingsScreens.open;
import static com.veltetor.setting.SettingsScreens.openSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.browsermini.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Test
    public void blankFeedbackCannotBeSentAndSentFeedbackShowsInTheRecords() {
        SettingsActivity settings = openSettings();
        FeedbackActivity feedback = open(settings, R.id.feedback_bar, FeedbackActivity.class);
        EditText content = feedback.findViewById(R.id.edit_content);
        content.setText("   ");
        assertFalse(feedback.findViewById(R.id.bt_feedback_send).isEnabled());

        content.setText("Pages load slowly at night");
        ((EditText) feedback.findViewById(R.id.edit_contact)).setText("qq 10001");
        feedback.findViewById(R.id.bt_feedback_send).performClick();
        idle();
        assertTrue(feedback.isFinishing());
        assertEquals(feedback.getString(R.string.feedback_send_success), toastText());

        FeedbackActivity again = open(settings, R.id.feedback_bar, FeedbackActivity.class);
        FeedbackRecordsActivity records = open(again, R.id.tv_feedback_next, FeedbackRecordsActivity.class);
        idle();
        ListView replies = records.findViewById(R.id.umeng_fb_reply_list);
        assertEquals(1, replies.getAdapter().getCount());
        TextView message = replies.getAdapter().getView(0, null, replies).findViewById(R.id.umeng_fb_reply_content);
        assertEquals("Pages load slowly at night", message.getText().toString());
    }
}
