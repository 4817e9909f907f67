/*
 * Builds the home page's navigation data from cached JSON and refreshes it from the network,
 * reporting results as handler messages. resolveLocalWebSitesData assembles recommend,
 * recommend-picture, banner, ad and hot-news sections from stored strings into one NavBean, keeps
 * it as recommendBean and posts it as message 0. resolveLocalData posts the full stored bean as
 * message 1. startGettingNetData requests fresh data and, on success, runs resolveNetData on a new
 * thread, which merges changed sections into localNavBean by version, posts message 2 to the
 * fragment and saves the result. Calling resolveLocalWebSitesData first matters, because the
 * request and the recommend merge compare against recommendBean.
 */
package com.veltetor.homepages.data;

import cz.msebera.android.httpclient.Header;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.veltetor.Browser;
import com.veltetor.INoProGuard;
import com.veltetor.util.Logger;
import com.veltetor.homepages.IndexHomeFragment;
import com.veltetor.homepages.model.FirstPageBanner;
import com.veltetor.homepages.model.HeadNews;
import com.veltetor.homepages.model.NavBean;
import com.veltetor.homepages.model.NavSiteWrapper;
import com.veltetor.http.NetworkUtils;
import com.loopj.android.http.TextHttpResponseHandler;

public class FirstPageDataResolver {
    private static final String TAG = "FirstPageDataResolver";
    /**
     * Sections last read from cache by resolveLocalWebSitesData; the version baseline for
     * recommend and recommendpic when requesting and merging.
     */
    protected NavBean recommendBean;
    /**
     * Bean that network updates are merged into; loaded from storage on the first merge if never
     * set.
     */
    private NavBean localNavBean;
    /**
     * Receives messages 0 and 1; while null the local resolve methods post nothing, though
     * resolveLocalWebSitesData still returns its bean.
     */
    private IndexHomeFragment.FragmentHandler mHandler;

    public IndexHomeFragment.FragmentHandler getHandler() {
        return mHandler;
    }

    public void setHandler(IndexHomeFragment.FragmentHandler mHandler) {
        this.mHandler = mHandler;
    }


    public void setLocalNavBean(NavBean localNavBean) {
        this.localNavBean = localNavBean;
    }

