/*
 * Wraps a single ChangeCityBean in a public field for holder-style access.
 */
package com.veltetor.homepages.weather.model;

import com.veltetor.homepages.weather.ChangeCityBean;

public class ChangeCityHolder{
    public ChangeCityBean cityBean;
    public ChangeCityHolder(ChangeCityBean bean){
        this.cityBean = bean;
    }
}
