/*
 * Loads ad-blocking rule lists, decides whether a request URL should be blocked, and builds a
 * JavaScript snippet that strips ad elements from a page. Rule files are first copied from assets
 * or downloaded into app-private storage. loadAdRules, loadWhiteDomains and loadExtraRules then
 * parse those files, so a copy must run before the loads find anything. URL rules become regex
 * patterns indexed by their 8-character substrings, and shouldBlock looks up the request's own
 * 8-character windows, caching each verdict. Per-domain element rules feed buildPageScript, whose
 * output reports removal counts back through window.zteAdb.
 */
package com.veltetor.js.adblock;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.veltetor.UrlHelper;
import com.veltetor.util.Logger;
import com.veltetor.js.model.Adrule;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 广告拦截规则的加载、url匹配以及页面注入脚本的生成
 */
public class AdBlockManager {

    /**
     * Created lazily by getInstance. resetInstance drops it, so the next call builds a manager
     * with empty maps and no loaded rules.
     */
    private static AdBlockManager mInstance = null;

    /**
     * Holds patterns that produced an 8-character window starting with '*'. indexUrlRule removes a
     * pattern again once more than one of its windows was indexed normally.
     */
    private HashMap<String,String> wildcardRules = new HashMap<String,String>();
    /**
     * Maps an 8-character substring of a converted URL pattern to the first pattern that claimed
     * it. A later pattern sharing that substring does not overwrite it.
     */
    private HashMap<String,String> keyIndex = new HashMap<String,String>();
    /**
     * Holds the option string, "uri" or "fulluri" plus anything after '$', stored under the same
     * keys as keyIndex and read by matchesRule.
     */
    private HashMap<String,String> ruleOptions = new HashMap<String,String>();
    /**
     * URLs already counted by recordPage, so each page adds to the stats only once until
     * clearVisitedPages.
     */
    private ArrayList<String> isShowAdb= new ArrayList<String>();
    /**
     * Maps a domain to its hiding selectors joined with " , "; a repeated domain appends rather
     * than replaces.
     */
    private HashMap<String,String> domainRules = new HashMap<String,String>();
    /**
     * Global hiding selectors, each preceded by " , ", so a non-empty value starts with a
     * separator.
     */
    private String elementHideRules = "";

    // 缓存url的拦截结果，"1"为拦截，"0"为放行
    private HashMap<String,String> urlCache = new HashMap<String,String>();

    /**
     * Domains from the white-list file, compared by exact string equality in isWhiteDomain.
     */
    private ArrayList<String> whiteDomains = new ArrayList<String>();
    /**
     * Keyed by the first comma field of an extra rule line. Each list keeps the file's order,
     * which buildPageScript follows.
     */
    private ConcurrentHashMap<String,ArrayList<RuleEntry>> domainElementRules = new ConcurrentHashMap<String,ArrayList<RuleEntry>>();

    /* 单例模式 */
    public static AdBlockManager getInstance() {
        if (null == mInstance) {
            mInstance = new AdBlockManager();
        }
        return mInstance;
    }

    public static void resetInstance() {
        mInstance = null;
    }

    /**
     * 从默认的数据文件里创建广告规则缓存文件
     * @param context
     */
    public void loadAssetRules(Context context) {
        // Each asset is stored under the part after its first '/'. For example,
        // js/libadblockrules.txt becomes libadblockrules.txt, the same names the load methods
        // open.
        copyAssetRules(context, "js/libadblockrules.txt");
        copyAssetRules(context , "js/libadblockextrules.txt");
        copyAssetRules(context , "js/libadwhitedomainrules.txt");
    }

    /**
     * 从Asset中拷贝文件
     * @param context
     * @param path
     */
    private void copyAssetRules(Context context , String path) {
        InputStream inputStream = null;
        AssetManager am = context.getAssets();

        try {
            inputStream = am.open(path);
            String fileName = path.substring(path.indexOf("/") + 1);
            writeRulesFile(context , fileName , inputStream , null);
        } catch (IOException error) {
            // A missing asset is only logged; the remaining copies still run.
            Logger.d("AdBlockApi", error.getMessage() + "");
        }
    }

    /**
     * 从输入流写入规则文件
     * @param context
     * @param fileName
     * @param inputStream
     * @param rule
     * @throws IOException
     */
    private void writeRulesFile(Context context , String fileName , InputStream inputStream , Adrule rule) throws IOException {
        // An empty name comes from a rule name fileNameForRule does not know, and a null stream
        // from an empty URL or a non-OK response. Both leave the existing file untouched.
        if (TextUtils.isEmpty(fileName) || inputStream == null) {
            return;
        }

        InputStreamReader fin = null;
        BufferedReader sin = null;
        OutputStream fout = null;
        BufferedWriter sout = null;
        fin = new InputStreamReader(inputStream);
        sin = new BufferedReader(fin);

        // MODE_PRIVATE replaces the file, so the previous rules are discarded as soon as this
        // opens, before any line is copied.
        fout = context.openFileOutput(fileName, Context.MODE_PRIVATE);
        sout = new BufferedWriter(new OutputStreamWriter(fout));

        String outString;
        // Lines are rewritten with the platform line separator, so the original line endings are
        // not preserved.
        while ((outString = sin.readLine()) != null) {
            sout.write(outString);
            sout.newLine();
            sout.flush();
        }

        inputStream.close();
        sin.close();
        fout.close();
        sout.close();

        // The version is saved only after the whole stream was copied, so an IOException above
        // leaves the stored version unchanged.
        if (rule != null) {
            // 保存版本号
            applyRuleUpdate(rule);
        }
    }