    /**
     * Returns null, posting nothing and leaving recommendBean unchanged, when either the recommend
     * or recommend-picture string is empty. Missing banner, ad or hot news only leave those
     * sections null. Each kept section is marked shouldRefresh so the view redraws it.
     */
    @SuppressLint("NewApi")
    public NavBean resolveLocalWebSitesData(Context context) {
        NavBean defaultBean = new NavBean();

        NavBean recommendNavBean = null;
        NavBean apprecommendpicNavBean;
        String recommendStr = NavDataService.getRecommend(context); //导航推荐页

        if (TextUtils.isEmpty(recommendStr)) {
            Logger.warn(TAG, "recommend sites in sharepf is empty,cancel to display");
            return null;
        } else {
            // A null parse result leaves recommend unset instead of aborting the method.
            Object object = NavDataService.parseJson(recommendStr, RecommendNavBean.class);
            if (object == null) {
                recommendNavBean = null;
            } else {
                recommendNavBean = new NavBean();
                recommendNavBean.recommend = ((RecommendNavBean) object).recommend;
            }

            if (null != recommendNavBean && recommendNavBean.recommend != null) {
                // A section with an empty data list is treated like a missing one and not copied.
                if (recommendNavBean.recommend.data != null && recommendNavBean.recommend.data.size() > 0) {
                    defaultBean.recommend = recommendNavBean.recommend;
                    defaultBean.recommend.shouldRefresh = true;
                }
            }
        }

        String recommendPicStr = NavDataService.getRecommendPic(context); //导航大图页

        if (TextUtils.isEmpty(recommendPicStr)) {
            Logger.warn(TAG, "recommendPic sites in sharepf is empty,cancel to display");
            return null;
        } else {
            apprecommendpicNavBean = null;
            Object object = NavDataService.parseJson(recommendPicStr, RecommendPicNavBean.class);
            if (object != null) {
                apprecommendpicNavBean = new NavBean();
                apprecommendpicNavBean.recommendpic = ((RecommendPicNavBean) object).recommendpic;
            }

            if (apprecommendpicNavBean != null && apprecommendpicNavBean.recommendpic != null) {
                if (apprecommendpicNavBean.recommendpic.data != null && apprecommendpicNavBean.recommendpic.data.size() > 0) {
                    defaultBean.recommendpic = apprecommendpicNavBean.recommendpic;
                    defaultBean.recommendpic.shouldRefresh = true;
                }
            }
        }

        // Banner, ad and hot news are optional: an empty string is logged and skipped.
        String banner = NavDataService.getBanner(context);
        Logger.info("wb", "get banner:" + banner);
        if (TextUtils.isEmpty(banner)) {
            // 无banner数据
            Logger.error("wb", "top news is empty,cancel to display");
        } else {
            Object object = NavDataService.parseJson(banner, BannerBean.class);
            // Banner and ad are kept even with no data entries, unlike recommend,
            // recommend-picture and hot news, which need at least one item.
            if (object != null && object instanceof BannerBean) {
                BannerBean bannerBean = (BannerBean) object;
                if (null != bannerBean && null != bannerBean.banner) {
                    Logger.info("wb", "读取banner.....");
                    bannerBean.banner.shouldRefresh = true;
                    defaultBean.banner = bannerBean.banner;
                }
            }
        }

        String ad = NavDataService.getAd(context);
        Logger.info("wb", "get ad:" + ad);
        if (TextUtils.isEmpty(ad)) {
            // 无ad数据
            Logger.error("wb", "ad is empty,cancel to display");
        } else {
            Object object = NavDataService.parseJson(ad, AdBean.class);
            if (object != null && object instanceof AdBean) {
                AdBean adBean = (AdBean) object;
                if (null != adBean && null != adBean.ad) {
                    Logger.info("wb", "读取ad.....");
                    adBean.ad.shouldRefresh = true;
                    defaultBean.ad = adBean.ad;
                }
            }
        }

        String hotNews = NavDataService.getHotNews(context);
        Logger.info("wb", "get news:" + hotNews);
        if (TextUtils.isEmpty(hotNews)) {
            // 无hotNews数据
            Logger.error("wb", "top news is empty,cancel to display");
        } else {
            Object object = NavDataService.parseJson(hotNews, HotNewsBean.class);
            if (object != null && object instanceof HotNewsBean) {
                HotNewsBean newsBean = (HotNewsBean) object;
                if (null != newsBean && null != newsBean.hotNews && null != newsBean.hotNews.data && newsBean.hotNews.data.size() > 0) {
                    Logger.info("wb", "读取新闻内容.....");
                    newsBean.hotNews.shouldRefresh = true;
                    defaultBean.hotnews = newsBean.hotNews;
                }
            }
        }

        // Stored as the baseline before posting, so later merges see it even when no handler is
        // set.
        recommendBean = defaultBean;
        if (null != getHandler()) {
            // obtainMessage takes a pooled Message already targeted at this handler.
            Message msg = getHandler().obtainMessage();
            msg.what = 0;
            msg.obj = defaultBean;

            getHandler().sendMessage(msg);
        }

        return defaultBean;
    }

    /**
     * Posts the stored bean that NavDataService builds using recommendBean; nothing is loaded when
     * no handler is set.
     */
    public void resolveLocalData(Context context) {
        if (null != getHandler()) {
            Message msg = getHandler().obtainMessage();
            msg.what = 1;
            msg.obj = NavDataService.loadNavBean(context, recommendBean);

            getHandler().sendMessage(msg);
        }
    }

