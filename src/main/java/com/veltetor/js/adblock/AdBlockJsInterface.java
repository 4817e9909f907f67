/*
 * Receives calls from script running in a WebView page: it logs that script's messages and takes
 * its count of removed ad elements. A count is added to the running totals in AdblockPrefs only
 * while single_calculate is still zero.
 */
package com.veltetor.js.adblock;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.veltetor.util.Logger;

public class AdBlockJsInterface {

    /**
     * The page-side footer script calls window.zteAdb.showAdbNumber, so this name matches that
     * global.
     */
    public static final String ADBLOCK_NAME_INTERFACE = "zteAdb";

    public static final String JS_INTERFACE_NAME = "AdBlockApiForJs";

    public  AdBlockJsInterface(WebView webView){

    }

    @JavascriptInterface
    public void showSource(String source) {
        return ;
    }

    @JavascriptInterface
    public void log(String logString) {
        Logger.d("wb","Adblock JS log:" + logString);
    }

    @JavascriptInterface
    public void showAdbNumber(String adbNumber) {
        int aCount =0;
        try{
            aCount=Integer.parseInt(adbNumber);
        }catch(NumberFormatException e) {
              e.printStackTrace();
        }
        Logger.d("AdBlockApiForJs", "block js number:" + aCount);

        // A non-numeric string leaves aCount at 0, so nothing is stored. For example, "5" with
        // single_calculate at 0 sets it to 5 and raises all_calculate by 5.
        if((aCount > 0)&&(AdblockPrefs.getInt("single_calculate") == 0)) {
            AdblockPrefs.setInt(aCount, "single_calculate");

            int sc = AdblockPrefs.getInt("all_calculate");
            sc += aCount;
            AdblockPrefs.setInt(sc, "all_calculate");
        }
    }
}
