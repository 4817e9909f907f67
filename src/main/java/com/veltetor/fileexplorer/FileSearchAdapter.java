/*
 * Binds a list of FileItem rows to a sticky-header list with a section index, slides each row's
 * content panel sideways when the list is expanded or collapsed, and deletes the selected files.
 * The constructor copies the SectionHeader starts and titles into arrays that the SectionIndexer
 * methods read. The expanded flag and the animating flag are shared between animateVisibleItems,
 * which changes rows already on screen, and getView, which sets the offset on rows as they are
 * bound. After a delete, the list is refreshed and the list type is sent to the fragment's
 * handler.
 */
package com.veltetor.fileexplorer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.veltetor.util.DisplayUtils;
import com.veltetor.util.Logger;
import com.browsermini.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows are grouped under sticky headers keyed by each item's sort order, which must equal some
 * section's start.
 */
public class FileSearchAdapter extends BaseFileAdapter implements SectionIndexer, StickyListHeadersAdapter {

	private Context context;
	private LayoutInflater inflater = null;
	
	private List<SectionHeader> sections;
	private int[] sectionStarts;
	private String[] sectionTitles;
	/**
	 * This is read once from DisplayUtils and is kept apart from nightStyle: nightStyle picks the
	 * layouts, while nightMode picks between an instant shift and a 200 ms slide.
	 */
	private boolean nightMode = DisplayUtils.isNightMode();
	private final ListView listView;
	/**
	 * The pixel dimension is cut to an int and is 0 when no context is given; every row
	 * translation is built from it.
	 */
	private final int offset;
	/**
	 * Only animateVisibleItems sets this true, and only in night mode, since the day path has no
	 * animation to finish; the end of any row's slide sets it false again.
	 */
	private boolean animating = false;
	/**
	 * getView matches 0 and 4 to pick an icon, and deleteSelectedFiles sends the same value as its
	 * message code.
	 */
	private int listType;


	public FileSearchAdapter(Bundle savedInstanceState,Context context, List<FileItem> items,List<SectionHeader> sections,int listType, ListView listView, boolean nightStyle) {
		super(nightStyle);
		// Without a context the items, sections and both section arrays stay unset and offset is
		// 0.
		if (context != null) {
			this.context = context;
			inflater = LayoutInflater.from(this.context);
			this.items = items;

			this.sections = sections;
			// The starts must be built first, because buildSectionTitles sizes its array from
			// sectionStarts.
			this.sectionStarts = buildSectionPositions();
			this.sectionTitles = buildSectionTitles();
			this.listType = listType;
			offset = (int) context.getResources().getDimension(R.dimen.download_list_offset);	
		} else {
			offset = 0;
		}
		
		this.listView = listView;
	}
	
	@Override
	public boolean isExpanded() {
		return expanded;
	}

	@Override
	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	@Override
	public long getHeaderId(int position) {
		// The header id is the sort order, so adjacent items with equal sort orders share one
		// header.
		return items.get(position).getSortOrder();
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			if(nightStyle) {
				convertView = inflater.inflate(R.layout.file_search_listview_header_n, parent, false);
			}else {
				convertView = inflater.inflate(R.layout.file_search_listview_header, parent, false);
			}
			
		}
		for(int i = 0 ;i <sections.size();i++) {
			// The header text is that of the section whose start equals the item's sort order; if
			// none matches, a recycled view keeps its old text.
			if(items.get(position).getSortOrder()==sections.get(i).start) {
				TextView textView = (TextView) convertView.findViewById(R.id.tv_header);
				textView.setText(sections.get(i).title);
				break;
			}
		}
		
