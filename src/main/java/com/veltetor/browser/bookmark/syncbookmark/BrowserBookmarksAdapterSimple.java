/*
 * Binds bookmark rows to a drag-sortable list and shows each row either as a folder or as a link
 * with favicon, checkbox and drag handle, depending on edit mode. Checked rows are tracked as
 * parallel id and URL sets. An edit dialog validates a changed title or URL before saving it
 * through BookmarkStore. While rows are dragged, positionMap translates displayed positions to
 * cursor positions: getView, getItem, getItemId and getDropDownView all read through it, drop
 * rewrites it and persists the new sort values, and any cursor change clears it.
 */
package com.veltetor.browser.bookmark.syncbookmark;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.widget.ResourceCursorAdapter;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.veltetor.UrlHelper;
import com.veltetor.browser.bookmark.HistoryAndFavoriteActivity;
import com.veltetor.util.DisplayUtils;
import com.veltetor.stats.TrackingUtils;
import com.veltetor.widget.CustomToast;
import com.veltetor.widget.MyEditText;
import com.browsermini.R;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class BrowserBookmarksAdapterSimple extends ResourceCursorAdapter implements
        DragSortListView.DropListener {
    Animation shakeAnimation = null;
    /**
     * Holds the ids of checked rows. addSelected and removeSelected keep it alongside
     * selectedUrls, and bindView reads it to restore checkbox state.
     */
    private HashSet<String> selectedIds;
    private HashSet<String> selectedUrls;
    /**
     * Pixel distance the link layout slides right in edit mode; the drag handle slides twice this
     * distance the other way.
     */
    private int listOffset;
    private int smallPadding;
    private int largePadding;
    private ListView listView;
    private long animationDuration = 200L;
    /**
     * 0 means normal and 1 means editing; bindView switches on exactly these two values.
     */
    private int editMode = 0;
    /**
     * Read once at construction, so it picks between animated and immediate layout changes for the
     * adapter's whole lifetime.
     */
    private boolean animationEnabled = DisplayUtils.supportsAnimation();

    /**
     * Maps a displayed position to the cursor row shown there. A position with no entry shows its
     * own row, so an empty map means plain cursor order.
     */
    private SparseIntArray positionMap = new SparseIntArray();
    
    private boolean nightMode = false;
    
    public BrowserBookmarksAdapterSimple(ListView listView, Context context, int layout,
            Cursor c, boolean autoRequery) {
        super(context, layout, c, autoRequery);
        this.listView = listView;
        selectedIds = new HashSet<String>();
        selectedUrls = new HashSet<String>();
        listOffset = (int)context.getResources().getDimension(R.dimen.bookmark_list_offset);
        smallPadding = (int)context.getResources().getDimension(R.dimen.bookmark_link_small_pad);
        largePadding = (int)context.getResources().getDimension(R.dimen.bookmark_link_large_pad);
    }

    /**
     * Counts rows through the list view rather than through the cursor.
     */
    public boolean isEmpty() {
        return listView.getCount() == 0;
    }

    public HashSet<String> getSelectedIds() {
        return selectedIds;
    }

    public HashSet<String> getSelectedUrls() {
        return selectedUrls;
    }

    public void clearSelection() {
        selectedIds.removeAll(selectedIds);
        selectedIds.clear();
        selectedUrls.removeAll(selectedUrls);
        selectedUrls.clear();
    }

    /**
     * Callers pass the id and URL of the same row so both sets change together.
     */
    public void removeSelected(String id, String url) {
        selectedIds.remove(id);
        selectedUrls.remove(url);
    }

    public void addSelected(String id, String url) {
        selectedIds.add(id);
        selectedUrls.add(url);
    }

    public boolean isEditMode() {
        return editMode != 0;
    }

    public void setEditMode(boolean isEdit) {
        this.editMode = isEdit ? 1 : 0;
    }

    /**
     * Caches the child lookups in a ViewHolder on the view's tag, which bindView reads back when
     * the row is recycled.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View itemView = super.newView(context, cursor, parent);
        ViewHolder viewHolder = new ViewHolder(itemView);
        itemView.setTag(viewHolder);
        return itemView;
    }

    @Override
    public void bindView(View v, final Context context, Cursor cursor) {
        // Indexes follow BookmarksLoader.PROJECTION: 6 is the folder flag, 0 the id, 1 the url, 2
        // the title and 3 the favicon. A folder flag other than "1" or "0" leaves the recycled
        // view as it was.
        String isFolder = cursor.getString(6);
        ViewHolder holder = (ViewHolder)v.getTag();
        if (isFolder.equals("1")) {
            holder.bookmarkLinkLayout.setVisibility(View.GONE);
            holder.bookmarkFolderLayout.setVisibility(View.VISIBLE);
            holder.folderNameView.setText(cursor.getString(2));
            holder.id = cursor.getString(0);
        } else if (isFolder.equals("0")) {
            holder.bookmarkLinkLayout.setVisibility(View.VISIBLE);
            holder.bookmarkFolderLayout.setVisibility(View.GONE);

            holder.title = cursor.getString(2);
            holder.url = cursor.getString(1);

            holder.urlNameView.setText(holder.title);
            holder.urlLinkView.setText(holder.url);
            
            // Only the night branch sets these resources here.
            if(nightMode){
                holder.bookmarkLinkLayout.setBackgroundResource(R.drawable.bookmard_select_item_bg_night);
                holder.urlNameView.setTextColor(context.getResources().getColor(R.color.list_title_color_night));
                holder.urlLinkView.setTextColor(context.getResources().getColor(R.color.list_url_color_night));
                holder.checkBox.setBackgroundResource(R.drawable.history_check_button_37_night);
                holder.dragImageView.setBackgroundResource(R.drawable.card_drag_handle_n);
            }
            holder.id = cursor.getString(0);
            // A stored favicon is decoded from its bytes; rows without one show the globe icon.
            byte[] data = cursor.getBlob(3);
            if(data != null) {
                Bitmap decodedBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                holder.iconView.setImageBitmap(decodedBitmap);
            }else{
                holder.iconView.setImageResource(R.drawable.addressbar_globe_ico);
            }
            switch (editMode) {
                // Leaving edit mode with animation, both views slide back to 0 and animateView's
                // end callback hides the checkbox and handle. Without animation, they are hidden
                // and the small padding is set at once.
                case 0: // not editing favs
                    if (animationEnabled) {
                        animateView(holder.bookmarkLinkLayout, 0.0F, animationDuration, 1);
                        animateView(holder.dragHandle, 0.0F, animationDuration, 2);
                    } else {
                        holder.bookmarkLinkLayout.findViewById(R.id.bookmark_content).setPadding(0, 0,smallPadding, 0);
                        holder.checkBox.setVisibility(View.GONE);
                        holder.dragHandle.setVisibility(View.GONE);
                        holder.dragHandle.getChildAt(0).setVisibility(View.GONE);
                    }
                    break;
                case 1:  // editing favs
                    // Entering edit mode shows the checkbox and handle first so they are visible
                    // while sliding. For example, with listOffset 40 the link layout moves to 40
                    // and the handle to -80.
                    holder.checkBox.setVisibility(View.VISIBLE);
                    holder.dragHandle.setVisibility(View.VISIBLE);
                    holder.dragHandle.getChildAt(0).setVisibility(View.VISIBLE);
                    if (animationEnabled) {
                        holder.bookmarkLinkLayout.findViewById(R.id.bookmark_content).setPadding(0, 0,largePadding, 0);
                        animateView(holder.bookmarkLinkLayout, listOffset, animationDuration, 1);
                        animateView(holder.dragHandle, -listOffset * 2, animationDuration, 2);
                    } else {
                        holder.bookmarkLinkLayout.findViewById(R.id.bookmark_content).setPadding(0, 0,0, 0);
                    }
                    break;
            }
            // Recycled views keep their old checkbox state, so it is reset from selectedIds on
            // every bind.
            holder.checkBox.setChecked(selectedIds.contains(holder.id));
        }

    }

    
    /**
     * Animates a view towards the given value. If edit mode is off when the
     * animation ends, type 1 hides the checkbox and restores the padding,
     * type 2 hides the view.
     */
    private void animateView(final View view, float goal, long duration, final int type) {
        if (view != null) {
            com.nineoldandroids.view.ViewPropertyAnimator.animate(view)
            .translationX(goal)
            .setDuration(duration)
            .setListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                }

                @Override
                public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
                }

                @Override
                public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                    // Edit mode is checked when the animation ends, not when it starts, so
                    // switching back to editing mid-slide leaves the views shown.
                    if (!isEditMode()) {
                        if (type == 1) {
                            // For type 1 the view is the link layout, so the checkbox and content
                            // are found inside it.
                            view.findViewById(R.id.delcheckbox).setVisibility(View.INVISIBLE);
                            view.findViewById(R.id.bookmark_content).setPadding(0, 0,
                                    smallPadding, 0);
                            
                        } else if (type == 2) {
                            view.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
                }
            });

        }
    }
    /**
     *  Class to bundle elements of the individual bookmark items
     */
    class ViewHolder {
        private TextView urlNameView;
        private TextView urlLinkView;
        private TextView folderNameView;
        private CheckBox checkBox;
        private LinearLayout dragHandle;
        private View bookmarkLinkLayout;
        private View bookmarkFolderLayout;
        private ImageView iconView;
        private ImageView dragImageView;
        private String id;
        private String title;
        private String url;

        public ViewHolder(View convertView) {
            bookmarkLinkLayout = convertView.findViewById(R.id.bookmarklink_layout);
            bookmarkFolderLayout = convertView.findViewById(R.id.bookmarkfolder_layout);
            urlNameView = (TextView) convertView.findViewById(R.id.urlname);
            urlLinkView = (TextView) convertView.findViewById(R.id.urllink);
            checkBox =(CheckBox) convertView.findViewById(R.id.delcheckbox);
            iconView=(ImageView)convertView.findViewById(R.id.icon);
            dragHandle = (LinearLayout) convertView.findViewById(R.id.drag_handle);
            folderNameView = (TextView) convertView.findViewById(R.id.foldername);
            dragImageView = (ImageView) convertView.findViewById(R.id.bookmark_drag_imageview);
        }
    }
    
    /**
     * Opens a modal dialog prefilled with the item's title and URL, with the URL field hidden for
     * folders; nothing happens when context is null. The name field takes focus and forces the
     * soft keyboard up, and one listener handles both buttons. Touches outside do not close the
     * dialog, though Back does.
     */
    public void showEditDialog(final Context context, final BookmarkJsonItem item) {
        if (context != null) {
            final Dialog dialog=new Dialog(context,R.style.dialog);
            final DialogModifyView dialogView = new DialogModifyView(context);
            if (item.isFolder.equals("1")) {
                dialogView.setFolderMode();
            }
            dialogView.setUrlText(item.url);
            dialogView.setTitleText(item.name);
            
            dialogView.getNameEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus){
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        InputMethodManager imm = (InputMethodManager) dialogView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(dialogView, 0);
                    }
                }
            });
            dialogView.getNameEditText().requestFocus();
            
            // Set dialog listener
            BookmarkEditListener listener = new BookmarkEditListener(
                    context, dialog,
                    dialogView.getNameEditText(), dialogView.getUrlEditText(), item);
            shakeAnimation = AnimationUtils.loadAnimation(context, R.anim.shake);
            dialogView.setDoneButton(R.string.bah_ok, listener);
            dialogView.setCancelButton(R.string.bah_cancel, listener);
            dialog.setContentView(dialogView);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            
            TrackingUtils.logEvent("fav_edit");
        }
    }
    
    private class BookmarkEditListener implements View.OnClickListener {

        private final Context context;
        private final Dialog dialog;
        private final MyEditText nameEditText;
        private final MyEditText urlEditText;
        private final BookmarkJsonItem item;

        public BookmarkEditListener(Context context, Dialog dialog, MyEditText nameEditText, MyEditText urlEditText, BookmarkJsonItem item) {
            this.context = context;
            this.dialog = dialog;
            this.nameEditText = nameEditText;
            this.urlEditText = urlEditText;
            this.item = item;
        }

        /**
         * Done runs its checks in order and stops at the first that applies. An unchanged,
         * non-empty title and URL just close the dialog. A changed URL already bookmarked under
         * parent 10000, an empty title, an empty URL or an invalid URL each show a toast and keep
         * the dialog open.
         */
        public void onClick(View v) {
            if (dialog != null) {
                    String name = nameEditText.getText().toString().trim();
                    String url = urlEditText.getText().toString().trim();
                    if (v.getId() == R.id.donebutton) {
                        if (name.equals(item.name)&& url.equals(item.url)
                                  &&!TextUtils.isEmpty(item.url)&&!TextUtils.isEmpty(item.name)  ) {
                            dialog.dismiss();
                            return;
                        }
                        
                        if (!url.equals(item.url)
                                  && BookmarkStore.isUrlBookmarked(context,url,"10000")) {
                            CustomToast.showShortToast(context, R.string.bah_has_add);
                            return;
                        }
                        
                        if(TextUtils.isEmpty(name)){
                            CustomToast.showShortToast(context,R.string.bah_title_empty);
                            return;
                        }
                        else if (TextUtils.isEmpty(url)) {
                            CustomToast.showShortToast(context, R.string.bah_url_empty);
                            return;
                        } 
                        else if (!UrlHelper.isValidUrl(url)) {
                            CustomToast.showShortToast(context, R.string.bah_url_wrong);
                            return;
                        }

                        // Old values are saved before being overwritten; string concatenation
                        // turns a null into the text null.
                        item.oldTitle = "" + item.name;
                        item.oldUrl = "" + item.url;
                        item.url = url;
                        item.name = name;
                        item.modified = "" + System.currentTimeMillis();
                        // A changed URL is also passed to the hosting activity, so context must be
                        // a HistoryAndFavoriteActivity here or the cast throws.
                        if (!item.url.equals(item.oldUrl)) {
                            ((HistoryAndFavoriteActivity) context).refreshUrl(item.oldUrl,item.url);
                        }
                        BookmarkStore.updateBookmark(context,item);
                        dialog.dismiss();
                        
                    } else if (v.getId() == R.id.cancelbutton) {
                        dialog.dismiss();
                    }
            }

        }

    }

    /**
     * Moves the row at displayed position from to position to by shifting the entries between them
     * one step and placing the moved row's cursor position at to. Example with an empty map, from
     * 3 and to 1: 3 maps to 2, 2 maps to 1, then 1 maps to 3, so the list shows rows 0, 3, 1, 2.
     */
    @Override
    public void drop(int from, int to) {
      if(from==to){
          return;
      }
      TrackingUtils.logEvent("favmove");
      if (from != to) {
          // Reads the cursor row shown at from before the loop overwrites that entry.
          int pos = positionMap.get(from, from);
          if (from > to) {
              for (int i = from; i > to; --i) {
                  positionMap.put(i, positionMap.get(i-1, i-1));
              }
          } else { // from < to
              for (int i = from; i < to; ++i) {
                  positionMap.put(i, positionMap.get(i+1, i+1));
              }
          }
          positionMap.put(to, pos);

          // Remove any mappings where from and to are identical
          removeIdentityMappings();
          notifyDataSetChanged();
      }
      
      // getItem goes through the updated map, so this is the cursor row just moved; toIndex
      // records its new displayed position.
      Cursor toCursor=(Cursor) getItem(to);
      
      BookmarkJsonItem toItem = new BookmarkJsonItem();
      toItem.localId=toCursor.getString(0);
      toItem.parent=toCursor.getString(8);
      toItem.parentName=toCursor.getString(11);
      toItem.name = toCursor.getString(2);
      toItem.url = toCursor.getString(1);
      toItem.toIndex=""+to;
      
      // Sort values are saved before the moved item is written through insertBookmark.
      saveOrder();
      BookmarkStore.insertBookmark(mContext, toItem);
    }

    @Override
    public void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);
        // The new cursor reflects the saved order, so the old mapping is dropped rather than
        // applied on top of it; swapCursor does the same.
        clearPositionMap();
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        Cursor retCursor = super.swapCursor(cursor);
        clearPositionMap();
        return retCursor;
    }

    /**
     * For each mapped position, the row shown there takes the sort value of the row the cursor
     * holds at that position. In the drop example, row 3 gets row 1's sort, row 1 gets row 2's and
     * row 2 gets row 3's, which under sort desc reproduces the displayed order. An empty map
     * writes nothing, and the cursor is left at its last moved position.
     */
    public void saveOrder() {
         if (positionMap.size() > 0) {
             HashMap<String, String> orders = new HashMap<String, String>();
             Cursor cursor = getCursor();
             for (int i = 0; i < positionMap.size(); i++) {
                  int key = positionMap.keyAt(i);
                  int cursorPos = positionMap.get(key, -1);
                  if (cursorPos != -1 && key != -1) {
                      cursor.moveToPosition(cursorPos);

                      String id = cursor.getString(0);

                      cursor.moveToPosition(key);
                      String toOrder = cursor.getString(10);
  
                      
                      orders.put(id, toOrder);

                  }
             }
             BookmarkStore.batchUpdate(mContext,orders);
        }
    }

    public void clearPositionMap() {
        positionMap.clear();
    }

    /**
     * Identity entries are redundant, since a missing key already maps to itself. They are
     * collected first and deleted afterwards, because deleting from a SparseIntArray while walking
     * it by index shifts the later indexes.
     */
    private void removeIdentityMappings() {
        final ArrayList<Integer> remove = new ArrayList<Integer>();
        final int count = positionMap.size();
        for (int i = 0; i < count; ++i) {
            if (positionMap.keyAt(i) == positionMap.valueAt(i)) {
                remove.add(positionMap.keyAt(i));
            }
        }
        final int removeCount = remove.size();
        for (int i = 0; i < removeCount; ++i) {
            positionMap.delete(remove.get(i));
        }
    }

    /**
     * Translates the displayed position through positionMap before the cursor is read. getItem,
     * getItemId and getView below do the same, so all four agree during a drag.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        int mappedPosition = positionMap.get(position, position);
        return super.getDropDownView(mappedPosition, convertView, parent);
    }

    @Override
    public Object getItem(int position) {
        int mappedPosition = positionMap.get(position, position);
        return super.getItem(mappedPosition);
    }

    @Override
    public long getItemId(int position) {
        int mappedPosition = positionMap.get(position, position);
        return super.getItemId(mappedPosition);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int mappedPosition = positionMap.get(position, position);
        return super.getView(mappedPosition, convertView, parent);
    }
    
    public void setAnimationDuration(long duration) {
        this.animationDuration = duration;
    }

    /**
     * Affects rows bound after the call; rows already shown change only when rebound.
     */
    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }
}