    /**
     * Runs on a worker thread started by startGettingNetData. A parse error leaves navBean null,
     * so nothing is merged, posted or saved.
     */
    public void resolveNetData(String responseString, IndexHomeFragment fragment) {
        if (responseString != null) {
            Browser browser = Browser.getApplication();
            NavBean navBean = null;
            try {
                navBean = JSON.parseObject(responseString, NavBean.class);
            } catch (Exception e) {
                if (e instanceof JSONException) {
                    Logger.error(TAG, "resolveNetData JSONException exception:" + e.getMessage());
                }
                e.printStackTrace();
            }
            if (null == localNavBean) {
                // Falls back to stored data when setLocalNavBean was never called.
                localNavBean = NavDataService.loadNavBean(browser, recommendBean);
            }
            if (localNavBean != null && navBean != null) {

                // recommend and recommendpic compare versions with recommendBean, the cached
                // baseline, while the other sections compare with localNavBean. Example: baseline
                // v "3" and server v "4" replaces the local section; equal versions keep it and
                // clear shouldRefresh.
                if (navBean.recommend != null && navBean.recommend.v != null && recommendBean != null && recommendBean.recommend != null && !navBean.recommend.v.equals(recommendBean.recommend.v)) {
                    localNavBean.recommend = navBean.recommend;
                } else if (navBean.recommend != null && navBean.recommend.data != null && navBean.recommend.data.size() > 0 && navBean.recommend.v != null && (recommendBean == null || recommendBean.recommend == null)) {
                    localNavBean.recommend = navBean.recommend;
                } else {
                    // Unchanged sections get shouldRefresh cleared so the view can skip redrawing
                    // them.
                    if (localNavBean.recommend != null)
                        localNavBean.recommend.shouldRefresh = false;
                }

                if (navBean.recommendpic != null && navBean.recommendpic.v != null && recommendBean != null && recommendBean.recommendpic != null && !navBean.recommendpic.v.equals(recommendBean.recommendpic.v)) {
                    localNavBean.recommendpic = navBean.recommendpic;
                } else if (navBean.recommendpic != null && navBean.recommendpic.data != null && navBean.recommendpic.data.size() > 0 && navBean.recommendpic.v != null && (recommendBean == null || recommendBean.recommendpic == null)) {
                    localNavBean.recommendpic = navBean.recommendpic;
                } else {
                    if (localNavBean.recommendpic != null)
                        localNavBean.recommendpic.shouldRefresh = false;
                }
                // Banner and ad are replaced when the server version differs from the local one or
                // the local section is absent; an empty data list still counts as present.
                if (navBean.banner != null && navBean.banner.v != null && (localNavBean != null && localNavBean.banner != null) && !navBean.banner.v.equals(localNavBean.banner.v)) {
                    localNavBean.banner = navBean.banner;
                } else if (navBean.banner != null && navBean.banner.v != null && (localNavBean != null && localNavBean.banner == null)) {
                    localNavBean.banner = navBean.banner;
                } else {
                    if (localNavBean.banner != null)
                        localNavBean.banner.shouldRefresh = false;
                }
                if (navBean.ad != null && navBean.ad.v != null && (localNavBean != null && localNavBean.ad != null) && !navBean.ad.v.equals(localNavBean.ad.v)) {
                    localNavBean.ad = navBean.ad;
                } else if (navBean.ad != null && navBean.ad.v != null && (localNavBean != null && localNavBean.ad == null)) {
                    localNavBean.ad = navBean.ad;
                } else {
                    if (localNavBean.ad != null)
                        localNavBean.ad.shouldRefresh = false;
                }
                // The remaining sections are replaced only when the server sends a non-null
                // version that differs from the local section's version.
                if (navBean.newsurl != null && navBean.newsurl.v != null && !navBean.newsurl.v.equals(localNavBean.newsurl.v)) {
                    localNavBean.newsurl = navBean.newsurl;
                } else {
                    if (localNavBean.newsurl != null)
                        localNavBean.newsurl.shouldRefresh = false;
                }
                if (navBean.lifeurl != null && navBean.lifeurl.v != null && !navBean.lifeurl.v.equals(localNavBean.lifeurl.v)) {
                    localNavBean.lifeurl = navBean.lifeurl;
                } else {
                    if (localNavBean.lifeurl != null)
                        localNavBean.lifeurl.shouldRefresh = false;
                }
                if (navBean.entertainmenturl != null && navBean.entertainmenturl.v != null && !navBean.entertainmenturl.v.equals(localNavBean.entertainmenturl.v)) {
                    localNavBean.entertainmenturl = navBean.entertainmenturl;
                } else {
                    if (localNavBean.entertainmenturl != null)
                        localNavBean.entertainmenturl.shouldRefresh = false;
                }
                if (navBean.hotnews != null && navBean.hotnews.v != null && !navBean.hotnews.v.equals(localNavBean.hotnews.v)) {
                    localNavBean.hotnews = navBean.hotnews;
                } else {
                    if (localNavBean.hotnews != null)
                        localNavBean.hotnews.shouldRefresh = false;
                }
                if (navBean.lifetools != null && navBean.lifetools.v != null && !navBean.lifetools.v.equals(localNavBean.lifetools.v)) {
                    localNavBean.lifetools = navBean.lifetools;
                } else {
                    if (localNavBean.lifetools != null)
                        localNavBean.lifetools.shouldRefresh = false;
                }
                // apprecommendpic and apprecommend are fields apart from recommendpic and
                // recommend, and follow this generic rule.
                if (navBean.apprecommendpic != null && navBean.apprecommendpic.v != null && !navBean.apprecommendpic.v.equals(localNavBean.apprecommendpic.v)) {
                    localNavBean.apprecommendpic = navBean.apprecommendpic;
                } else {
                    if (localNavBean.apprecommendpic != null)
                        localNavBean.apprecommendpic.shouldRefresh = false;
                }
                if (navBean.apprecommend != null && navBean.apprecommend.v != null && !navBean.apprecommend.v.equals(localNavBean.apprecommend.v)) {
                    localNavBean.apprecommend = navBean.apprecommend;
                } else {
                    if (localNavBean.apprecommend != null)
                        localNavBean.apprecommend.shouldRefresh = false;
                }
                if (navBean.fastlink != null && navBean.fastlink.v != null && !navBean.fastlink.v.equals(localNavBean.fastlink.v)) {
                    localNavBean.fastlink = navBean.fastlink;
                } else {
                    if (localNavBean.fastlink != null)
                        localNavBean.fastlink.shouldRefresh = false;
                }

                // Sent to the fragment's own handler, not mHandler, as message 2.
                Message msg = new Message();
                msg.what = 2;
                msg.obj = localNavBean;

                fragment.getHandler().sendMessage(msg);

                // Restores cached recommend sections after posting, so the saved bean keeps them
                // when the merged bean lacks them; the message holds this same object, so a
                // handler running later may already see these fields.
                if (localNavBean.recommendpic == null && recommendBean != null && recommendBean.recommendpic != null) {
                    localNavBean.recommendpic = recommendBean.recommendpic;
                }
                if (localNavBean.recommend == null && recommendBean != null && recommendBean.recommend != null) {
                    localNavBean.recommend = recommendBean.recommend;
                }

                // Persists the merged bean; later merges reuse localNavBean from memory.
                NavDataService.saveNavBean(browser, localNavBean);
            }
        }
    }

