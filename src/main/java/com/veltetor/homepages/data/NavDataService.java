/*
 * Loads, caches and fetches the home-page navigation data. loadNavBean builds a NavBean from a
 * JSON file under the app's files directory, or from the bundled asset when that file is empty or
 * unreadable, and flags every section it copies for refresh. saveNavBean writes five sections into
 * the "navsite" SharedPreferences as small wrapped JSON strings, then writes the whole bean back
 * to that same file. requestNavData tells the server which section versions the app already holds
 * through the cids string from buildCids, and requestWeather picks an endpoint by city code. Both
 * requests share one static HTTP client, and every preference read or write goes through the
 * lazily cached getPreferences.
 */
package com.veltetor.homepages.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.veltetor.homepages.model.FirstPageBanner;
import com.veltetor.homepages.model.HeadNews;
import com.veltetor.homepages.model.NavBean;
import com.veltetor.homepages.model.NavSite;
import com.veltetor.homepages.model.NavSiteWrapper;
import com.veltetor.http.AsyncHttpManager;
import com.veltetor.util.AppInfo;
import com.veltetor.util.Logger;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 导航数据获取服务，包括缓存数据获取，本地assets数据读取，以及http请求数据
 */
@SuppressLint("NewApi")
public class NavDataService {

    /**
     * Shared asynchronous client taken from AsyncHttpManager once, when the class loads; the
     * navigation and weather requests both go through it.
     */
    private static AsyncHttpClient httpClient = AsyncHttpManager.getInstance().getClient();
    /**
     * Cached by getPreferences on first use and reused from then on.
     */
    private static SharedPreferences prefs;

