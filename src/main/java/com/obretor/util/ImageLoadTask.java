package com.obretor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.obretor.core.Logger;

final class ImageLoadTask extends AsyncTask {
    private BitmapCallback callback;
    private String url;

    ImageLoadTask(String url, BitmapCallback callback) {
        super();
        this.url = url;
        this.callback = callback;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return this.downloadBitmap();
    }

    @Override
    protected final void onPostExecute(Object result) {
        Bitmap bitmap = ((Bitmap) result);
        super.onPostExecute(bitmap);
        this.callback.onBitmapLoaded(bitmap);
    }

    private Bitmap downloadBitmap() {
        Bitmap bitmap = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(this.url).openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream inputStream = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        }
        catch (IOException e) {
            Logger.logError(e);
        }

        return bitmap;
    }
}
