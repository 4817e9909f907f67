package com.veltetor.update;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

/**
 * A request whose XML answer is read with SAX: the subclass is the handler and fills in result.
 * Method 1 sends the parameters in the query (GET), 2 as a form (POST). Call it off the main thread.
 */
public abstract class XmlRequestTask<T> extends DefaultHandler {

    public static final int METHOD_POST = 2;

    private final String url;
    private final ArrayList<BasicNameValuePair> params;
    private final int method;
    protected T result;

    public XmlRequestTask(String url, ArrayList<BasicNameValuePair> params, int method) {
        this.url = url;
        this.params = params;
        this.method = method;
    }

    public T execute() throws Exception {
        StringBuilder form = new StringBuilder();
        for (BasicNameValuePair param : params) {
            form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getName(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        boolean post = method == METHOD_POST;
        String address = post || form.length() == 0 ? url : url + "?" + form;
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            if (post) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(form.toString().getBytes("UTF-8"));
                out.close();
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
            }
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.newSAXParser().parse(connection.getInputStream(), this);
        } finally {
            connection.disconnect();
        }
        return result;
    }
}