    /**
     * The first call opens the "navsite" preferences with that call's context and keeps them in
     * the static field, so later calls return the cached instance and ignore their own context
     * argument.
     */
    public static SharedPreferences getPreferences(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("navsite", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    /*************** 数据 ************************/
    /**
     * 从本地文件（不存在时从assets）读取导航数据，并标记为需要刷新。
     * 本地文件存在时，只有cacheNavBean缺少recommend/recommendpic才取用文件中的对应数据。
     *
     * @param cacheNavBean     已有的缓存中的数据
     * @return  读取后的数据
     */
    public static NavBean loadNavBean(Context context, NavBean cacheNavBean) {
        // A fresh bean is filled section by section, so the result never holds sections that were
        // absent from the parsed data.
        NavBean newNavBean = new NavBean();
        // readFile returns "" on any failure, so a missing or unreadable file leads into the asset
        // fallback below. This path must stay identical to the one writeNavFile builds.
        String data = readFile(context, context.getFilesDir() + "navhomelocaldata.json");
        NavBean navBean;
        if (TextUtils.isEmpty(data)) {
            // With no local file there is nothing to merge against, so recommend and recommendpic
            // are taken from the asset whenever present, whatever cacheNavBean holds.
            navBean = (NavBean) parseJson(readAssetData(context), NavBean.class);
            if (navBean != null && navBean.recommendpic != null) {
                newNavBean.recommendpic = navBean.recommendpic;
                newNavBean.recommendpic.shouldRefresh = true;
            }
            if (navBean != null && navBean.recommend != null) {
                newNavBean.recommend = navBean.recommend;
                newNavBean.recommend.shouldRefresh = true;
            }
        } else {
            navBean = (NavBean) parseJson(data, NavBean.class);
            // With a local file, recommend is only taken when the caller's cache lacks it;
            // otherwise newNavBean.recommend stays null and the cached copy is expected to be
            // used.
            if ((cacheNavBean == null || cacheNavBean.recommend == null)
                    && navBean != null && navBean.recommend != null) {
                newNavBean.recommend = navBean.recommend;
                newNavBean.recommend.shouldRefresh = true;
            }
            if ((cacheNavBean == null || cacheNavBean.recommendpic == null)
                    && navBean != null && navBean.recommendpic != null) {
                newNavBean.recommendpic = navBean.recommendpic;
                newNavBean.recommendpic.shouldRefresh = true;
            }
        }

        // The remaining sections come from whichever source was parsed, regardless of
        // cacheNavBean. The assignments share the parsed objects, so setting shouldRefresh here
        // also changes them inside navBean.
        if(navBean != null && navBean.banner != null) {
            newNavBean.banner = navBean.banner;
            newNavBean.banner.shouldRefresh = true;
        }
        if(navBean != null && navBean.ad != null) {
            newNavBean.ad = navBean.ad;
            newNavBean.ad.shouldRefresh = true;
        }
        if(navBean != null && navBean.hotnews != null) {
            newNavBean.hotnews = navBean.hotnews;
            newNavBean.hotnews.shouldRefresh = true;
        }

        if(navBean != null && navBean.newsurl != null) {
            newNavBean.newsurl = navBean.newsurl;
            newNavBean.newsurl.shouldRefresh = true;
        }
        if(navBean != null && navBean.lifeurl != null) {
            newNavBean.lifeurl = navBean.lifeurl;
            newNavBean.lifeurl.shouldRefresh = true;
        }
        if(navBean != null && navBean.entertainmenturl != null) {
            newNavBean.entertainmenturl = navBean.entertainmenturl;
            newNavBean.entertainmenturl.shouldRefresh = true;
        }
        if(navBean != null && navBean.lifetools != null) {
            newNavBean.lifetools = navBean.lifetools;
            newNavBean.lifetools.shouldRefresh = true;
        }
        if(navBean != null && navBean.apprecommendpic != null) {
            newNavBean.apprecommendpic = navBean.apprecommendpic;
            newNavBean.apprecommendpic.shouldRefresh = true;
        }
        if(navBean != null && navBean.apprecommend != null) {
            newNavBean.apprecommend = navBean.apprecommend;
            newNavBean.apprecommend.shouldRefresh = true;
        }
        if(navBean != null && navBean.fastlink != null) {
            newNavBean.fastlink = navBean.fastlink;
            newNavBean.fastlink.shouldRefresh = true;
        }
        return newNavBean;
    }

    /**
     * Reads the whole file in one read into a buffer sized by available() and decodes it as UTF-8.
     * Any exception, including a missing file, is swallowed and "" is returned; the context
     * argument is not used.
     */
    public static String readFile(Context context, String fileName) {
        String content = "";
        try{
            FileInputStream fis=new FileInputStream(fileName);
            byte[] buff = new byte[fis.available()];
            fis.read(buff);
            content = new String(buff, "UTF-8");
            fis.close();
        }catch(Exception e){

        }
        return content;
    }


    /**
     * 读取应用内assets/data目录下的json数据
     */
    public static String readAssetData(Context context) {
        // Returns the bundled asset as a UTF-8 string, or "" after logging an IOException.
        InputStream in = null;
        try {
            in = context.getResources().getAssets().open("data/navhomelocaldata.json");
            byte[] buff = new byte[in.available()];
            in.read(buff);
            String data = new String(buff, "UTF-8");
            return data;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * A null bean is ignored. Each section saver skips its preference write when the section is
     * null or fails to serialize, so the stored value from an earlier save is left in place.
     */
    public static void saveNavBean(Context context, NavBean navBean) {
        if (navBean == null) return;
        saveRecommendPic(context, navBean.recommendpic);
        saveRecommend(context, navBean.recommend);
        saveBanner(context, navBean.banner);
        saveAd(context, navBean.ad);
        saveHotNews(context, navBean.hotnews);
        // The file is written after the preference entries, and it receives every section, not
        // only the five stored above.
        writeNavFile(context, navBean); //最后将全部NavBean数据写入本地文件
    }

    private static void saveAd(Context context, FirstPageBanner ad) {
        String adJsonStr = toJson(ad);
        if (adJsonStr != null) {
            // The stored value wraps the section JSON under an unquoted key, for example
            // {ad:{...}}, so whatever reads getAd must accept that wrapped form.
            String adStr = "{ad:" + adJsonStr + "}";
            NavDataService.setAd(context, adStr);
        }
    }

    private static void saveBanner(Context context, FirstPageBanner banner) {
        String bannerJsonStr = toJson(banner);
        if (bannerJsonStr != null) {
            String bannerStr = "{banner:" + bannerJsonStr + "}";
            NavDataService.setBanner(context, bannerStr);
        }
    }

    /**
     * 保存hotnews数据
     * @param context
     * @param hotnews
     */
    private static void saveHotNews(Context context, HeadNews hotnews) {
        String hotnewsJsonStr = toJson(hotnews);
        if (hotnewsJsonStr != null) {
            String newsStr = "{hotnews:" + hotnewsJsonStr + "}";
            // The full JSON being stored is also written to the log.
            Logger.info("wb", "save news:" + newsStr);
            NavDataService.setHotNews(context, newsStr);
        }
    }


    /**
     * Serializes the whole bean and overwrites the file at the path loadNavBean reads; an empty
     * serialization leaves the existing file untouched.
     */
    private static void writeNavFile(Context context, NavBean navBean) {
        String navBeanJsonStr = toJson(navBean);
        if (TextUtils.isEmpty(navBeanJsonStr)) return;

        File file = new File(context.getFilesDir() + "navhomelocaldata.json");
        // Creates missing parent directories so that opening the FileOutputStream does not fail
        // for that reason.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        PrintStream ps =null;
        try{
            ps = new PrintStream(new FileOutputStream(file));
            ps.print(navBeanJsonStr);
        }catch(FileNotFoundException e){
            e.printStackTrace();
        }finally{
            // Closing in finally releases the stream even when printing fails; the write itself is
            // not reported back to the caller.
            if(ps!=null) ps.close();
        }

    }


    private static void saveRecommendPic(Context context, NavSiteWrapper recommendpic) {
        String recommendpicJsonStr = toJson(recommendpic);
        if (recommendpicJsonStr != null) {
            // Same wrapped format as the other savers, for example {recommendpic:{...}}, read back
            // through getRecommendPic.
            String recommendStr = "{recommendpic:" + recommendpicJsonStr + "}";
            NavDataService.setRecommendPic(context, recommendStr);
        }
    }

    private static void saveRecommend(Context context, NavSiteWrapper recommend) {
        String recommendJsonStr = toJson(recommend);
        if (recommendJsonStr != null) {
            String recommendStr = "{recommend:" + recommendJsonStr + "}";
            NavDataService.setRecommend(context, recommendStr);
        }
    }

    /**
     * 将对象转换为JSON字符串，失败时返回null
     */
    private static String toJson(Object obj) {
        // Returns null both for a null input and when fastjson throws JSONException or
        // NoSuchFieldError, and callers treat null as "do not save".
        String string = null;
        if (obj != null) {
            try {
                string = JSON.toJSON(obj).toString();
            } catch (JSONException e) {
                Logger.error("NavDataService", "JSONEXception:" + e.getMessage());
            } catch (NoSuchFieldError e) {
                e.printStackTrace();
            }
        }
        return string;
    }

    /**
     * Uses fastjson to map the text onto classOfT. Malformed JSON is logged and yields null, so
     * callers must null-check and cast the result.
     */
    public static Object parseJson(String json, Class classOfT) {
        Object object = null;
        try {
            object = JSON.parseObject(json, classOfT);
        } catch (JSONException e) {
            Logger.error("NavDataService", "JSONEXception:" + e.getMessage());
        }
        return object;
    }

    public static void requestNavData(Context context, NavBean cacheNavBean, NavBean newNavBean, ResponseHandlerInterface responseHandler) {
        RequestParams params = new RequestParams();
        // These defaults stay in place if the lookups below throw. Because versionName is read
        // first, a failure there also leaves channel as "".
        CharSequence versionName = "";
        CharSequence channel = "";
        // "all" is sent when there is no cached bean; otherwise buildCids lists the versions
        // already held.
        CharSequence cids = "all";
        if(cacheNavBean != null) {
            cids = buildCids(cacheNavBean, newNavBean);
        }
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            channel = AppInfo.getMetaData(context, "UMENG_CHANNEL");
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("app_name", "exampleapp");
        params.put("channel", channel.toString());
        params.put("app_ver", versionName.toString());
        params.put("platform", "android");
        params.put("cids", cids.toString());
        Logger.info("wb", "request params:" + params.toString());
        httpClient.get("http://houtai.portal.example/api/getNavData", params, responseHandler);


    }

    /**
     * Builds "cid-v" pairs joined by underscores. For recommendpic and recommend the cached
     * section wins, then newNavBean's, then a fixed default pair; banner and ad fall back straight
     * to a default; the later sections are listed only when cached. For example, a cache holding
     * only recommendpic with cid 10 and v 3 gives "10-3_11-110_20-100_21-100".
     */
    private static String buildCids(NavBean cacheNavBean, NavBean newNavBean) { //use default values when missing
        StringBuilder cids = new StringBuilder();
        if(cacheNavBean.recommendpic != null) {
            cids.append(cacheNavBean.recommendpic.cid).append("-")
                    .append(cacheNavBean.recommendpic.v).append("_");
        } else if(newNavBean != null && newNavBean.recommendpic != null) {
            cids.append(newNavBean.recommendpic.cid).append("-")
                    .append(newNavBean.recommendpic.v).append("_");
        } else {
            cids.append("10").append("-").append("100").append("_");
        }
        if(cacheNavBean.recommend != null) {
            cids.append(cacheNavBean.recommend.cid).append("-")
                    .append(cacheNavBean.recommend.v).append("_");
        } else if(newNavBean != null && newNavBean.recommend != null) {
            cids.append(newNavBean.recommend.cid).append("-")
                    .append(newNavBean.recommend.v).append("_");
        } else {
            cids.append("11").append("-").append("110").append("_");
        }
        if(cacheNavBean != null && cacheNavBean.banner != null) {
            cids.append(cacheNavBean.banner.cid).append("-")
                    .append(cacheNavBean.banner.v).append("_");
        }else{
            cids.append("20").append("-").append("100").append("_");
        }
        if(cacheNavBean != null && cacheNavBean.ad != null) {
            cids.append(cacheNavBean.ad.cid).append("-")
                    .append(cacheNavBean.ad.v).append("_");
        }else{
            cids.append("21").append("-").append("100").append("_");
        }
        if(cacheNavBean != null && cacheNavBean.hotnews != null) {
            cids.append(cacheNavBean.hotnews.cid).append("-")
                    .append(cacheNavBean.hotnews.v).append("_");
        }

        if(cacheNavBean != null && cacheNavBean.newsurl != null) {
            cids.append(cacheNavBean.newsurl.cid).append("-")
                    .append(cacheNavBean.newsurl.v).append("_");
        }
        if(cacheNavBean != null && cacheNavBean.lifeurl != null) {
            cids.append(cacheNavBean.lifeurl.cid).append("-")
                    .append(cacheNavBean.lifeurl.v).append("_");
        }
        if(cacheNavBean != null && cacheNavBean.entertainmenturl != null) {
            cids.append(cacheNavBean.entertainmenturl.cid).append("-")
                    .append(cacheNavBean.entertainmenturl.v).append("_");
        }
        if(cacheNavBean != null && cacheNavBean.lifetools != null) {
            cids.append(cacheNavBean.lifetools.cid).append("-")
                    .append(cacheNavBean.lifetools.v).append("_");
        }
        if(cacheNavBean != null && cacheNavBean.apprecommendpic != null) {
            cids.append(cacheNavBean.apprecommendpic.cid).append("-")
                    .append(cacheNavBean.apprecommendpic.v).append("_");
        }
        if(cacheNavBean != null && cacheNavBean.apprecommend != null) {
            cids.append(cacheNavBean.apprecommend.cid).append("-")
                    .append(cacheNavBean.apprecommend.v).append("_");
        }
        if(cacheNavBean != null && cacheNavBean.fastlink != null) {
            cids.append(cacheNavBean.fastlink.cid).append("-")
                    .append(cacheNavBean.fastlink.v).append("_");
        }

        // Every pair is appended with a trailing underscore, so the final one is removed before
        // returning.
        if(cids.length() > 0 && '_' == cids.charAt(cids.length()-1)) {
            return cids.substring(0, cids.length()-1);
        } else if(cids.length() == 0) {
            return "all";
        } else {
            return cids.toString();
        }
    }




    /**
     * Splits the list into consecutive pages of at most size items using subList views of the
     * original list: 7 items with size 3 give pages covering indexes 0–2, 3–5 and 6. It expects a
     * positive size.
     */
    public static List<List<NavSite>> partitionList(List<NavSite> list, int size) {
        List<List<NavSite>> dataPage = new ArrayList<>();
        int listSize = list.size();
        for (int i = 0; i < listSize; i += size) {
            dataPage.add(list.subList(i, Math.min(listSize, i + size))); //从现有的数据中截取size条数据作为一个页面
        }
        return dataPage;
    }

    public static void requestWeather(Context context, ResponseHandlerInterface res, String cityCode) {
        String url = "http://tianqi.portal.example/api/getWeatherInfo.php";
        // With no city code the generic weather endpoint is used. Otherwise the code is inserted
        // into the per-city JSON path, for example "abc" gives .../tq_common_json/abc.json.
        if(!TextUtils.isEmpty(cityCode)) {
            url = String.format("http://tianqi.portal.example/t/tq_common_json/%s.json",cityCode);
        }
        // No query parameters are sent; the response goes straight to the caller's handler.
        httpClient.get(url, null, res);
    }

    public static String getRecommend(Context context) {
        // Missing or empty values come back as "", unlike getHotNews, getBanner and getAd, which
        // return null when nothing is stored.
        String recommend = getPreferences(context).getString("recommend", null);
        if(TextUtils.isEmpty(recommend)) {
            return "";
        }
        return recommend;
    }

    public static String getRecommendPic(Context context) {
        String recommendpic = getPreferences(context).getString("recommendpic", null);
        if(TextUtils.isEmpty(recommendpic)) {
            return "";
        }
        return recommendpic;
    }

    public static void setRecommend(Context context, String value) {
        // commit() writes synchronously and its boolean result is ignored; these setters are also
        // called by the private save helpers.
        getPreferences(context).edit().putString("recommend", value).commit();
    }

    public static void setRecommendPic(Context context, String value) {
        getPreferences(context).edit().putString("recommendpic", value).commit();
    }

    public static String getHotNews(Context context) {
        String hotNews = getPreferences(context).getString("hotnews", null);
        return hotNews;
    }

    public static String getBanner(Context context) {
        String banner = getPreferences(context).getString("banner", null);
        return banner;
    }

    public static String getAd(Context context) {
        String ad = getPreferences(context).getString("ad", null);
        return ad;
    }

    public static void setAd(Context context, String value) {
        getPreferences(context).edit().putString("ad", value).commit();
    }

    public static void setBanner(Context context, String value) {
        getPreferences(context).edit().putString("banner", value).commit();
    }

    public static void setHotNews(Context context, String value) {
        getPreferences(context).edit().putString("hotnews", value).commit();
    }


}