    /**
     * Sends nothing when no network is connected. synchronized covers only issuing the request;
     * the merge runs later on its own thread.
     */
    public synchronized void startGettingNetData(final IndexHomeFragment fragment, NavBean currentBean) {
        if (NetworkUtils.isAnyNetworkConnected(false)) {
            NavDataService.requestNavData(fragment.getActivity(), currentBean, recommendBean, new TextHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // Failures are only logged; no message is posted and nothing is saved.
                    Logger.error(TAG, "startGettingNetData onFailure:" + throwable.getMessage());
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, final String responseString) {
                    if (responseString != null) {
                        // Parsing and merging run off the callback thread, with one new thread per
                        // successful response.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                resolveNetData(responseString, fragment);
                            }
                        }).start();
                    }

                }
            });
        }
    }

    /**
     * Each wrapper matches the single top-level key of one cached JSON string, so each section can
     * be parsed on its own.
     */
    public static class RecommendNavBean implements INoProGuard {
        public NavSiteWrapper recommend;
    }

    public static class RecommendPicNavBean implements INoProGuard {
        public NavSiteWrapper recommendpic;
    }

    public static class BannerBean implements INoProGuard {
        public FirstPageBanner banner;
    }

    public static class AdBean implements INoProGuard {
        public FirstPageBanner ad;
    }

    public static class HotNewsBean implements INoProGuard {
        public HeadNews hotNews;
    }

}