    /**
     * Only the names "abp_rule", "ex_rule" and "white_list" have version setters; any other name
     * stores nothing.
     */
    private void applyRuleUpdate(Adrule rule) {
        String name = rule.getName();
        String version = rule.getVersion();
        if (TextUtils.equals("abp_rule" , name)) {
            AdblockPrefs.setAbpVersion(version);
        } else if (TextUtils.equals("ex_rule" , name)) {
            AdblockPrefs.setExVersion(version);
        } else if (TextUtils.equals("white_list" , name)) {
            AdblockPrefs.setWhitelistVersion(version);
        }
    }

    /**
     * 下载更新规则
     * @param context
     * @param rule
     */
    public void downloadRules(Context context , Adrule rule , Handler handler) {
        InputStream fin = null;

        try {
            // openRuleStream may return null, which writeRulesFile treats as nothing to write.
            fin = openRuleStream(rule.getUrl());
            String fileName = fileNameForRule(rule.getName());
            writeRulesFile(context , fileName , fin , rule);
        } catch (MalformedURLException e) {
            Logger.i("AdBlockApi", e.getMessage() + "");
        } catch (IOException e) {
            Logger.i("AdBlockApi", e.getMessage() + "");
        }
    }

    /**
     * These are the same file names copyAssetRules produces, so a download replaces the asset copy
     * that the load methods read.
     */
    private String fileNameForRule(String ruleName) {
        if (TextUtils.equals("abp_rule" , ruleName)) {
            return "libadblockrules.txt";
        } else if (TextUtils.equals("ex_rule" , ruleName)) {
            return "libadblockextrules.txt";
        } else if (TextUtils.equals("white_list" , ruleName)) {
            return "libadwhitedomainrules.txt";
        }

        return null;
    }

    /**
     * Only a 5-second connect timeout is set. Anything but HTTP 200 yields null rather than an
     * exception.
     */
    private InputStream openRuleStream(String urlString) throws MalformedURLException, IOException{
        InputStream fin = null;

        if (!TextUtils.isEmpty(urlString)) {
            URL url = new URL(urlString);
            HttpURLConnection client = (HttpURLConnection) url.openConnection();
            client.setConnectTimeout(5000);
            Logger.i("JsHandler","response rules code:"+client.getResponseCode());
            if (client.getResponseCode() == HttpURLConnection.HTTP_OK) {
                fin = client.getInputStream();
            }
        }

        return fin;
    }

