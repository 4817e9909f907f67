/*
 * Keeps the browser's quick-link grid in step with a content provider table and with a server
 * list. Most reads and writes go through the provider URI, and cursorToSites and fillValues map
 * table columns to CommendSiteBean fields and back. getMaxSiteIndex is the one method that opens
 * the SQLite database directly. fetchFastLinkUpdate fetches the server list on a worker thread and
 * hands it to syncSites. syncSites deletes rows the server dropped, inserts or updates the rest,
 * and ends with reindexSites. Positions are stored in siteIndex and pages in page, and several
 * methods renumber page 0 after a removal or insertion.
 */
package com.veltetor.commwebsite;

import cz.msebera.android.httpclient.Header;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.veltetor.Browser;
import com.veltetor.database.CommendDatabaseHelper;
import com.veltetor.http.NetworkUtils;
import com.veltetor.stats.TrackingUtils;
import com.veltetor.util.AppInfo;
import com.veltetor.util.Logger;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 快速链接的管理类
 *
 */
public class FastLinkManager {

	/**
	 * One shared synchronous client: its get call blocks the calling thread until the response
	 * handler has run, so fetchFastLinkUpdate calls it from its own worker thread.
	 */
	private static SyncHttpClient httpClient = new SyncHttpClient();

	/**
	 * Built on the first getIconForUrl call and then reused for every later call.
	 */
	private static HashMap<String, String> siteIconMap;

	/**
	 * 根据url获取图标， 如果不是对应在图标列表里面，就返回null
	 */
	public static String getIconForUrl(String url) {
		if (TextUtils.isEmpty(url) || url.indexOf("http://") < 0 || url.length() < 9) {
			return null;
		}
		int start = url.indexOf("//") + 2;
		int end = url.indexOf("/", start);

		if (end < 0) {
			end = start + 8;
		}

		String fetchUrl = url.substring(start, (url.length() < end) ? url.length() : end);
		if (siteIconMap == null) {
			siteIconMap = new HashMap<String, String>();
			siteIconMap.put("baidu", "http://img2.cdn.example/appimages/images/upload/14210504939805.png"); // 百度
			siteIconMap.put("sina", "http://img3.cdn.example/appimages/images/upload/14023056941075.png"); // 新浪
			siteIconMap.put("sohu", "http://img3.cdn.example/appimages/images/upload/14023057193018.png"); // 搜狐
			siteIconMap.put("ifeng", "http://img2.cdn.example/appimages/images/upload/14023057694569.png"); // 凤凰网
			siteIconMap.put("youku", "http://img2.cdn.example/appimages/images/upload/14023058123108.png"); // 优酷
			siteIconMap.put("dianping", "http://img2.cdn.example/appimages/images/upload/14023071923395.png"); // 点评网
			siteIconMap.put("taobao", "http://img2.cdn.example/appimages/images/upload/14158488519167.png"); // 淘宝
			siteIconMap.put("jd", "http://img3.cdn.example/appimages/images/upload/14023075312487.png"); // 京东
			siteIconMap.put("amazon", "http://img2.cdn.example/appimages/images/upload/14023075584868.png"); // 亚马逊
			siteIconMap.put("book.234", "http://img2.cdn.example/appimages/images/upload/14129330276022.png"); // 书城
		}
		// The first key found inside the lowercased host fragment wins; HashMap order is
		// unspecified, so if several keys match, which icon comes back is not fixed.
		Iterator<String> it = siteIconMap.keySet().iterator();

		while (it.hasNext()) {
			String key = it.next();
			if (fetchUrl.toLowerCase().contains(key)) {
				return siteIconMap.get(key);
			}
		}

		return null;
	}

