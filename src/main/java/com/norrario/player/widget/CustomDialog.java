/*
 * Dialog with a message text and confirm and cancel buttons; both buttons only dismiss the dialog
 * until their listeners are replaced. The layout is inflated in onCreate unless rootView was
 * assigned earlier, so the message and button setters work only after the dialog has been created.
 * When maskEnabled is set, a half-transparent black mask the size of the content view is centered
 * over the root on window focus changes; clearing maskEnabled removes it on the next focus change.
 */
package com.norrario.player.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrario.player.PlayerResourceIds;

/**
 * @Class name : CustomDialog
 * @Description : a dialog with confirm & cancel button
 */
public class CustomDialog extends Dialog{
    
    protected View rootView;
    protected View contentView;
    protected ViewGroup rootGroup;
    public Context context;
    protected boolean maskEnabled;
    protected View maskView;
    
    private TextView confirmButton;
    private TextView cancelButton;
    private TextView messageView;
    
    public CustomDialog(Context context) {
        super(context, PlayerResourceIds.Style.dialog);
        this.context= context;
        // Touches outside the dialog window do not cancel it.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A subclass may assign rootView before onCreate to supply its own layout; that layout
        // must still contain the IDs that initViews looks up, and its root must be a ViewGroup.
        if(rootView==null){
            rootView=getLayoutInflater().inflate(PlayerResourceIds.LayoutRes.dialog_custom, null);
        }
        setContentView(rootView);
        initViews(rootView);
    }
    
    protected void initViews(View view){
        messageView = (TextView) view.findViewById(PlayerResourceIds.IdRes.msg_tv);
        confirmButton = (TextView) view.findViewById(PlayerResourceIds.IdRes.confirm);
        cancelButton = (TextView) view.findViewById(PlayerResourceIds.IdRes.cancel);
        // The default listeners only dismiss. setConfirmListener and setCancelListener replace
        // them, so a replacement must call dismiss itself if the dialog should close.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                CustomDialog.this.dismiss();                
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                CustomDialog.this.dismiss();                
            }
        });
        contentView = view.findViewById(PlayerResourceIds.IdRes.content);
        rootGroup = (ViewGroup) view;
    }
    
    /**
     * messageView is set in initViews, so this and the other setters must be called after onCreate
     * has run.
     */
    public void setMessage(String message){
        messageView.setText(message);
    }
    
    public void setMessage(int resId){
        messageView.setText(resId);
    }
    
    public void setConfirmText(String text){
        confirmButton.setText(text);
    }
    
    public void setConfirmListener(android.view.View.OnClickListener listener){
        confirmButton.setOnClickListener(listener);
    }
    
    public void setCancelListener(android.view.View.OnClickListener listener){
        cancelButton.setOnClickListener(listener);
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The mask takes the content view's size at the time of the focus change and is centered
        // with a RelativeLayout rule, which takes effect only when rootGroup is a RelativeLayout.
        if(contentView != null && null != rootGroup){
            if(maskEnabled){
                if(maskView == null){
                    maskView = new View(context);
                    // Alpha 0x7F is about half opacity over black.
                    maskView.setBackgroundColor(0x7F000000);
                }
                // The mask is added only once; later size changes of the content view do not
                // resize it.
                if(maskView.getParent() == null){
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(contentView.getWidth(), contentView.getHeight());
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    rootGroup.addView(maskView, params );
                }
            }else{
                if(null != maskView && null != maskView.getParent()){
                    rootGroup.removeView(maskView);
                }
            }
        }
    }
}
