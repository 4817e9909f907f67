/*
 * Feeds the video home page's expandable list: five fixed category headers, each followed by at
 * most one child view holding a grid of recommended videos. The constructor and setData turn the
 * VideoGroup list into a map keyed by category, and getChildrenCount and getChildView read it by
 * group position: 0 "news", 1 "tv", 2 "dy", 3 "dm", 4 "zy". Group 0 uses a four-slot grid held by
 * OneRowHolder, and groups 1 to 4 use a six-slot grid held by SixItemHolder. getChildType keeps
 * the two apart, so a recycled child view always carries the holder its branch expects. Headers 1
 * to 4 open a category page and log an event when clicked, and every video slot gets tracking info
 * and a click listener.
 */
package com.veltetor.homepages.videopage;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltetor.BrowserActivity;
import com.veltetor.util.ImageLoader;
import com.veltetor.homepages.MoviesNTvHomeFragment;
import com.veltetor.homepages.model.UmengInfo;
import com.veltetor.homepages.videopage.model.RecommendVideo;
import com.veltetor.homepages.videopage.model.VideoGroup;
import com.veltetor.stats.TrackingUtils;
import com.browsermini.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VideoExpandAdapter extends BaseExpandableListAdapter {
    /**
     * Kept only as a presence check; all per-group data is read from videoMap.
     */
    private List<VideoGroup> videoGroups;
    /**
     * Supplies the Activity for inflating, strings and dimensions, and is also cast to
     * MoviesNTvHomeFragment for the image sizes.
     */
    private Fragment fragment;
    /**
     * Category key to video list, rebuilt from videoGroups each time they are set, so the two
     * always describe the same data.
     */
    private Map<String, ArrayList<RecommendVideo>> videoMap;

    public VideoExpandAdapter(Fragment fragment, List<VideoGroup> videoGroups) {
        this.fragment = fragment;
        this.videoGroups = videoGroups;
        // Builds the map up front, because the list cannot draw any child until videoMap exists.
        this.videoMap = VideoGroup.changMap(videoGroups);
    }

    /**
     * Replaces the data and rebuilds the map in the same step, then asks the list to redraw.
     * Counts and rows come only from the new map.
     */
    public void setData(List<VideoGroup> videoGroups) {
        this.videoGroups = videoGroups;
        this.videoMap = VideoGroup.changMap(videoGroups);
        notifyDataSetChanged();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
        // Five headers always show, even with no data; only their children depend on the map.
        return 5;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder = null;

        if (convertView == null) {
            holder = new GroupHolder();
            if (fragment != null) {
                convertView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.homepage_video_group, null);
            }
            // Top padding is set only when the view is inflated; reused headers keep it.
            convertView.setPadding(0, (int) (fragment.getActivity().getResources()
                    .getDimensionPixelOffset(R.dimen.wbs_video_group_padding_t)), 0, 0);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.layout_video_group);
            holder.titleView = (TextView) convertView.findViewById(R.id.group_title);
            holder.moreView = (TextView) convertView.findViewById(R.id.txt_more);
            convertView.setTag(R.layout.homepage_video_group, holder);
        } else {
            // A reused header gets its holder from the keyed tag, not from the plain tag that may
            // hold a url.
            holder = (GroupHolder) convertView.getTag(R.layout.homepage_video_group);
        }
        // Group 0 is the news header: it has no "more" link, and a null plain tag makes any click
        // listener left on a recycled view do nothing.
        if (groupPosition == 0) {
            holder.titleView.setText("新闻热点");
            holder.moreView.setVisibility(View.GONE);
            convertView.setTag(null);
            convertView.setClickable(true);
        } else if (groupPosition == 1) {
            // Groups 1 to 4 each show the "more" label and store their category page url in the
            // plain tag, which the click listener loads.
            holder.titleView.setText("电视剧");
            holder.moreView.setVisibility(View.VISIBLE);
            convertView.setTag("http://tv.videosite.example/m/");
        } else if (groupPosition == 2) {
            holder.titleView.setText("电影");
            holder.moreView.setVisibility(View.VISIBLE);
            convertView.setTag("http://dianying.videosite.example/m/");
        } else if (groupPosition == 3) {
            holder.titleView.setText("动漫");
            holder.moreView.setVisibility(View.VISIBLE);
            convertView.setTag("http://dongman.videosite.example/m/");
        } else if (groupPosition == 4) {
            holder.titleView.setText("综艺");
            holder.moreView.setVisibility(View.VISIBLE);
            convertView.setTag("http://v.videosite.example/zongyi/m/");
        }

        if (groupPosition != 0) {
            // A new listener is attached on every bind. It reads the url from the view's tag at
            // click time, so a reused view opens the page of its current group. The cast requires
            // the fragment's Activity to be a BrowserActivity.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() != null) {
                        ((BrowserActivity) (fragment.getActivity())).loadUrl(v.getTag().toString());
                        // The event name follows the group captured at bind time, e.g. group 2
                        // logs "video_movies_more".
                        if (groupPosition == 1) {
                            TrackingUtils.logEvent("video_tv_more");
                        } else if (groupPosition == 2) {
                            TrackingUtils.logEvent("video_movies_more");
                        } else if (groupPosition == 3) {
                            TrackingUtils.logEvent("video_cartoon_more");
                        } else if (groupPosition == 4) {
                            TrackingUtils.logEvent("video_variety_more");
                        }
                    }
                }
            });
            // Clickable headers get a background selector, and the news header gets a plain
            // background.
            holder.layout.setBackgroundResource(R.drawable.video_group_item_bg_selector);
        } else {
            holder.layout.setBackgroundResource(R.drawable.video_group_item_bg);
        }
        return convertView;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // Two child layouts: type 0 for the news grid in group 0 and type 1 for the six-slot grid
        // in groups 1 to 4. With videoGroups null, every child counts as type 0.
        return videoGroups != null ? (groupPosition == 0 ? 0 : 1) : 0;
    }

    @Override
    public int getChildTypeCount() {
        // Must match the two values getChildType returns so the list recycles each layout only
        // into children of the same type.
        return 2;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (videoGroups != null && videoMap != null) {
            if (groupPosition == 0) {
                if (videoMap.containsKey("news") && videoMap.get("news") != null && videoMap.get("news").size() > 0) {
                    return 1;
                } else {
                    return 0;
                }
            } else if (groupPosition == 1) {
                if (videoMap.containsKey("tv") && videoMap.get("tv") != null && videoMap.get("tv").size() > 0) {
                    return 1;
                } else {
                    return 0;
                }
            } else if (groupPosition == 2) {
                if (videoMap.containsKey("dy") && videoMap.get("dy") != null && videoMap.get("dy").size() > 0) {
                    return 1;
                } else {
                    return 0;
                }
            } else if (groupPosition == 3) {
                if (videoMap.containsKey("dm") && videoMap.get("dm") != null && videoMap.get("dm").size() > 0) {
                    return 1;
                } else {
                    return 0;
                }
            } else if (groupPosition == 4) {
                if (videoMap.containsKey("zy") && videoMap.get("zy") != null && videoMap.get("zy").size() > 0) {
                    return 1;
                } else {
                    return 0;
                }
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        // All ids are 0, so they cannot be stable.
        return false;
    }

    /**
     * @param isLastChild     是否最后一行子项
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        VideoItemHolder holder = null;
        // The news grid is used only for group 0 when "news" exists. getChildrenCount gives group
        // 0 no child otherwise, so every other call takes the six-slot branch.
        if (getChildType(groupPosition, childPosition) == 0 && videoMap.containsKey("news")) {
            if (convertView == null) {
                if (fragment != null) {
                    convertView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.homepage_video_item_1, null);
                }
                holder = new OneRowHolder();
                holder.linearOne = (LinearLayout) convertView.findViewById(R.id.linear_one_layout);
                holder.imageTopOne = (ImageView) convertView.findViewById(R.id.image_top_one);
                holder.imageTopTwo = (ImageView) convertView.findViewById(R.id.image_top_two);
                holder.imageTopThree = (ImageView) convertView.findViewById(R.id.image_top_three);
                holder.imageTopFour = (ImageView) convertView.findViewById(R.id.image_top_four);
                // Each news image is sized at inflation from the fragment's itemWidth and
                // bannerHeight; reused views keep that size.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ((MoviesNTvHomeFragment) fragment).itemWidth, ((MoviesNTvHomeFragment) fragment).bannerHeight);
                holder.imageTopOne.setLayoutParams(params);
                holder.imageTopTwo.setLayoutParams(params);
                holder.imageTopThree.setLayoutParams(params);
                holder.imageTopFour.setLayoutParams(params);
                holder.descOne = (TextView) convertView.findViewById(R.id.txt_more_description_one);
                holder.descTwo = (TextView) convertView.findViewById(R.id.txt_more_description_two);
                holder.descThree = (TextView) convertView.findViewById(R.id.txt_more_description_three);
                holder.descFour = (TextView) convertView.findViewById(R.id.txt_more_description_four);
                holder.layoutVideoOne = (LinearLayout) convertView.findViewById(R.id.layout_video_one);
                holder.layoutVideoTwo = (LinearLayout) convertView.findViewById(R.id.layout_video_two);
                holder.layoutVideoThree = (LinearLayout) convertView.findViewById(R.id.layout_video_three);
                holder.layoutVideoFour = (LinearLayout) convertView.findViewById(R.id.layout_video_four);
                convertView.setTag(holder);
            } else {
                holder = (OneRowHolder) convertView.getTag();
            }
            // Tracking positions form a two-by-two grid: slots one to four are rows 0 to 1 and
            // columns 0 to 1.
            TrackingUtils.bindUmengInfo(holder.layoutVideoOne, new UmengInfo("video_hotnews", 0, 0));
            TrackingUtils.bindUmengInfo(holder.layoutVideoTwo, new UmengInfo("video_hotnews", 0, 1));
            TrackingUtils.bindUmengInfo(holder.layoutVideoThree, new UmengInfo("video_hotnews", 1, 0));
            TrackingUtils.bindUmengInfo(holder.layoutVideoFour, new UmengInfo("video_hotnews", 1, 1));
        } else {
            if (convertView == null) {
                if (fragment != null) {
                    convertView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.homepage_video_item_2, null);
                }
                holder = new SixItemHolder();
                ((SixItemHolder) holder).sixContent = (LinearLayout) convertView.findViewById(R.id.linear_six_content);
                ((SixItemHolder) holder).imageTopOne = (ImageView) convertView.findViewById(R.id.image_top_one);
                ((SixItemHolder) holder).imageTopTwo = (ImageView) convertView.findViewById(R.id.image_top_two);
                ((SixItemHolder) holder).imageTopThree = (ImageView) convertView.findViewById(R.id.image_top_three);
                ((SixItemHolder) holder).imageTopFour = (ImageView) convertView.findViewById(R.id.image_top_four);
                ((SixItemHolder) holder).imageTopFive = (ImageView) convertView.findViewById(R.id.image_top_five);
                ((SixItemHolder) holder).imageTopSix = (ImageView) convertView.findViewById(R.id.image_top_six);
                // The six images share one size taken from the fragment's category item width and
                // height.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ((MoviesNTvHomeFragment) fragment).categoryItemWidth, ((MoviesNTvHomeFragment) fragment).categoryItemHeight);
                ((SixItemHolder) holder).imageTopOne.setLayoutParams(params);
                ((SixItemHolder) holder).imageTopTwo.setLayoutParams(params);
                ((SixItemHolder) holder).imageTopThree.setLayoutParams(params);
                ((SixItemHolder) holder).imageTopFour.setLayoutParams(params);
                ((SixItemHolder) holder).imageTopFive.setLayoutParams(params);
                ((SixItemHolder) holder).imageTopSix.setLayoutParams(params);
                ((SixItemHolder) holder).descOne = (TextView) convertView.findViewById(R.id.txt_more_description_one);
                ((SixItemHolder) holder).descTwo = (TextView) convertView.findViewById(R.id.txt_more_description_two);
                ((SixItemHolder) holder).descThree = (TextView) convertView.findViewById(R.id.txt_more_description_three);
                ((SixItemHolder) holder).descFour = (TextView) convertView.findViewById(R.id.txt_more_description_four);
                ((SixItemHolder) holder).descFive = (TextView) convertView.findViewById(R.id.txt_more_description_five);
                ((SixItemHolder) holder).descSix = (TextView) convertView.findViewById(R.id.txt_more_description_six);
                ((SixItemHolder) holder).mediaOne = (TextView) convertView.findViewById(R.id.txt_media_one);
                ((SixItemHolder) holder).mediaTwo = (TextView) convertView.findViewById(R.id.txt_media_two);
                ((SixItemHolder) holder).mediaThree = (TextView) convertView.findViewById(R.id.txt_media_three);
                ((SixItemHolder) holder).mediaFour = (TextView) convertView.findViewById(R.id.txt_media_four);
                ((SixItemHolder) holder).mediaFive = (TextView) convertView.findViewById(R.id.txt_media_five);
                ((SixItemHolder) holder).mediaSix = (TextView) convertView.findViewById(R.id.txt_media_six);
                ((SixItemHolder) holder).layoutVideoOne = (LinearLayout) convertView.findViewById(R.id.layout_video_one);
                ((SixItemHolder) holder).layoutVideoTwo = (LinearLayout) convertView.findViewById(R.id.layout_video_two);
                ((SixItemHolder) holder).layoutVideoThree = (LinearLayout) convertView.findViewById(R.id.layout_video_three);
                ((SixItemHolder) holder).layoutVideoFour = (LinearLayout) convertView.findViewById(R.id.layout_video_four);
                ((SixItemHolder) holder).layoutVideoFive = (LinearLayout) convertView.findViewById(R.id.layout_video_five);
                ((SixItemHolder) holder).layoutVideoSix = (LinearLayout) convertView.findViewById(R.id.layout_video_six);
                convertView.setTag(holder);
            } else {
                holder = (SixItemHolder) convertView.getTag();
            }
            // The tracking type follows the group, e.g. group 3 gives "video_cartoon".
            String type = "";
            if (groupPosition == 1) {
                type = "video_tv";
            } else if (groupPosition == 2) {
                type = "video_movies";
            } else if (groupPosition == 3) {
                type = "video_cartoon";
            } else if (groupPosition == 4) {
                type = "video_variety";
            }
            // Tracking positions form a two-by-three grid: slots one to three are row 0 and slots
            // four to six are row 1, with columns 0 to 2.
            TrackingUtils.bindUmengInfo(((SixItemHolder) holder).layoutVideoOne, new UmengInfo(type, 0, 0));
            TrackingUtils.bindUmengInfo(((SixItemHolder) holder).layoutVideoTwo, new UmengInfo(type, 0, 1));
            TrackingUtils.bindUmengInfo(((SixItemHolder) holder).layoutVideoThree, new UmengInfo(type, 0, 2));
            TrackingUtils.bindUmengInfo(((SixItemHolder) holder).layoutVideoFour, new UmengInfo(type, 1, 0));
            TrackingUtils.bindUmengInfo(((SixItemHolder) holder).layoutVideoFive, new UmengInfo(type, 1, 1));
            TrackingUtils.bindUmengInfo(((SixItemHolder) holder).layoutVideoSix, new UmengInfo(type, 1, 2));
        }
        // Both the type and the holder class are checked before casting, so the fill code only
        // touches views its holder has.
        if (getChildType(groupPosition, childPosition) == 0 && holder != null && holder instanceof OneRowHolder) {

            if (groupPosition == 0) {
                List<TextView> descList = new ArrayList<TextView>();
                List<ImageView> imageList = new ArrayList<ImageView>();
                List<LinearLayout> layoutList = new ArrayList<LinearLayout>();

                imageList.add(holder.imageTopOne);
                imageList.add(holder.imageTopTwo);
                imageList.add(holder.imageTopThree);
                imageList.add(holder.imageTopFour);

                descList.add(holder.descOne);
                descList.add(holder.descTwo);
                descList.add(holder.descThree);
                descList.add(holder.descFour);

                layoutList.add(holder.layoutVideoOne);
                layoutList.add(holder.layoutVideoTwo);
                layoutList.add(holder.layoutVideoThree);
                layoutList.add(holder.layoutVideoFour);

                // All slots are hidden first, so a reused view does not show leftover items past
                // the end of the list. INVISIBLE keeps their space, so the grid does not shift.
                for (int index = 0; index < layoutList.size(); index++) {
                    layoutList.get(index).setVisibility(View.INVISIBLE);
                }
                if (videoMap.containsKey("news")) {
                    ArrayList<RecommendVideo> newsList = videoMap.get("news");
                    // Caps the slots filled at four: six news items fill 4 slots, and two items
                    // fill slots one and two, leaving three and four hidden.
                    int count = descList.size() >= newsList.size() ? newsList.size() : descList.size();
                    if (newsList != null && newsList.size() > 0) {
                        for (int index = 0; index < count; index++) {
                            final RecommendVideo recommendVideo = newsList.get(index);
                            if (recommendVideo != null) {
                                // An empty url or title is replaced with a string resource on the
                                // shared RecommendVideo itself, so the default stays in videoMap
                                // for later binds.
                                if (TextUtils.isEmpty(recommendVideo.url) && fragment != null)
                                    recommendVideo.url = fragment.getActivity().getString(R.string.homepage_base);
                                if (TextUtils.isEmpty(recommendVideo.title) && fragment != null)
                                    recommendVideo.title = fragment.getActivity().getString(R.string.video_title_default);
                                descList.get(index).setText(recommendVideo.title);
                                // The default picture is set first, so a reused ImageView does not
                                // keep the previous item's image while the new one loads.
                                imageList.get(index).setImageResource(R.drawable.video_image_default);
                                if (fragment != null && !TextUtils.isEmpty(recommendVideo.pic)) {
                                    ImageView imageView = imageList.get(index);
                                    ImageLoader.init(fragment.getActivity());
                                    // Loads the picture only when a pic address is present;
                                    // otherwise the default drawable stays.
                                    ImageLoader.displayImage(recommendVideo.pic, imageView, R.drawable.rect_corner2_bg);
                                }
                                layoutList.get(index).setVisibility(View.VISIBLE);
                                // The video is stored on the slot under the slot's own view id as
                                // the tag key, and the click listener is attached next.
                                layoutList.get(index).setTag(layoutList.get(index).getId(), recommendVideo);
                                layoutList.get(index).setOnClickListener(
                                        new RecommendVideoClickListener(fragment.getActivity(), "homePageMoviesEntertain"));
                            }
                        }
                    }
                }
            }
        } else if (getChildType(groupPosition, childPosition) == 1 && holder != null && holder instanceof SixItemHolder) {
            // scoreList holds the "media" text views, which show a score or latest text for each
            // slot.
            List<TextView> descList = new ArrayList<TextView>();
            List<ImageView> imageList = new ArrayList<ImageView>();
            List<TextView> scoreList = new ArrayList<TextView>();
            List<LinearLayout> layoutList = new ArrayList<LinearLayout>();

            imageList.add(((SixItemHolder) holder).imageTopOne);
            imageList.add(((SixItemHolder) holder).imageTopTwo);
            imageList.add(((SixItemHolder) holder).imageTopThree);
            imageList.add(((SixItemHolder) holder).imageTopFour);
            imageList.add(((SixItemHolder) holder).imageTopFive);
            imageList.add(((SixItemHolder) holder).imageTopSix);

            descList.add(((SixItemHolder) holder).descOne);
            descList.add(((SixItemHolder) holder).descTwo);
            descList.add(((SixItemHolder) holder).descThree);
            descList.add(((SixItemHolder) holder).descFour);
            descList.add(((SixItemHolder) holder).descFive);
            descList.add(((SixItemHolder) holder).descSix);

            scoreList.add(((SixItemHolder) holder).mediaOne);
            scoreList.add(((SixItemHolder) holder).mediaTwo);
            scoreList.add(((SixItemHolder) holder).mediaThree);
            scoreList.add(((SixItemHolder) holder).mediaFour);
            scoreList.add(((SixItemHolder) holder).mediaFive);
            scoreList.add(((SixItemHolder) holder).mediaSix);

            layoutList.add(((SixItemHolder) holder).layoutVideoOne);
            layoutList.add(((SixItemHolder) holder).layoutVideoTwo);
            layoutList.add(((SixItemHolder) holder).layoutVideoThree);
            layoutList.add(((SixItemHolder) holder).layoutVideoFour);
            layoutList.add(((SixItemHolder) holder).layoutVideoFive);
            layoutList.add(((SixItemHolder) holder).layoutVideoSix);

            for (int index = 0; index < layoutList.size(); index++) {
                layoutList.get(index).setVisibility(View.INVISIBLE);
            }
            // Picks the group's list by key, so group 1 reads "tv", 2 "dy", 3 "dm" and 4 "zy".
            ArrayList<RecommendVideo> currentList = null;
            if (groupPosition == 1) {
                currentList = videoMap.get("tv");
            } else if (groupPosition == 2) {
                currentList = videoMap.get("dy");
            } else if (groupPosition == 3) {
                currentList = videoMap.get("dm");
            } else if (groupPosition == 4) {
                currentList = videoMap.get("zy");
            }
            // Caps at six slots: nine videos fill 6, four fill 4. A null list gives 6 here, but
            // the check below then skips the loop.
            int count = (currentList != null && descList.size() >= currentList.size()) ? currentList.size() : descList.size();
            if (currentList != null && currentList.size() > 0) {
                for (int index = 0; index < count; index++) {
                    final RecommendVideo recommendVideo = currentList.get(index);
                    if (recommendVideo != null) {
                        // An empty url is replaced on the stored item with the same category page
                        // url that the group's header opens.
                        if (TextUtils.isEmpty(recommendVideo.url)) {
                            if (groupPosition == 1) {
                                currentList.get(index).url = "http://tv.videosite.example/m/";
                            } else if (groupPosition == 2) {
                                currentList.get(index).url = "http://dianying.videosite.example/m/";
                            } else if (groupPosition == 3) {
                                currentList.get(index).url = "http://dongman.videosite.example/m/";
                            } else if (groupPosition == 4) {
                                currentList.get(index).url = "http://v.videosite.example/zongyi/m/";
                            }
                        }
                        if (TextUtils.isEmpty(recommendVideo.title) && fragment != null)
                            currentList.get(index).title = fragment.getActivity().getString(R.string.video_title_default);
                        descList.get(index).setText(recommendVideo.title);
                        imageList.get(index).setImageResource(R.drawable.video_image_default2);
                        if (fragment != null && !TextUtils.isEmpty(recommendVideo.pic)) {
                            ImageView imageView = imageList.get(index);
                            ImageLoader.init(fragment.getActivity());
                            ImageLoader.displayImage(recommendVideo.pic, imageView, R.drawable.rect_corner2_bg);
                        }
                        // Group 2 shows the score followed by 分, e.g. a score of 8.5 shows "8.5分";
                        // the other groups show the latest text.
                        if (groupPosition == 2) {
                            scoreList.get(index).setText(currentList.get(index).score + "分");
                        } else {
                            scoreList.get(index).setText(currentList.get(index).latest);
                        }
                        layoutList.get(index).setVisibility(View.VISIBLE);
                        layoutList.get(index).setTag(layoutList.get(index).getId(), currentList.get(index));
                        // The listener's label depends on the group: groups 1 and 2 share one
                        // label, and groups 3 and 4 each have their own.
                        if (groupPosition == 1) {
                            layoutList.get(index).setOnClickListener(
                                    new RecommendVideoClickListener(fragment.getActivity(), "homePageMoviesEntertain"));
                        } else if (groupPosition == 2) {
                            layoutList.get(index).setOnClickListener(
                                    new RecommendVideoClickListener(fragment.getActivity(), "homePageMoviesEntertain"));
                        } else if (groupPosition == 3) {
                            layoutList.get(index).setOnClickListener(
                                    new RecommendVideoClickListener(fragment.getActivity(), "homePageMoviesAnimation"));
                        } else if (groupPosition == 4) {
                            layoutList.get(index).setOnClickListener(
                                    new RecommendVideoClickListener(fragment.getActivity(), "homePageMoviesVatiety"));
                        }
                        if (index == count - 1) { // 最后一个
                            convertView.setPadding(0, 0, 0, (int) (fragment.getActivity().getResources()
                                    .getDimensionPixelOffset(R.dimen.wbs_video_group_padding_t)));
                        }
                    }
                }
            }
        }
        // Sets the padding on every bind, so a reused view never keeps another group's padding.
        // Only group 4, the last one, gets bottom padding, and all others get none.
        if (groupPosition == 4) {
            convertView.setPadding(0, 0, 0, (int) (fragment.getActivity().getResources()
                    .getDimensionPixelOffset(R.dimen.wbs_video_group_padding_t)));
        } else {
            convertView.setPadding(0, 0, 0, 0);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // The child rows cannot be selected as a whole; clicks are handled by the listeners on
        // each video slot.
        return false;
    }

    /**
     * 视频版块 组信息 holder
     */
    final class GroupHolder {
        /**
         * The header's background view; its background is switched between the selector and the
         * plain drawable.
         */
        LinearLayout layout;
        TextView titleView;
        /**
         * The "more" label, hidden for the news group.
         */
        TextView moreView;
    }

    /**
     * 视频版块 分类视频 holder
     * 包括 一行四个，两行六个
     */
    abstract class VideoItemHolder {
        /**
         * Set only for the news grid.
         */
        LinearLayout linearOne;
        LinearLayout layoutVideoOne;
        LinearLayout layoutVideoTwo;
        LinearLayout layoutVideoThree;
        LinearLayout layoutVideoFour;
        ImageView imageTopOne;
        ImageView imageTopTwo;
        ImageView imageTopThree;
        ImageView imageTopFour;
        TextView descOne;
        TextView descTwo;
        TextView descThree;
        TextView descFour;
    }

    /**
     * Marks a view built from the four-slot news layout, so getChildView can tell a reused view's
     * holder apart by class.
     */
    final class OneRowHolder extends VideoItemHolder {
    }

    /**
     * Extends the shared four slots with a fifth and sixth slot, plus one media text view per slot
     * for a score or latest text.
     */
    final class SixItemHolder extends VideoItemHolder {
        LinearLayout sixContent;
        LinearLayout layoutVideoFive;
        LinearLayout layoutVideoSix;
        ImageView imageTopFive;
        ImageView imageTopSix;
        TextView descFive;
        TextView descSix;
        TextView mediaOne;
        TextView mediaTwo;
        TextView mediaThree;
        TextView mediaFour;
        TextView mediaFive;
        TextView mediaSix;
    }

}