	/**
	 * Builds a bean that is shown on the desktop and not marked new; the caller gives id, title,
	 * link, icon, deletable flag and position.
	 */
	private static CommendSiteBean createSiteBean(String wid, String name, String siteUrl, String icon, int isDelable,
			int position) {
		CommendSiteBean site = new CommendSiteBean();
		site.setId(wid);
		site.setTitle(name);
		site.setUrl(siteUrl);
		site.setIconUrl(icon);
		site.setDesktop(1);
		site.setDeletable(isDelable);
		site.setPosition(position);
		site.setNewItem(0);
		return site;
	}

	/**
	 * Returns three fixed, non-deletable entries at positions 0, 1 and 2; the second entry's link
	 * is the plain token hotnews, not an http address.
	 */
	public static List<CommendSiteBean> getDefaultSites() {
		List<CommendSiteBean> dataSources = new ArrayList<CommendSiteBean>();

		// 添加网址导航
		String sitesId = "0";
		String siteName = "网址导航";
		String siteUrl = "http://m.portal.example/?android1";
		int isDeletable = 0;
		int position = 0;
		String defaultIcon = "http://img3.cdn.example/appimages/addgrid/upload/dh_ico.png";
		dataSources.add(createSiteBean(sitesId, siteName, siteUrl, defaultIcon, isDeletable, position));

		// 热门新闻
		sitesId = "2";
		siteName = "热门新闻";
		siteUrl = "hotnews";
		isDeletable = 0;
		position = 1;
		defaultIcon = "http://img2.cdn.example/appimages/addgrid/upload/xw_ico.png";
		dataSources.add(createSiteBean(sitesId, siteName, siteUrl, defaultIcon, isDeletable, position));

		// 百度
		sitesId = "3";
		siteName = "百度";
		siteUrl = "http://m.baidu.com/?from=BAIDU_PARTNER_ID"; // 这里百度的链接加入了来源标识

		isDeletable = 0;
		position = 2;
		defaultIcon = "http://img2.cdn.example/appimages/addgrid/upload/baid_ico.png";
		dataSources.add(createSiteBean(sitesId, siteName, siteUrl, defaultIcon, isDeletable, position));

		return dataSources;
	}

	/**
	 * 获取所有显示出来的网站
	 */
	public static List<CommendSiteBean> getDeskTopSites(Context context) {
		// cursorToSites returns an empty list for a null cursor, so callers get a list, never
		// null, ordered by siteIndex.
		ArrayList<CommendSiteBean> commendSiteBeans = null;

		String where = "isDeskTop=?";
		String[] args = new String[] { String.valueOf(1) };
		commendSiteBeans = cursorToSites(context.getContentResolver().query(CommendContract.contentUri, null, where,
				args, "siteIndex asc "));

		return commendSiteBeans;
	}

	/**
	 * 获取分區能顯示出來的網站
	 */
	public static ArrayList<CommendSiteBean> getEnabledUserSites(Context context) {
		// Selects rows that are deletable and have isAddByUser 0, ordered by row id.
		ArrayList<CommendSiteBean> commendSiteBeans = null;

		String where = "isDelAbled=? and isAddByUser=?";
		String[] args = new String[] { String.valueOf(1), String.valueOf(0) };
		commendSiteBeans = cursorToSites(context.getContentResolver().query(CommendContract.contentUri, null, where,
				args, "_id asc "));

		return commendSiteBeans;
	}

	/**
	 * 获取所有非用户添加的网站
	 */
	public static ArrayList<CommendSiteBean> getUserAddedSites(Context context) {
		// Selects rows whose isAddByUser is 0; syncSites and applyBatch use this set to find
		// server-provided links.
		ArrayList<CommendSiteBean> commendSiteBeans = null;

		String where = "isAddByUser=?";
		String[] args = new String[] { String.valueOf(0) };
		commendSiteBeans = cursorToSites(context.getContentResolver().query(CommendContract.contentUri, null, where,
				args, "_id asc "));

		return commendSiteBeans;
	}

