/*
 * Wraps Picasso for loading images into ImageView targets, with optional placeholder, callback,
 * resize and RGB_565 decoding, plus helpers that map a remote URL to a bundled asset path or a
 * cache file name. The Picasso instance is a static field filled only by the constructor, so
 * getInstance or init must run before any static display or load method. Many public methods are
 * aliases that forward to display, displayWithPlaceholder, displayResized or displayResizedRgb.
 */
package com.veltetor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片加载器，对Picasso封装
 */
public class ImageLoader {

  /**
   * Shared by all static load methods; stays null until the first instance is built.
   */
  private static Picasso picasso;
  private static ImageLoader instance;

  public static final String cacheDir = Constants.StoragePaths.rootDir;

  private ImageLoader(Context context) {
    // Picasso.with returns the library's shared instance for the application, and its logging is
    // turned off.
    picasso = Picasso.with(context);

    picasso.setLoggingEnabled(false);
  }

  public static ImageLoader getInstance(Context context) {
    // Only the first call creates the instance, so later calls ignore their context.
    if (instance == null) {
      instance = new ImageLoader(context);
    }

    return instance;
  }

  /**
   * 普通加载
   *
   * @param url       图片网址
   * @param imageView 图片容器
   */
  public static void display(String url, ImageView imageView) {
    // A null callback means the caller gets no success or failure notice.
    picasso.load(url)
            .into(imageView, null);
  }

  /**
   * 带占位图
   *
   * @param url         图片网址
   * @param imageView   图片容器
   * @param placeholder 占位图
   */
  public static void displayWithPlaceholder(String url, ImageView imageView, int placeholder) {
    displayWithCallback(url, imageView, placeholder, null);
  }

  /**
   * 带回调加载
   *
   * @param url         图片网址
   * @param imageView   图片容器
   * @param placeholder 占位图
   * @param callback    用于监听加载成功或失败
   */
  public static void displayWithCallback(String url, ImageView imageView, int placeholder,
                                         Callback callback) {
    picasso.load(url)
            .placeholder(placeholder)
            .into(imageView, callback);
  }

  /**
   * 带大小和回调的加载，设定为RGB_565格式
   *
   * @param url         图片网址
   * @param imageView   图片容器
   * @param placeholder 占位图，加载失败时也显示该图
   * @param width       图片宽度
   * @param height      图片高度
   * @param callback    用于监听加载成功或失败
   */
  public static void displayResized(String url, ImageView imageView, int placeholder, int width, int height, Callback callback) {
    // RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4, so a 100 by 100 image takes about
    // 20 KB rather than 40 KB; the placeholder also serves as the error image, and noFade shows
    // the result without a fade-in.
    picasso.load(url)
            .config(Bitmap.Config.RGB_565)//设置图片格式为RGB_565，默认是ARGB_8888
            .error(placeholder)
            .resize(width, height)//调整图片大小
            .placeholder(placeholder)
            .noFade()
            .into(imageView, callback);
  }

  /**
   * 带大小和回调，设定为RGB_565格式
   *
   * @param url       图片网址
   * @param imageView 图片容器
   * @param width     图片宽度
   * @param height    图片高度
   * @param callback  用于监听加载成功或失败
   */
  public static void displayResizedRgb(String url, ImageView imageView, int width, int height, Callback callback) {
    picasso.load(url)
            .config(Bitmap.Config.RGB_565)//设置图片格式为RGB_565，默认是ARGB_8888
            .resize(width, height)
            .into(imageView, callback);
  }

  /**
   * 加载本地图片
   *
   * @param file      图片文件对象
   * @param imageView 图片容器
   * @param callback  用于监听加载成功或失败
   */
  public static void displayFile(File file, ImageView imageView, Callback callback) {
    picasso.load(file)
            .into(imageView, callback);
  }

  /**
   * 加载本地图片
   *
   * @param file      图片文件对象
   * @param imageView 图片容器
   */
  public static void displayFileSimple(File file, ImageView imageView) {
    displayFile(file, imageView, null);
  }

