/*
 * Holds a city change as three public string fields decoded with fastjson; parse prints the error
 * and returns null when the text cannot be decoded.
 */
package com.veltetor.homepages.weather;

import com.alibaba.fastjson.JSON;

public class ChangeCityBean {

    public static ChangeCityBean parse(String jsonString) {
        ChangeCityBean changeCityBean = null;
        try {
            changeCityBean = JSON.parseObject(jsonString, ChangeCityBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return changeCityBean;
    }

    public String fromLocation;
    public String pinyin;
    public String cityId;
}