	/**
	 * 获取当前默认桌面的某一个分屏下面的网站
	 * 
	 * @param pageC
	 *            从0 开始
	 */
	public static List<CommendSiteBean> getDeskTopSitesOnPage(Context context, int pageC) {
		// Only rows that are on the desktop and on the given page, ordered by siteIndex.
		ArrayList<CommendSiteBean> commendSiteBeans = null;
		String where = "isDeskTop=? and page=?";
		String[] args = new String[] { String.valueOf(1), String.valueOf(pageC) };
		commendSiteBeans = cursorToSites(context.getContentResolver().query(CommendContract.contentUri, null, where,
				args, "siteIndex asc "));

		return commendSiteBeans;
	}

	/**
	 * 添加网站,添加类型为用户主动添加-快速链接
	 * 
	 * @param page
	 *            页数 从0开始
	 */
	public static boolean addSite(Context context, String name, String link, String icon, int page) {
		// 添加快速链接的逻辑改为：
		// 1.为避免出现2个一样的快速链接，首先要判断网址在当前桌面是否存在，如果存在就不再添加了
		// 2.首先把PAGE定为当前屏幕的page,使得当前网站在这一页
		boolean flag = false;
		// The duplicate check looks at every desktop page, not only the target page, so a link
		// already shown anywhere is not added again and false is returned.
		if (!hasDeskTopLink(context, link)) {
			CommendSiteBean addBean = new CommendSiteBean();
			addBean.setId("");
			addBean.setTitle(name);
			if (TextUtils.isEmpty(icon)) {
				addBean.setIconUrl("default.png");
			} else {
				addBean.setIconUrl(icon);
			}
			addBean.setUrl(link);
			addBean.setPage(page);
			addBean.setDesktop(1);
			addBean.setDeletable(1);
			addBean.setAddedByUser(1);
			addBean.setNewItem(1);

			// Appends after the highest siteIndex on that page: if the page's maximum is 4, the
			// new link gets 5.
			int siteIndex = getMaxSiteIndex(context, page) + 1;
			addBean.setPosition(siteIndex);
			flag = insertSite(context, addBean);
		}
		return flag;
	}

	/**
	 * 把快速链接放置在桌面
	 * 
	 * @param sideBean
	 *            快速链接实体
	 * @param page
	 *            从0开始，放置在某一页
	 */
	public static boolean placeOnDesk(Context context, CommendSiteBean sideBean, int page) {
		boolean flag = false;
		// Changes the passed bean in place; updateSite then writes all of its columns, matching
		// rows by the id column.
		if (!hasDeskTopLink(context, sideBean.getUrl())) {
			sideBean.setDesktop(1);
			sideBean.setNewItem(1);
			sideBean.setPage(page);
			int siteIndex = getMaxSiteIndex(context, page) + 1;
			sideBean.setPosition(siteIndex);
			flag = updateSite(context, sideBean);
		}
		return flag;
	}