  /**
   * 同步加载图片成Bitmap
   *
   * @param url 图片路径
   * @return Bitmap
   * @throws IOException
   */
  public static Bitmap loadBitmap(String url) throws IOException {
    // Runs synchronously on the calling thread and throws IOException when the download fails;
    // Picasso refuses this call on the main thread.
    return picasso.load(url)
            .get();
  }

  public static void init(Context context) {
    getInstance(context);
  }

  /**
   * The load, displayImage and loadImage overloads below only choose one of the display methods by
   * their parameters.
   */
  public static void load(String url, ImageView imageView) {
    display(url, imageView);
  }

  public static void load(String url, ImageView imageView, int placeholder) {
    displayWithPlaceholder(url, imageView, placeholder);
  }

  public static void displayImage(String url, ImageView imageView) {
    display(url, imageView);
  }

  public static void displayImage(String url, ImageView imageView, int placeholder) {
    displayWithPlaceholder(url, imageView, placeholder);
  }

  public static void loadImage(String url, ImageView imageView) {
    display(url, imageView);
  }

  public static void loadImage(String url, ImageView imageView, int width, int height, Callback callback) {
    displayResizedRgb(url, imageView, width, height, callback);
  }

  public static void loadImage(String url, ImageView imageView, int placeholder, int width, int height, Callback callback) {
    displayResized(url, imageView, placeholder, width, height, callback);
  }

  public static void loadImageWithPlaceholder(String url, ImageView imageView, int placeholder, int width, int height, Callback callback) {
    displayResized(url, imageView, placeholder, width, height, callback);
  }

  public static void loadSized(String url, ImageView imageView, int width, int height, int placeholder, Callback callback) {
    displayResized(url, imageView, placeholder, width, height, callback);
  }

  public static String resolveUrl(String assetDir, String url) {
    return assetUrl(assetDir, url);
  }

  public static String assetUrl(String assetDir, String url) {
    if (!TextUtils.isEmpty(assetDir) && !TextUtils.isEmpty(url)) {
      return "file:///android_asset/" + assetDir + "/" + getFileNameFromUrl(url);
    }

    return null;
  }

  private static String getFileNameFromUrl(String url) {
    String fileName = null;
    if (TextUtils.isEmpty(url)) {
      return fileName;
    }

    fileName = url;
    // Only http and https URLs are cut down to their last segment; any other string, such as
    // "img/b.png", is used whole, and a URL ending in "/" yields an empty name.
    if (url.startsWith("http:") || url.startsWith("https:")) {
      int index = url.lastIndexOf("/");
      if (index > 0 && url.length() > index) {
        fileName = url.substring(index + 1, url.length());
      }
    }

    return fileName;
  }

  /**
   * 根据文件地址获取缓存文件的路径
   *
   * @param url 图片源地址
   * @return 缓存文件自定义的绝对路径
   */
  public static String getCachePath(String url) {
    String key = sanitizeKey(url);
    // A null or empty url makes sanitizeKey return null, so the path then ends in the text "null".
    return cacheDir + key;
  }

  /**
   * 去除无法作为文件名的字符
   *
   * @param url 图片源地址
   * @return 将“/”和":"替换为""
   */
  public static String sanitizeKey(String url) {
    // Example: "a:b/c.png" becomes "abc.png".
    return TextUtils.isEmpty(url) ? null :
            url.replaceAll("/", "").replaceAll(":", "");
  }

  public Bitmap getCachedBitmap(Context context, String assetDir, String url) {
    return loadAssetBitmap(context, assetDir, url);
  }

  /**
   * Unlike the static methods, this needs an instance; it reads the file straight from the APK's
   * assets, without Picasso.
   */
  public Bitmap loadAssetBitmap(Context context, String assetDir, String url) {
    String fileName = assetDir + "/" + getFileNameFromUrl(url);
    Bitmap bitmap = null;
    InputStream in = null;
    try {
      in = context.getAssets().open(fileName);
      BitmapFactory.Options options = new BitmapFactory
              .Options();
      options.inPreferredConfig = Bitmap.Config.RGB_565;
      // Returns null when the asset is missing or can't be decoded; the stream is closed in every
      // case.
      bitmap = BitmapFactory.decodeStream(in, null, options);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (null != in) {
        try {
          in.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

    return bitmap;
  }
}
