// Stand-in for xUtils 2 (com.lidroid.xutils), written for this project.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Query string and body parameters of a request; a file parameter makes the body multipart. */
public class RequestParams {
    final List<String[]> queryParams = new ArrayList<String[]>();
    final List<Object[]> bodyParams = new ArrayList<Object[]>();
    boolean multipart;

    public void addQueryStringParameter(String name, String value) {
        queryParams.add(new String[] { name, value });
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new Object[] { name, value });
    }

    public void addBodyParameter(String name, File file) {
        bodyParams.add(new Object[] { name, file });
        multipart = true;
    }
}