	/**
	 * 这里比较判断的是当前快速链接有没有被显示在桌面
	 */
	public static boolean hasDeskTopLink(Context context, String url) {
		// Exact match on the link column; the first desktop row found gives true, and the cursor
		// is closed on every path.
		String selection = "link=? and isDeskTop=?";
		String[] selectionArgs = new String[] { url, String.valueOf(1) };
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(CommendContract.contentUri, null, selection, selectionArgs,
					null);
			if (cursor != null && cursor.moveToNext()) {
				return true;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return false;
	}

	/**
	 * 删除site
	 */
	public static boolean removeSite(Context context, CommendSiteBean site) {
		boolean success;

		// Links with isAddByUser 0 are not deleted: they are taken off the desktop and marked
		// isDeledByUser, so getDeletedUserSites returns them and syncSites keeps them hidden;
		// links the user added are deleted by row id.
		if (site.getAddedByUser() == 0) {
			TrackingUtils.logEvent(new Object[] { "gridItemDelete" });
			// 删除的是系统默认的
			Logger.log("updateFast", "删除一个不是用户添加的 id=" + site.getId()); // 单个删除系统链接
			site.setDesktop(0);
			site.setHidden(1);
			success = updateSite(context, site);
		} else {
			// 删除网站
			String where = "_id=?";
			String[] agrs = new String[] { String.valueOf(site.getRowId()) };
			int x = context.getContentResolver().delete(CommendContract.contentUri, where, agrs);
			success = x > 0;
		}

		// Renumbers page 0 only. With the removed site at position 2 and the remaining siteIndex
		// values 0,1,3,4, entries at list index 2 and 3 are set to 2 and 3; if the position is at
		// or past the list end, nothing changes.
		List<CommendSiteBean> siteList = getDeskTopSitesOnPage(context, 0);

		int siteIndex = site.getPosition();
		int len = siteList.size();
		for (int i = siteIndex; i <= len - 1; i++) {
			final CommendSiteBean currSite = siteList.get(i);
			currSite.setPosition(i);

			// Each write runs 200 ms later through a new Handler, which needs a Looper on the
			// calling thread; the method returns before those writes happen.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					updateSiteIndex(context, currSite);
				}
			}, 200);
		}

		return success;
	}

	/**
	 * 获取当前分屏中最大的位置
	 */
	private static int getMaxSiteIndex(Context context, int page) {
		// Reads the table through the shared helper instead of the provider and closes the
		// database afterwards; if no row comes back, the result is 0.
		CommendDatabaseHelper dh = CommendDatabaseHelper.getInstance(context);
		int returnIndex = 0;
		SQLiteDatabase db = dh.getReadableDatabase();
		Cursor c = db.rawQuery("select max(siteIndex)  from commendtable where isDeskTop=? and page=?",
				new String[] { String.valueOf(1), String.valueOf(page) });
		if (c.moveToNext()) {
			returnIndex = c.getInt(0);
		}

		c.close();
		db.close();
		return returnIndex;
	}

	private static boolean insertSite(Context context, CommendSiteBean siteBean) {

		ContentValues values = new ContentValues();
		fillValues(values, siteBean);
		Uri uri = context.getContentResolver().insert(CommendContract.contentUri, values);
		// Success means only that the provider returned a URI for the new row.
		if (uri != null) {
			return true;
		} else {
			return false;
		}
	}

	private static boolean updateSite(Context context, CommendSiteBean siteBean) {
		// Matches rows on the server id column, not _id, so every row sharing that id is
		// overwritten with all of the bean's columns.
		String where = "id=?";

		ContentValues values = new ContentValues();
		fillValues(values, siteBean);
		String[] args = { siteBean.getId() };

		int count = 0;

		count = context.getContentResolver().update(CommendContract.contentUri, values, where, args);

		return count > 0;
	}

	/**
	 * 单独更新SiteIndex
	 */
	public static boolean updateSiteIndex(Context context, CommendSiteBean siteBean) {

		ContentValues values = new ContentValues();
		// Writes siteIndex alone, matching on _id, and leaves every other column as it is.
		values.put("siteIndex", siteBean.getPosition());

		String where = "_id=?";
		String[] args = { String.valueOf(siteBean.getRowId()) };

		int count = 0;

		count = context.getContentResolver().update(CommendContract.contentUri, values, where, args);

		return count > 0;
	}

	/**
	 * 获取数据库中已经或是用户删除的系统链接
	 */
	public static ArrayList<CommendSiteBean> getDeletedUserSites(Context context) {
		ArrayList<CommendSiteBean> commendSiteBeans = null;

		// System links the user hid: isDeledByUser is 1 and isAddByUser is 0.
		String where = "isDeledByUser=? and isAddByUser=?";
		String[] args = new String[] { String.valueOf(1), String.valueOf(0) };
		commendSiteBeans = cursorToSites(context.getContentResolver().query(CommendContract.contentUri, null, where,
				args, "_id asc "));

		return commendSiteBeans;
	}

	/**
	 * 更新网址导航中的的网站,删除网址导航中被删除的网站
	 */
	public static void syncSites(Context context, List<CommendSiteBean> sites) {
		// The hidden list is read once, before any deletion, and the later steps use it to decide
		// what to restore.
		ArrayList<CommendSiteBean> userDelSiteBeanList = getDeletedUserSites(context);
		SharedPreferences updateSetting = Browser.getApplication().getSharedPreferences("update_fastlink",
				Context.MODE_PRIVATE);
		// Defaults to true and is cleared only after a sync with a non-empty server list, so links
		// inserted on the first such sync are not flagged new.
		boolean isFirstUpdate = updateSetting.getBoolean(firstUpdateKey, true);// 是否是第一次刷新网址导航

		// 首先要判断获取的所有非用户添加的网址是否完全存在于当前的快速链接的数据源中
		ArrayList<CommendSiteBean> userAddedSiteBeanList = getUserAddedSites(context);
		// Every row with isAddByUser 0 whose id is absent from the server list is deleted,
		// together with the page-0 renumbering below.
		for (CommendSiteBean siteBean : userAddedSiteBeanList) {
			boolean add = false;
			for (CommendSiteBean site : sites) {
				if (siteBean.getId().equals(site.getId())) {
					add = true;
					break;
				}
			}
			if (!add) {
				// 未添加情况下,抹去数据库中隐藏的网址
				String where = "_id=?";
				String[] args = new String[] { String.valueOf(siteBean.getRowId()) };
				context.getContentResolver().delete(CommendContract.contentUri, where, args);
				List<CommendSiteBean> siteIndexBeanList = getDeskTopSitesOnPage(context, 0);
				for (CommendSiteBean indexBean : siteIndexBeanList) {
					// Finds the page-0 desktop entry whose _id is one above the deleted row, then
					// lowers each stored siteIndex by one from list index (its position − 1) to
					// the end; position 5 starts at list index 4.
					if (indexBean.getRowId() - 1 == siteBean.getRowId()) {
						for (int i = indexBean.getPosition() - 1, len = siteIndexBeanList.size() - 1; i <= len; i++) {
							final CommendSiteBean currSite = siteIndexBeanList.get(i);
							currSite.setPosition(currSite.getPosition() - 1);
							updateSiteIndex(context, currSite);
						}
						break;
					}
				}
			}
		}

		// Hidden system links the server no longer sends are removed from the table.
		for (CommendSiteBean siteBean : userDelSiteBeanList) {
			boolean add = false;
			for (CommendSiteBean site : sites) {
				if (siteBean.getId().equals(site.getId())) {
					add = true;
					break;
				}
			}
			if (!add) {
				// 未添加情况下,抹去数据库中隐藏的网址
				String where = "_id=?";
				String[] args = new String[] { String.valueOf(siteBean.getRowId()) };
				context.getContentResolver().delete(CommendContract.contentUri, where, args);
			}
		}

		if (sites != null && sites.size() > 0) {
			for (CommendSiteBean bean : sites) {
				String where = "id=?";
				String[] args = new String[] { bean.getId() };
				ArrayList<CommendSiteBean> beans = cursorToSites(context.getContentResolver().query(
						CommendContract.contentUri, null, where, args, null));
				boolean isAlreadyDel = false;
				// 如果曾经删除并他为系统
				for (CommendSiteBean siteBean : userDelSiteBeanList) {
					if (bean.getId().equals(siteBean.getId())) {
						isAlreadyDel = true;
						break;
					}
				}

				// cursorToSites never returns null, so this branch runs when no local row has this
				// id.
				if (beans == null || beans.size() <= 0) {
					// 不存在的
					if (!isAlreadyDel) {
						if (!isFirstUpdate) {
							bean.setNewItem(1);
						}
						// 如果将要插入的索引大于当前桌面索引，那么取末尾的索引
						int atSiteIndex = bean.getPosition();
						List<CommendSiteBean> siteList = getDeskTopSitesOnPage(context, 0);
						int len = siteList.size();
						// Example: page 0 holds 6 entries. Server position 9 becomes 6, the end.
						// Server position 2 moves entries at list index 2 to 5 to siteIndex 3 to
						// 7, and the new link takes 2.
						if (atSiteIndex > len - 1) {
							bean.setPosition(len);
						} else {
							for (int i = atSiteIndex; i <= len - 1; i++) {
								final CommendSiteBean currSite = siteList.get(i);
								currSite.setPosition(i + 1);
								updateSiteIndex(context, currSite);
							}
						}
						insertSite(context, bean);
					}

				} else {
					// 存在的
					CommendSiteBean localBean = beans.get(0);

					// Keeps the local siteIndex but overwrites every other column from the server
					// bean, including the user and hidden flags at the bean's values.
					if (!isAlreadyDel) {
						bean.setPosition(localBean.getPosition());
						updateSite(context, bean);
					}
				}
			}

			// 最后更新一遍SiteIndex
			reindexSites(context);
			// Reached only when the server list is non-empty; reindexSites assigns pages to all
			// desktop rows first.
			if (isFirstUpdate) {
				updateSetting.edit().putBoolean(firstUpdateKey, false).commit();
			}
		}

	}

	/**
	 * Assigns pages to the desktop rows, taken in siteIndex order, in chunks of 2000 and leaves
	 * siteIndex unchanged. For 4500 rows the count is 3: rows 0–1999 go to page 0, 2000–3999 to
	 * page 1 and 4000–4499 to page 2. No rows gives a count of 0 and no writes.
	 */
	public static void reindexSites(Context context) {
		List<CommendSiteBean> sites = FastLinkManager.getDeskTopSites(context);

		int forAllCrossPageSize = sites.size();
		int forAllPagerCount = (forAllCrossPageSize % 2000 == 0) ? forAllCrossPageSize / 2000
				: forAllCrossPageSize / 2000 + 1;
		ArrayList<CommendSiteBean> currSiteList = new ArrayList<CommendSiteBean>();
		for (int i = 0, index = 0; i < forAllPagerCount; i++) {
			// The list is reused and emptied each round; index carries over between rounds, so
			// each chunk starts where the last one ended.
			currSiteList.removeAll(currSiteList);
			int startRecursion = index;
			for (index = startRecursion; index < startRecursion + 2000; index++) {
				if (sites.size() <= index) {
					break;
				}
				CommendSiteBean site = sites.get(index);
				site.setPage(i);
				currSiteList.add(site);
			}
			updateSites(context, currSiteList);
		}
	}

	/**
	 * 只是一个标示
	 */
	public static CommendSiteBean createAddButton() {
		// A bean for the add tile that is not stored: its url goto_add_page marks it, and it is
		// not deletable.
		CommendSiteBean bean = new CommendSiteBean();
		bean.setUrl("goto_add_page");
		bean.setIconUrl("fast_link_add_pressed_2.png");
		bean.setDeletable(0);
		return bean;
	}

	public static void insertSites(Context context, List<CommendSiteBean> sites) {
		applyBatch(context, sites, 0);
	}

	public static void updateSites(Context context, List<CommendSiteBean> sites) {
		applyBatch(context, sites, 1);
	}

	/**
	 * Serialized on the class. Operation 0 inserts and 1 updates by _id; any other value sends an
	 * empty batch. Provider errors are only printed, and nothing is returned to the caller.
	 */
	private static synchronized void applyBatch(Context context, List<CommendSiteBean> sites, int operation) {
		if (sites != null && sites.size() > 0) {

			ArrayList<ContentProviderOperation> opList = new ArrayList<ContentProviderOperation>();
			// One ContentValues is refilled for each bean; fillValues sets all eleven keys every
			// time, so no key is carried over from the previous bean.
			ContentValues values = new ContentValues();

			if (operation == 0) {
				// 插入的逻辑,由于是分页在插入之前先获取到所有的非用户添加的快速链接，检查要插入的数据源中有没有URL是一样的
				List<CommendSiteBean> addedUserSites = FastLinkManager.getUserAddedSites(context);
				List<CommendSiteBean> sameList = new ArrayList<CommendSiteBean>();

				if (addedUserSites != null && addedUserSites.size() > 0) {
					for (CommendSiteBean addedSite : addedUserSites) {
						for (CommendSiteBean needSite : sites) {

							if (!TextUtils.isEmpty(needSite.getUrl()) && !TextUtils.isEmpty(addedSite.getUrl())
									&& needSite.getUrl().equals(addedSite.getUrl())) {
								sameList.add(needSite);
							}
						}
					}
				}

				// Removes from the caller's own list every site whose non-empty link equals the
				// link of a row with isAddByUser 0, so that link is not inserted twice.
				sites.removeAll(sameList);

				for (CommendSiteBean bean : sites) {

					fillValues(values, bean);

					opList.add(ContentProviderOperation.newInsert(CommendContract.contentUri).withValues(values).build());
				}
			} else if (operation == 1) {
				for (CommendSiteBean bean : sites) {

					fillValues(values, bean);

					opList.add(ContentProviderOperation.newUpdate(CommendContract.contentUri).withValues(values)
							.withSelection("_id=?", new String[] { String.valueOf(bean.getRowId()) })
							.build());
				}
			}

			try {
				// The authority here must match the one in CommendContract's URI.
				context.getContentResolver().applyBatch("com.browsermini.commend.provider", opList);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes every column except _id, so inserts get a fresh row id; position goes to siteIndex,
	 * deletable to isDelAbled and hidden to isDeledByUser.
	 */
	private static void fillValues(ContentValues values, CommendSiteBean bean) {
		values.put("id", bean.getId());
		values.put("title", bean.getTitle());
		values.put("link", bean.getUrl());
		values.put("icon", bean.getIconUrl());
		values.put("siteIndex", bean.getPosition());
		values.put("page", bean.getPage());
		values.put("isAddByUser", bean.getAddedByUser());
		values.put("isDelAbled", bean.getDeletable());
		values.put("isNew", bean.getNewItem());
		values.put("isDeskTop", bean.getDesktop());
		values.put("isDeledByUser", bean.getHidden());
	}

	/**
	 * The reverse of fillValues plus _id, which becomes rowId. A null cursor gives an empty list;
	 * otherwise the cursor is read to the end and closed.
	 */
	private static ArrayList<CommendSiteBean> cursorToSites(Cursor cursor) {
		ArrayList<CommendSiteBean> commendSiteBeans = new ArrayList<CommendSiteBean>();
		if (cursor != null) {
			int _idIndex = cursor.getColumnIndex("_id");
			int idIndex = cursor.getColumnIndex("id");
			int iconIndex = cursor.getColumnIndex("icon");
			int linkIndex = cursor.getColumnIndex("link");
			int titleIndex = cursor.getColumnIndex("title");
			int siteIndexIndex = cursor.getColumnIndex("siteIndex");
			int isAddedByUserIndex = cursor.getColumnIndex("isAddByUser");
			int isDlelatedIndex = cursor.getColumnIndex("isDelAbled");
			int isDesktopIndex = cursor.getColumnIndex("isDeskTop");
			int isNewIndex = cursor.getColumnIndex("isNew");
			int pageIndex = cursor.getColumnIndex("page");
			int isDeledByUser = cursor.getColumnIndex("isDeledByUser");

			while (cursor.moveToNext()) {
				CommendSiteBean commendSiteBean = new CommendSiteBean();
				// _id is read as a string and parsed to an int.
				commendSiteBean.setRowId(Integer.parseInt(cursor.getString(_idIndex)));
				commendSiteBean.setId(cursor.getString(idIndex));
				commendSiteBean.setIconUrl(cursor.getString(iconIndex));
				commendSiteBean.setUrl(cursor.getString(linkIndex));
				commendSiteBean.setTitle(cursor.getString(titleIndex));
				commendSiteBean.setPosition(cursor.getInt(siteIndexIndex));

				commendSiteBean.setAddedByUser(cursor.getInt(isAddedByUserIndex));
				commendSiteBean.setDeletable(cursor.getInt(isDlelatedIndex));
				commendSiteBean.setDesktop(cursor.getInt(isDesktopIndex));
				commendSiteBean.setNewItem(cursor.getInt(isNewIndex));
				commendSiteBean.setPage(cursor.getInt(pageIndex));
				commendSiteBean.setHidden(cursor.getInt(isDeledByUser));
				commendSiteBeans.add(commendSiteBean);
			}
			cursor.close();
		}

		return commendSiteBeans;
	}

	// 从服务端拉去快速链接数据 开始
	private static String gridVersionKey = "grid_version";
	/**
	 * Both keys live in the "update_fastlink" preferences file; the version starts at "0" and is
	 * replaced by the version in each accepted response.
	 */
	private static String firstUpdateKey = "first_update_link"; // 是否第一次更新网址导航

	/**
	 * 从服务端获取最新的网址导航数据
	 */
	public static void fetchFastLinkUpdate(final Context context, final Handler handler) {

		// Returns at once, with no callback, when context is null or no network is connected.
		if (context == null || !NetworkUtils.isAnyNetworkConnected(false)) {
			return;
		}
		// 开启一个线程
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Waits one second on the worker thread before building the request.
					Thread.sleep(1000);
				} catch (InterruptedException e2) {
					e2.printStackTrace();
				}
				final SharedPreferences sp = Browser.getApplication().getSharedPreferences("update_fastlink",
						Context.MODE_PRIVATE);
				String currentVersion = sp.getString(gridVersionKey, "0");

				RequestParams params = new RequestParams();
				params.put("version", currentVersion);
				params.put("platfrom", "android");
				params.put("app_version", AppInfo.getVersionName());
				try {
					// If the channel lookup throws, the error is printed and the request goes out
					// without that parameter.
					String channel = AppInfo.getMetaData(context, "UMENG_CHANNEL");
					params.put("channel", channel);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The synchronous client runs the handler below on this worker thread before get
				// returns; failures are ignored.
				httpClient.get("http://app.portal.example/addgrid/grid.php", params, new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseBody) {
						Logger.log("tang", responseBody);
						
						try {
							FastLinkUpdateResp resp = JSON.parseObject(responseBody, FastLinkUpdateResp.class);
							if (resp != null) {
								// Only a response code of 1 is acted on; parse errors and other
								// codes are dropped silently.
								if (resp.getRespCode() == 1) {

									// The new version is saved before syncing, so the next request
									// sends it even if syncing throws.
									sp.edit().putString(gridVersionKey, resp.getVersion()).commit();
									List<Site> siteList = resp.getSites();
									List<CommendSiteBean> beans = null;
									if (siteList != null && siteList.size() > 0) {
										beans = new ArrayList<CommendSiteBean>();
										for (Site site : siteList) {
											CommendSiteBean bean = new CommendSiteBean();
											bean.setId(site.getWid());
											bean.setTitle(site.getName());
											bean.setUrl(site.getSiteUrl());
											bean.setIconUrl(site.getIcon());
											// Only id, title, link, icon, desktop, deletable and
											// position come from the server; page and the other
											// flags keep the bean's defaults until syncSites and
											// reindexSites set them.
											bean.setDesktop(site.getIsDeskTop());
											bean.setDeletable(site.getIsDelAbled());
											bean.setPosition(site.getPosition());
											beans.add(bean);
										}
									}
									if (context != null) {
										// Message 1 is sent only after syncSites returns, so the
										// handler sees the updated table; the message is queued on
										// the handler's own thread.
										syncSites(context, beans);
										handler.sendEmptyMessage(1);
									}

								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
					}
				});

			}
		}).start();

	}
}
// 从服务端拉去快速链接数据 结束
