/*
 * Holds a display summary of one script module, built from a parsed module record plus the
 * module's full script text. The second constructor copies name and version across and flattens
 * the site list into one string; the plain constructor and setters leave every field to the
 * caller.
 */
package com.veltetor.videosupport.model;

/**
 * js模块配置信息摘要
 */
public class ModuleSummary {
    String name;
    String version;
    String siteScope;
    String script;//js模块完整内容

    public ModuleSummary() {

    }

    /**
     * Each site is followed by a comma, so ["a","b"] becomes "a,b," with a trailing comma; a null
     * or empty site array leaves siteScope null.
     */
    public ModuleSummary(VideoJSMoudle info,String script) {
        this.setName(info.name);
        this.setVersion(info.version);
        if (info.siteScope!=null&&info.siteScope.length>0) {
            StringBuilder sb = new StringBuilder();
            for (String site : info.siteScope) {
                sb.append(site).append(",");
            }
            this.setSiteScope(sb.toString());
        }
        this.setScript(script);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getSiteScope() {
        return siteScope;
    }

    public void setSiteScope(String siteScope) {
        this.siteScope = siteScope;
    }

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }
}