    /**
     * Returns true once at least one line was read, so a missing or empty file gives false. An
     * exception part-way is printed, and the flag still reflects the lines read before it.
     */
    public boolean loadAdRules(Context context) {
        boolean fileValidate = false;
        try {
            FileInputStream fin = context.openFileInput("libadblockrules.txt");
            InputStreamReader isr = new InputStreamReader(fin);
            BufferedReader bufReader = new BufferedReader(isr);

            String line = "";
            while ((line = bufReader.readLine()) != null) {
                // The converted pattern returned here is dropped; parsing fills the rule maps as a
                // side effect.
                parseRuleLine(line);
                fileValidate = true;
            }

            if(isr!=null)
            	isr.close();
			if(bufReader!=null)
				bufReader.close();

            return fileValidate;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fileValidate;
    }

    /**
     * Drops trailing characters at or below a space; i stays 0, so only the end is trimmed. For
     * example, "ad.js  " becomes "ad.js", and a string without trailing blanks is returned as is.
     */
    private String trimTrailingWhitespace(String source) {
        int i = 0;
        int length = source.length();
        char[] array = source.toCharArray();
        while (i < length && array[i + length - 1] <= ' ') {
            length--;
        }
        return length < source.length() ? source.substring(i, i + length) : source;
    }

    /**
     * Compiles the pattern with ORO Perl5 case-insensitively on each call and reports whether it
     * occurs anywhere in target, a contains test rather than a whole-string match. A malformed
     * pattern is printed and counts as no match.
     */
    private boolean regexMatches(String pattern, String target) {
        org.apache.oro.text.regex.Perl5Compiler compiler = new org.apache.oro.text.regex.Perl5Compiler();

        try {
        	org.apache.oro.text.regex.Pattern
                    compiledPattern = compiler.compile(pattern,org.apache.oro.text.regex.Perl5Compiler.CASE_INSENSITIVE_MASK);
               org.apache.oro.text.regex.PatternMatcher matcher = new org.apache.oro.text.regex.Perl5Matcher();
                if (matcher.contains(new org.apache.oro.text.regex.PatternMatcherInput(target),compiledPattern)){
                    return  true;
                }
        } catch (org.apache.oro.text.regex.MalformedPatternException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Behaves exactly like regexMatches: it recompiles on each call, is case-insensitive, uses a
     * contains test, and returns false on a malformed pattern.
     */
    private boolean regexFind(String pattern,String target){
     org.apache.oro.text.regex.Perl5Compiler compiler = new org.apache.oro.text.regex.Perl5Compiler();

	 try {
		 org.apache.oro.text.regex.Pattern
					 compiledPattern = compiler.compile(pattern,org.apache.oro.text.regex.Perl5Compiler.CASE_INSENSITIVE_MASK);
						 org.apache.oro.text.regex.PatternMatcher matcher = new org.apache.oro.text.regex.Perl5Matcher();
						 if (matcher.contains(new org.apache.oro.text.regex.PatternMatcherInput(target),compiledPattern)){
							 return  true;
					 }
		 } catch (org.apache.oro.text.regex.MalformedPatternException e) {
			 e.printStackTrace();
		 }
		 return false;
    }

    /**
     * Cuts the first two characters and skips selectors holding a quote or a ':' outside a [..:..]
     * part. For example, "##a:hover" is dropped, while "##[href:x]" is kept as "[href:x]".
     */
    private void addElementHideRule(String rule) {
        String realRule = rule.substring(2);
        if (realRule.indexOf('\'') > -1
                || (realRule.indexOf(':') > -1 && !regexMatches(".*\\[.*:.*\\].*", realRule))) {
            return;
        }

        elementHideRules += " , ";
        elementHideRules += realRule;
    }

    /**
     * Adding "div.ad" and then "span.ad" for the same domain stores "div.ad , span.ad".
     */
    private void addDomainRule(String domain, String option) {
        String old = domainRules.get(domain);
        if (old != null) {
            option = old + " , " + option;
            domainRules.put(domain, option);
        } else {
            domainRules.put(domain, option);
        }
    }

    /**
     * Splits at the first separator only: "a.com,~b.com##div.ad" gives the domain part
     * "a.com,~b.com" and the selector "div.ad". The same quote and colon filter as
     * addElementHideRule applies to the selector.
     */
    private void addDomainRules(String rule, String splitStr) {
        String[] splitRules = rule.split(splitStr,2);
        if (splitRules != null && splitRules.length > 1) {
            if (splitRules[1].indexOf('\'') > -1
                    || (splitRules[1].indexOf(':') > -1 && !regexMatches(".*\\[.*:.*\\].*", splitRules[1]))) {
                return;
            }
        }

        // Splitting with -1 keeps empty fields, so a trailing comma yields an empty entry that the
        // loop skips. Each remaining domain has a leading '~' cut and is trimmed before it gets
        // the selector.
        if (splitRules[0].indexOf(',') > -1) {
            String[] domains = splitRules[0].split(",", -1);
            if (domains != null) {
                for (int i = 0; i < domains.length; i++) {
                    String sDomain = domains[i];
                    if(sDomain.isEmpty() || sDomain.equals("~pregecko2"))
                        continue;
                    if (sDomain.charAt(0) == '~') {
                        sDomain = sDomain.substring(1);
                    }
                    addDomainRule(sDomain.trim(), splitRules[1]);
                }
            }
        } else {
            addDomainRule(splitRules[0], splitRules[1]);
        }
    }

    private String convertPattern(String url, String pattern) {
        String newPatternSbu = "";
        int index = 0;

        if(TextUtils.isEmpty(pattern)) {
            return null;
        }

        if (pattern.charAt(0) == '*') {
            pattern = pattern.substring(1);
        }
        do {
            switch (pattern.charAt(index)) {
                case '*':
                    newPatternSbu += ".*";
                    break;
                case '(':
                	newPatternSbu += "\\(";
					break;
                case ')':
                	newPatternSbu += "\\)";
					break;
			case '[':
				newPatternSbu += "\\[";
				break;
			case ']':
				newPatternSbu += "\\]";
				break;
			case '?':
				newPatternSbu += "\\?";
				break;
			case '|':
                case '+':
                case '^':
                    break;
                default:
                    newPatternSbu +=pattern.charAt(index);
                    break;
            }
        } while (++index < pattern.length());


        // A trailing ".*" adds nothing to the contains test in regexMatches, so it is cut; the
        // length check keeps charAt(len-2) in range.
        int newPatternLen = newPatternSbu.length();
        if( (newPatternSbu.length() > 1)
    		   && (newPatternSbu.charAt(newPatternLen-1) == '*')
    		   && (newPatternSbu.charAt(newPatternLen-2) == '.') ){
        	newPatternLen = newPatternLen-2;
        	newPatternSbu = newPatternSbu.substring(0, newPatternLen);
        }

        return newPatternSbu;
    }

    // 以规则中每个长度为8的子串为key建立索引
    private boolean indexUrlRule(String pattern,String options) {
        if(pattern==null){
        	return false;
        }

        // Returns true only when more than one window was indexed and the pattern was in
        // wildcardRules, which also removes it from there; otherwise it returns false.
        int pattern_length = pattern.length();
        int sum=0;
            // A pattern of the form /.../ with '^', '$' or '*' inside is not indexed at all.
            if(regexFind("^/.*[\\^\\$\\*].*/$",pattern)){
                return false;
            }
            // Windows run from the end toward the start. A 10-character pattern gives windows at
            // 2, 1 and 0, and a pattern shorter than 8 gives none. Windows covering a ".*" contain
            // '*', so only literal stretches of at least 8 characters become keys.
            for(int i=pattern_length-8;i>=0;i--){
                String substr = pattern.substring(i, i+8);

                if ((regexFind("[\\*]",substr))||(keyIndex.get(substr) != null) ) {
                	// A window that contains '*' or is already claimed is not indexed. If it
                	// starts with '*', the pattern is noted in wildcardRules and the options are
                	// stored under that window.
                	if((regexFind("^\\*", substr))&&(wildcardRules.get(pattern) == null)){
                		wildcardRules.put(pattern, pattern);
                		ruleOptions.put(substr, options);
                	}
                } else {
                    // The first pattern to claim a key keeps it, and its options are stored under
                    // the same key for matchesRule.
                    sum++;
                    keyIndex.put(substr, pattern);
                    ruleOptions.put(substr, options);
                }
            }
        if((sum > 1) && (wildcardRules.get(pattern) != null)){
      		wildcardRules.remove(pattern);
            return true;
        }
        return false;

    }

    /**
     * Splits on '$' keeping empty fields. "ads.js$third-party" gives the pattern "ads.js" and
     * options "uri,third-party". With three non-empty parts such as "a$b$c", "ab" becomes the
     * pattern and "c" the added options. Returns the converted pattern after indexing it, or null
     * when the part before '$' is empty.
     */
    private String parseUrlRule(String prefix, String options, String rule) {
        String newPattern = null;
        String[] optionStr = rule.split("\\$", -1);
        String pattern;

        if ((optionStr != null) && (!optionStr[0].equals(""))) {
            if ((optionStr.length > 2) && (!optionStr[1].equals("")) && (!optionStr[2].equals(""))) {
                pattern = optionStr[0] + optionStr[1];
                options = options + "," + optionStr[2];
            } else if ((optionStr.length > 1) && (!optionStr[1].equals(""))) {
                pattern = optionStr[0];
                options = options + "," + optionStr[1];
            } else {
                pattern = optionStr[0];
            }
    		// Any rule whose options contain "subdocument", in any case, is neither converted nor
    		// indexed.
    		if(regexMatches("subdocument", options)){
                return null;
            }
            newPattern = convertPattern(prefix,pattern);
            indexUrlRule(newPattern, options);
        }
        return newPattern;
    }

    // 解析一行规则，url规则返回转换后的正则，其余返回null
    private String parseRuleLine(String source) {
        String line = null;
        if (source == null) {
            return null;
        }

        // Empty lines, and lines starting with a space, '!', a NUL, "@@" or '[', are skipped and
        // return null.
        if (source.length() == 0 || source.charAt(0) == ' ' || source.charAt(0) == '!'
                || source.charAt(0) <= '\0' || (source.charAt(0) == '@' && source.charAt(1) == '@')
                || source.charAt(0) == '[') {
        } else {
            String rule = trimTrailingWhitespace(source);
            // Both tests read the first character, so any line starting with '#' goes to
            // addElementHideRule here.
            if (rule.charAt(0) == '#' && rule.charAt(0) == '#') {
                addElementHideRule(rule);
            } else if (rule.charAt(0) == '#') {
            } else if (rule.indexOf("##") > -1) {
                // "example.com##.ad" stores ".ad" for example.com. A single '#' separator is
                // handled the same way in the next branch.
                addDomainRules(rule, "##");
            } else if (rule.indexOf('#') > -1) {
                addDomainRules(rule,"#");
            } else if (rule.charAt(0) == '|' && rule.charAt(1) == '|') {
                line = parseUrlRule("", "fulluri", rule.substring(2));
            } else if (rule.charAt(0) == '|') {
                line = parseUrlRule("^", "fulluri", rule.substring(1));
            } else {
                line = parseUrlRule("", "uri", rule);
            }
        }

		return line;
    }

    /**
     * Matches when the pattern occurs in the request URL, subject to the option checks below.
     */
    private boolean matchesRule(String pattern, String key, String url, String pageUrl) {
        if (regexMatches(pattern, url)) {
            String option = ruleOptions.get(key);

            // This condition is false only when the options contain ",third-party", a page URL
            // exists, and the pattern also occurs in that page URL; the method then returns false.
            if ((option == null) || (!regexMatches(",third-party", option)) || (pageUrl == null) || (!regexMatches(pattern, pageUrl))) {
                if ((option != null) && (pageUrl != null)) {
                    Logger.v("AdBlockApi", "check rule opts:"+option+" page_uri:"+pageUrl);
                    String[] opts = option.split(",");
                    for(int i=0;i<opts.length;i++){
						if(opts[i]!=null && opts[i].indexOf("domain=~") != -1){
							// For an option such as "domain=~a.com|~b.com", the text after
							// "domain=~" is split on '|', and each entry has a leading '~' cut.
							String exceptUrl = opts[i].substring(opts[i].indexOf("domain=~") + "domain=~".length());
                            Logger.v("AdBlockApi", "exceptUrl:"+exceptUrl);
                            if (TextUtils.isEmpty(exceptUrl)) {
                            	continue;
                            }
                            String[] exceptUrlItem = null;
                            exceptUrlItem = exceptUrl.split("\\|");
                            for (int j=0;j<exceptUrlItem.length;j++) {
                              if (exceptUrlItem[j].startsWith("~")) {
								  exceptUrlItem[j] = exceptUrlItem[j].substring(1);
							  }
                                // The entry's host is compared with the page host. When
                                // UrlHelper.getHost gives nothing for the entry, the whole text
                                // after "domain=~" is compared with the page host instead. A match
                                // lets the request through.
                                String exceptDomain=UrlHelper.getHost(exceptUrlItem[j]);
                                if(TextUtils.isEmpty(exceptDomain)){
                                    if(TextUtils.equals(exceptUrl, UrlHelper.getHost(pageUrl))){
                                        Logger.v("AdBlockApi", "匹配到规则例外的站点，不拦截");
                                        return false;
                                    }
                                }else if(TextUtils.equals(exceptDomain, UrlHelper.getHost(pageUrl))){
                                    Logger.v("AdBlockApi", "匹配到规则例外的站点，不拦截");
                                    return false;
                                }
                            }
                        }
                    }

                }
                return true;
            }
        }
        return false;
    }

	/**
	 * 判断请求的url，是否在规则中，在返回true，反之不在
	 * @param srcUrl
	 * @param checkUrl
	 * @return
	 */
    private boolean isUrlBlocked(String srcUrl,String checkUrl) {

        String url = null;
        ArrayList<String> ruleList= new ArrayList<String>();
        String rule = null;
        String key = null;
        // Anything URLUtil does not accept as a URL is never blocked.
        if(!URLUtil.isValidUrl(srcUrl)){
            Logger.w("AdBlockApi","invalidate url:"+srcUrl);
            return false;
        }
        // Only the 8-character keys come from the converted form, for example '?' becomes "\?".
        // The regexes in matchesRule are still tested against the raw srcUrl.
        url = convertPattern("",srcUrl);
        // Slides an 8-character window from the end, so a converted URL shorter than 8 characters
        // checks nothing. Each candidate pattern is tested at most once, and the first match
        // blocks.
        for(int i=url.length()-8;i>=0;i--){
            key = url.substring(i,i + 8);
            rule = keyIndex.get(key);
            if( ( rule != null) && (!ruleList.contains(rule)) )  {
            	if(matchesRule(rule,key,srcUrl,checkUrl)){
            		return true;
            	}else{
            		ruleList.add(rule);
            	}
            }
        }
        return false;
    }

    /**
     * 判断当前请求的url，是广告，则block
     * @param url
     * @param pageURL
     * @return
     */
    public boolean shouldBlock(String url,String pageURL) {
        // Verdicts are cached per request URL only, so the page URL given the first time decides
        // later answers for the same request. The cache is emptied only when resetInstance
        // discards the whole instance.
        String urlBlockCache = urlCache.get(url);
        if (urlBlockCache != null) {
            return urlBlockCache.charAt(0) != '0';
        } else if (isUrlBlocked(url, pageURL)) {
            urlCache.put(url, "1");
            return true;
        }

        urlCache.put(url, "0");
        return false;
    }

    /**
     * Follows the same read pattern as loadAdRules. Each line's domain, as UrlHelper.getDomain
     * returns it, is appended, and the method returns true once any line was read.
     */
    public boolean loadWhiteDomains(Context context) {
        boolean fileValidate = false;
        try{
            FileInputStream fin = context.openFileInput("libadwhitedomainrules.txt");
            InputStreamReader isr = new InputStreamReader(fin);
            BufferedReader bufReader = new BufferedReader(isr);

            String line = "";
            while ((line = bufReader.readLine()) != null) {
                addWhiteDomain(line);
                fileValidate = true;
            }

            if(isr != null)
            	isr.close();

            if(bufReader!=null)
            	bufReader.close();

            return fileValidate;
        }catch (Exception e){
            e.printStackTrace();
        }

        return fileValidate;
    }

    /**
     * Lines are not filtered, so duplicates and blank lines are added as UrlHelper.getDomain
     * returns them.
     */
    private void addWhiteDomain(String rule){
        whiteDomains.add(UrlHelper.getDomain(rule));
    }

    /**
     * Empty URLs and URLs whose domain comes back empty are never white-listed.
     */
    public boolean isWhiteDomain(String url) {
        if (!TextUtils.isEmpty(url)) {
            String domain = UrlHelper.getDomain(url);
            if (!TextUtils.isEmpty(domain) && whiteDomains.contains(domain)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fills domainElementRules from libadblockextrules.txt and returns true once any line was
     * read. A line that fails to parse throws into the catch below, which ends the whole load.
     */
    public boolean loadExtraRules(Context context) {
        boolean fileValidate = false;
        try{
            FileInputStream fin = context.openFileInput("libadblockextrules.txt");
            InputStreamReader isr = new InputStreamReader(fin);
            BufferedReader bufReader = new BufferedReader(isr);

            String line = "";
            while ((line = bufReader.readLine()) != null) {
                addExtraRule(line);
                fileValidate = true;
            }
            if(isr !=null)
            	isr.close();

            if(bufReader!=null)
				 bufReader.close();

            return fileValidate;
        }catch (Exception e){
            e.printStackTrace();
        }

        return fileValidate;
    }

    /**
     * Each line is comma-separated as key, selector type, action, then the selector, for example
     * "example.com,0,1,ad-box". Empty lines are ignored, and a non-numeric type or action throws
     * NumberFormatException.
     */
    private void addExtraRule(String rule) {
        if (TextUtils.isEmpty(rule)) {
            return;
        }

        // A plain comma split drops trailing empty fields. A line with fewer than three fields
        // then fails with an index error when RuleEntry reads it.
        String[] fields = rule.split(",");
        if (!domainElementRules.containsKey(fields[0])) {
            ArrayList<RuleEntry>  ruleList = new ArrayList<RuleEntry>();
            RuleEntry ruleEntry=new RuleEntry(fields);
            ruleList.add(ruleEntry);
            domainElementRules.put(fields[0], ruleList);
        } else {
            domainElementRules.get(fields[0]).add(new RuleEntry(fields));
        }
    }

    /**
     * 在规则map中查找当前url包含的key，找不到返回null
     * @param url
     * @return
     */
    private String findDomainKey(String url) {
    	// Returns the first key that occurs as a substring of the URL, in ConcurrentHashMap
    	// iteration order. When several keys occur, that order, not insertion order, picks the
    	// winner.
    	if ((url != null)&&(domainElementRules != null)&&(domainElementRules.isEmpty())) {
            return null;
        }
        for(String key : domainElementRules.keySet()){
            if(url.contains(key)){
                return key;
            }
        }

        return null;
    }

    // 选择器类型
    private String selectorTypeName(int type){
        // Only 0, a class-name lookup, and 1, an id lookup, are recognised; buildAdScript rejects
        // every other type through "unknow".
        if(type==0){
            return "getElementByClassName";
        }else if(type==1){
            return "getElementById";
        }else{
            return "unknow";
        }
    }
    /**
     * Types 0 to 5 pass buildAdScript's name check; which script is built is decided by the
     * branches there.
     */
    private String removeActionName(int type){
        switch(type){
            case 0:
            case 1:
                return "removeChild";
            case 2:
                return "click_event";
            case 3:
                return "removePreSibling";
            case 4:
                return "removeNextSibling";
            case 5:
                return "removeChildSibling";
            default:
                return "unknow";
        }
    }

    /**
     * Returns a script only for selector type 0 or 1 with an action from 1 to 4; action 0, action
     * 5 and any other action give null. The result is carried in selector: type 1 with action 1
     * gives the getElementById removal, type 0 with action 2 the synthetic click on the first
     * class match, and type 0 with action 3 the previous-sibling removal.
     */
    private String  buildAdScript(int selectorType,int removeAction,String selector){
        String adScript=null;
        String  action=null;

        if(selector==null){
            return null;
        }
        if(selectorTypeName(selectorType).equals("unknow")){
            return null;
        }
        action = removeActionName(removeAction);
        if(action.equals("unknow")){
            return null;
        }
        if(removeAction==1){
            if(selectorType==0) {
                adScript = SCRIPT_REMOVE_AD_SELECTOR(selector);
            }
            if(selectorType==1) {
                adScript = SCRIPT_REMOVE_AD_ID(selector);
            }
            if(selectorType==2) {
                selector = SCRIPT_REMOVE_AD_ID_PARENT(selector);
            }else{
                selector=adScript;
            }
        }else if(removeAction==2){
            if(selectorType==0) {
                adScript = SCRIPT_REMOVE_AD_CLICK_EVENT_SELECTOR(selector);
            }
            if(selectorType==1) {
                selector = SCRIPT_REMOVE_AD_CLICK_EVENT_ID(selector);
            }else{
                selector=adScript;
            }
        }else if(removeAction==3){
            if(selectorType==0) {
                adScript = SCRIPT_REMOVE_AD_PRE_SELECTOR(selector);
            }
            if(selectorType==1) {
                selector = SCRIPT_REMOVE_AD_PRE_ID(selector);
            }else{
                selector=adScript;
            }
        }else if(removeAction==4){
            if(selectorType==0) {
                adScript = SCRIPT_REMOVE_AD_NEXT_SELECTOR(selector);
            }
            if(selectorType==1) {
                selector = SCRIPT_REMOVE_AD_NEXT_ID(selector);
            }else{
                selector=adScript;
            }
        }else if(removeAction==5){
            selector=null;
        }else{
            selector=null;
        }

		return selector;
    }

    /**
     * 得到页面的执行JS代码
     * @param url
     * @return
     */
    public synchronized String buildPageScript(String url) {
        String pageScript = "";
        int ruleNumber=0;
        int domainKeyCount=0;
        if (url == null) {
            return null;
        }

        pageScript = pageScript+SCRIPT_HEADER;
        // Each pass looks up the domain key again and takes the next entry by index, stopping when
        // the index reaches the list size. The result is null when no key matches or no entry
        // produced a script. Otherwise it is header, all scripts and footer, forming one module.
        while (true) {
            String key = findDomainKey(url);
            if (key == null) {
                pageScript=null;
                break;
            }
            ArrayList<RuleEntry> ruleList = domainElementRules.get(key);
            if (ruleList == null) {
                pageScript=null;
                break;
            }

            if(domainKeyCount >=ruleList.size()){
                if(ruleNumber==0 ){
                    pageScript=null;
                }else{
                    pageScript=pageScript+SCRIPT_FOOTER;
                }
                break;
            }
            RuleEntry entry=ruleList.get(domainKeyCount);
            // The entry's actionType is passed as the selector type and its actionIndex as the
            // action.
            String script=buildAdScript(entry.actionType,entry.actionIndex,entry.selector);
            if(script!=null){
            	pageScript = pageScript+script;
            	ruleNumber=ruleNumber+1;
            }
            domainKeyCount=domainKeyCount+1;
        }

        return pageScript;
    }

    /**
     * The first call for a URL adds one to both stored counters; later calls for that URL do
     * nothing until clearVisitedPages.
     */
    public void recordPage(String url) {
        if (!isShowAdb.contains(url)) {
            updateStats();
            isShowAdb.add(url);
        }
    }

    public synchronized void clearVisitedPages() {
        isShowAdb.clear();
    }

    /**
     * Opens an immediately invoked function assigned to the global zteAdbModule, and the rule
     * scripts are appended inside my.start. It only parses once SCRIPT_FOOTER closes start and the
     * module.
     */
    final static String SCRIPT_HEADER="" +
            " zteAdbModule =(function(){" +
            "var my = {}; "+
            "var adbTimeoutId = null;  "+
            "var adClassList;"+
            "var adIdNode;"+
            "var adNumber=0;"+
            "var adTime=0;"+
            "var isOnLoad=false;"+
            "function setAdbTimer_internal() {"+
            "adTime=adTime+1;"+
            "clearTimeout(adbTimeoutId);"+
            "adbTimeoutId = setTimeout(function(){" +
            "my.start(); },200);" +
            "};"+
            "my.setOnLoad = function() {" +
            "isOnLoad = true;"+
            "};" +

            "my.setAdTimeZero = function() {" +
            "adTime = 0;"+
            "};"+
            "my.setAdbTimer = function() {" +
            "setAdbTimer_internal(); };" +
            "my.canCelTimeout = function() {clearTimeout(adbTimeoutId);};"+
            "my.start = function()"+
            " {";
    /**
     * After each start run, the timer is rescheduled for 200 ms until adTime exceeds 3 or
     * setOnLoad was called. Any count of removed elements is then sent to
     * window.zteAdb.showAdbNumber and reset to 0.
     */
    final static  String SCRIPT_FOOTER="" +
            " if(adTime>3 || isOnLoad==true){clearTimeout(adbTimeoutId); } else {" +
            "setAdbTimer_internal(); }  if(adNumber>0){window.zteAdb.showAdbNumber(adNumber);adNumber=0; }" +
            "  }; return my; }());";
    private static String jsString(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' || c == '"' || c == '\'') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c == '<' || c == '>' || c == 0x2028 || c == 0x2029) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
    /**
     * Walks the matches from the end because getElementsByClassName returns a live collection that
     * shrinks as nodes are removed. Each match is hidden, removed and counted.
     */
    final static String SCRIPT_REMOVE_AD_SELECTOR(String selector){
        return "adClassList = document.getElementsByClassName(\""+jsString(selector)+"\");" +
                "  if(adClassList!=null && adClassList.length>0)  { " +
                "var len =adClassList.length; " +
                "for (var  i=len-1;i>=0;i--) { " +
                "var aNode = adClassList[i]; " +
                "aNode.style.display = 'none'; aNode.parentNode.removeChild(aNode); adNumber=adNumber+1; } " +
                " } ";
    }
    /**
     * Removes the single element with this id from its parent and counts one.
     */
    final static String SCRIPT_REMOVE_AD_ID            (String selector){
        return "adIdNode = document.getElementById(\""+jsString(selector)+"\");  " +
                "if(adIdNode!=null)  {  " +
                "adIdNode.parentNode.removeChild(adIdNode); adNumber=adNumber+1; } ";
    }
    /**
     * Removes the element's parent from the grandparent, checking first that each level exists.
     */
    final static String SCRIPT_REMOVE_AD_ID_PARENT     (String selector){
        String script="adIdNode = document.getElementById(\""+jsString(selector)+"\");" +
         "  if(adIdNode!=null && adIdNode.parentNode!=null && " +
         "adIdNode.parentNode.parentNode!=null)  {  " +
          "adIdNode.parentNode.parentNode.removeChild(adIdNode.parentNode); adNumber=adNumber+1; } ";
        return  script;
    }
    /**
     * Hides each class match and removes the node just before it, counting one per match.
     */
    final static String SCRIPT_REMOVE_AD_PRE_SELECTOR(String selector){
        String script="adClassList = document.getElementsByClassName(\""+jsString(selector)+"\");" +
                "  if(adClassList!=null && adClassList.length>0)  { " +
                "var len =adClassList.length; " +
                "for (var  i=len-1;i>=0;i--) { " +
                "var aNode = adClassList[i]; " +
                "aNode.style.display = 'none'; aNode.previousSibling.parentNode.removeChild(aNode.previousSibling); adNumber=adNumber+1; } " +
                " } ";
        return  script;
    }
    /**
     * Removes the node just before the element; this snippet leaves adNumber unchanged.
     */
    final static String SCRIPT_REMOVE_AD_PRE_ID        (String selector){
        return "adIdNode = document.getElementById(\""+jsString(selector)+"\");  if(adIdNode!=null && adIdNode.previousSibling!=null)  {  " +
                "adIdNode.previousSibling.parentNode.removeChild(adIdNode.previousSibling);} ";
    }
    /**
     * Works like the previous-sibling version, but on nextSibling.
     */
    final  static  String SCRIPT_REMOVE_AD_NEXT_SELECTOR(String selector){
        String script="adClassList = document.getElementsByClassName(\""+jsString(selector)+"\");" +
                "  if(adClassList!=null && adClassList.length>0)  {" +
                "var len =adClassList.length; " +
                "for (var  i=len-1;i>=0;i--){ " +
                "var aNode = adClassList[i]; " +
                "aNode.style.display = 'none'; aNode.nextSibling.parentNode.removeChild(aNode.nextSibling); adNumber=adNumber+1;" +
                "}" +
                "} ";
        return  script;
    }
    /**
     * Removes the node just after the element and counts one.
     */
    final static String SCRIPT_REMOVE_AD_NEXT_ID        (String selector){
        return "adIdNode = document.getElementById(\""+jsString(selector)+"\");  if(adIdNode!=null && adIdNode.nextSibling!=null)  {  " +
                "adIdNode.nextSibling.parentNode.removeChild(adIdNode.nextSibling);adNumber=adNumber+1;} ";
    }

    /**
     * Dispatches a bubbling, cancelable click on the first class match only, counting one.
     */
    final static String SCRIPT_REMOVE_AD_CLICK_EVENT_SELECTOR  (String selector){
        String script="adClassList = document.getElementsByClassName(\""+jsString(selector)+"\");" +
                "  if( adClassList.length>0 && adClassList[0]!=null ) " +
                " {" +
                "  var evt = document.createEvent(\"MouseEvents\"); " +
                "  evt.initEvent(\"click\", true, true);"+
                "  adClassList[0].dispatchEvent(evt); adNumber=adNumber+1; } ";

        return  script;
    }
    /**
     * Dispatches the same click on the element with this id, if it exists.
     */
    final static String SCRIPT_REMOVE_AD_CLICK_EVENT_ID        (String selector){
        String script="adIdNode = document.getElementById(\""+jsString(selector)+"\");  if(adIdNode!=null)  {  " +
                "var evt = document.createEvent(\"MouseEvents\");  " +
                " evt.initEvent(\"click\", true, true); " +
                " adIdNode.dispatchEvent(evt); adNumber=adNumber+1; } ";
        return  script;
    }

    /**
     * Holds one parsed extra-rule line: field 1 becomes actionType, field 2 becomes actionIndex,
     * and fields from 3 onward form the selector.
     */
    private class RuleEntry{
    RuleEntry(String [] ruleInfo){
        if(ruleInfo!=null){
            this.actionType=Integer.parseInt(ruleInfo[1]);
            this.actionIndex=Integer.parseInt(ruleInfo[2]);
            this.selector=joinSelector(ruleInfo);
           }
    }

        /**
         * Rejoins fields that addExtraRule split, so [k,0,1,a,b] gives "a,b". With exactly four
         * fields the single selector is used as is, and with fewer the result is empty.
         */
        private  String joinSelector(String [] ruleInfo){
            StringBuilder sb = new StringBuilder();
            for(int i = 3;i<ruleInfo.length;i++){
                sb.append(ruleInfo[i]);
                if(ruleInfo.length>4){
                    if(i<ruleInfo.length-1)
                        sb.append(",");
                }
            }
            return sb.toString();
        }
        private   int actionType;
        private   int actionIndex;
        private  String selector;
    }
    /**
     * Adds one to both single_calculate and all_calculate in AdblockPrefs; recordPage calls it
     * once per new page URL.
     */
    public void updateStats() {
        int sc = AdblockPrefs.getInt("single_calculate");
        sc += 1;
        AdblockPrefs.setInt(sc, "single_calculate");
        sc = AdblockPrefs.getInt("all_calculate");
        sc += 1;
        AdblockPrefs.setInt(sc, "all_calculate");
    }
}