		return convertView;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items != null ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return (items != null) ? items.get(position).getId() : -1;
	}

	@Override
	public Object[] getSections() {
		return sectionTitles;
	}

	/**
	 * For example, with three sections an index of 7 is clamped to 2 and returns the start of the
	 * last section.
	 */
	@Override
	public int getPositionForSection(int sectionIndex) {
		// Out-of-range section indexes are clamped; with no sections the index becomes -1 and the
		// lookup throws.
		if (sectionIndex >= sectionStarts.length) {
			sectionIndex = sectionStarts.length - 1;
		} else if (sectionIndex < 0) {
			sectionIndex = 0;
		}
		return sectionStarts[sectionIndex];
	}

	/**
	 * This scans for the first start beyond the position. With starts {0,5,9}, position 6 stops at
	 * i=2 and gives section 1, and position 12 passes every start and gives 2.
	 */
	@Override
	public int getSectionForPosition(int position) {

		for (int i = 0; i < sectionStarts.length; i++) {
			if (position < sectionStarts[i]) {
				// A position before the first start gives -1.
				return (i - 1);
			}
		}
		return sectionStarts.length - 1;
	}

	/**
	 * The starts are copied in list order, so getSectionForPosition finds the right section only
	 * when they ascend.
	 */
	private int[] buildSectionPositions() {
		int[] indices = new int[sections.size()];
		for (int i = 0; i < sections.size(); i++) {
			indices[i] = sections.get(i).start;
		}
		return indices;
	}

	private String[] buildSectionTitles() {

		String[] strings = new String[sectionStarts.length];
		for (int i = 0; i < sectionStarts.length; i++) {
			strings[i] = sections.get(i).title;
		}
		return strings;
	}

	/**
	 * Rows on screen move from the offset of the old expanded state toward the new one. With
	 * offset 40 and expanded true, the day path sets -40, which is where getView puts a collapsed
	 * day row. The night path slides to 0, the collapsed night offset.
	 */
	public void animateVisibleItems(Context context, boolean expand) {
		if (listView == null) {
			return;
		}
		if (nightMode) {
			animating = true;
		}
		// Child indexes are compared with an adapter position, so once the list has scrolled some
		// visible children may be skipped.
		for (int i = 0; i <= listView.getLastVisiblePosition(); i++) {
			View view = listView.getChildAt(i);
			if (view == null) {
				continue;
			}
			final LinearLayout content = (LinearLayout) view.findViewById(R.id.download_content);

			if (content == null) {
				continue;
			}

			if(!nightMode) {
				if (expanded) {
					ViewHelper.setTranslationX(content, -offset);
				} else {
					ViewHelper.setTranslationX(content, offset / 2);
				}
			} else {

				if (expanded) {
					ViewPropertyAnimator.animate(content).translationX(0.0F).setDuration(200L).setListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animator) {
						}
	
						@Override
						public void onAnimationCancel(Animator animator) {
	
						}
	
						@Override
						public void onAnimationEnd(Animator animator) {
	
							animating = false;
						}
	
						@Override
						public void onAnimationRepeat(Animator animator) {
	
						}

					});
				} else {
					ViewPropertyAnimator.animate(content).translationX((float) offset).setDuration(200L)
							.setListener(new Animator.AnimatorListener() {
	
								@Override
								public void onAnimationStart(Animator animator) {
	
								}
	
								@Override
								public void onAnimationCancel(Animator animator) {
	
								}
	
								@Override
								public void onAnimationEnd(Animator animator) {
	
									animating = false;
								}
	
								@Override
								public void onAnimationRepeat(Animator animator) {
	
								}
							});
						}
			}
		}
		// The new state is stored only after the animations start, so they read the previous
		// expanded value.
		expanded = expand;
	}
	public void deleteSelectedFiles(Context context){
		if (context == null) {
			return;
		}
		// Matches are gathered in a second list and removed after the loop, because removing from
		// items while iterating it with for-each would throw ConcurrentModificationException.
		List<FileItem> removeItems = new ArrayList<FileItem>();
		for (FileItem item : items) {
			if (item.selected) {
				File file = new File(item.path);
				if (file.exists() && file.isFile()) {
					file.delete();
				}
				// Selected items are removed from the list even if the file was missing or not
				// deleted.
				removeItems.add(item);
			}
		}
		items.removeAll(removeItems);
			
		notifyDataSetChanged();
		// The fragment comes from a static field of ThumbnailCache, and no message is sent while
		// that field is null.
		FileExplorerViewFragment fragment = ThumbnailCache.fragment;
        if (fragment != null) {
        	// The list type is sent as the message code so the fragment knows which list changed.
        	fragment.handler.sendEmptyMessage(listType);
        }
		
	}
	
	/**
	 * The holder keeps the icon and text views so a recycled row skips their lookups; the checkbox
	 * and content panel are still found on each bind.
	 */
	class ViewHolder {
		ImageView icon;
		TextView name;
		TextView desc;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {
			holder = new ViewHolder();
			if(nightStyle) {
				convertView = inflater.inflate(R.layout.file_search_listview_item_n, null);
			}else {
				convertView = inflater.inflate(R.layout.file_search_listview_item, null);
			}
			
			holder.icon = (ImageView) convertView.findViewById(R.id.btn_icon);
			holder.name = (TextView) convertView.findViewById(R.id.tv_filename);
			holder.desc = (TextView) convertView.findViewById(R.id.tv_filedesc);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FileItem item = items.get(position);
		holder.name.setText(item.name);
		// The date field is shown first, then the size field. For items built by FileScanner this
		// reads as the formatted size followed by the formatted time.
		String desc = item.date + "  " + item.size;
		holder.desc.setText(desc);
		
		switch (listType) {
		
		case 0:
			holder.icon.setImageResource(R.drawable.apk_icon_01);
			Logger.debug("devuser", "item.path==" + item.path);
			// Only list type 0 loads an image for the path after showing the placeholder icon.
			com.fedorvlasov.lazylist.ImageLoader.getInstance(context).DisplayImage(item.path,holder.icon);
			break;
		
		case 4:
			holder.icon.setImageResource(R.drawable.apk_icon_05);
			break;
			
		default:
			break;
		}
		// The check state is set on every bind, because a recycled row would otherwise keep the
		// previous item's tick.
		CheckBox cb = (CheckBox) convertView.findViewById(R.id.download_cb);
		if (items.get(position).selected) {
			cb.setChecked(true);
		} else {
			cb.setChecked(false);
		}
		
		LinearLayout content = (LinearLayout) convertView.findViewById(R.id.download_content);
		// While animating, the night style replays the slide on each bound row; otherwise the
		// offset is set directly.
		if(!animating) {
			// Day and night use different offsets. A day row sits at offset/2 when expanded and
			// -offset when collapsed, while a night row sits at offset when expanded and 0 when
			// collapsed.
			if(!nightMode) {
				if(content!=null) {
					if(expanded) {
						ViewHelper.setTranslationX(content, offset / 2);
					} else {
						ViewHelper.setTranslationX(content, -offset);
					}
				}
				
			} else if(expanded){
				if(content!=null) {
					ViewHelper.setTranslationX(content, offset);
				}
				
			} else {
				if(content!=null) {
					ViewHelper.setTranslationX(content, 0.0F);
				}
				
			}
		}  else {
			if(nightMode) {
				animateLayout(content);
			}
		}
		
		// The item id set here is the one getItemId reports.
		convertView.setId(item.id);
		return convertView;
	}
	
	/**
	 * The panel is placed at the far end and then slid to the offset for the current expanded
	 * state: from offset to 0 when collapsed, or from 0 to offset when expanded. The first slide
	 * to end clears animating, so rows bound after that get the plain offset instead.
	 */
	private void animateLayout(final LinearLayout ll){
		if (ll != null) {
			if (!expanded) {
				ViewHelper.setTranslationX(ll, offset);
				ViewPropertyAnimator.animate(ll).translationX(0.0F).setDuration(200L).setListener(new Animator.AnimatorListener() {
					
					@Override
					public void onAnimationRepeat(Animator animator) {
						
					}
					
					@Override
					public void onAnimationEnd(Animator animator) {
						animating = false;
					}
					
					@Override
					public void onAnimationCancel(Animator animator) {
						
					}
					
					@Override
					public void onAnimationStart(Animator animator) {
						
					}
				});
				
			} else {
				ViewHelper.setTranslationX(ll, 0.0F);
				ViewPropertyAnimator.animate(ll).translationX((float) offset).setDuration(200L)
						.setListener(new Animator.AnimatorListener() {

							@Override
							public void onAnimationRepeat(Animator animator) {

							}

							@Override
							public void onAnimationEnd(Animator animator) {
								animating = false;
							}

							@Override
							public void onAnimationCancel(Animator animator) {

							}

							@Override
							public void onAnimationStart(Animator animator) {

							}
						});
			}

		}
	}
}
