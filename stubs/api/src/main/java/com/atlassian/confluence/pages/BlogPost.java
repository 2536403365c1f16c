// Stand-in for the host application's API (the host is not available here): a dated blog post of a space; its posting date is its creation date. Only the members this project calls.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.util.HtmlUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BlogPost extends AbstractPage {

    // "yyyy/MM/dd" of the posting date.
    public String getDatePath() {
        Date date = getCreationDate() != null ? getCreationDate() : new Date();
        return new SimpleDateFormat("yyyy/MM/dd").format(date);
    }

    @Override
    public String getType() {
        return "blogpost";
    }

    @Override
    public String getUrlPath() {
        return "/display/" + HtmlUtil.urlEncode(getSpaceKey()) + "/" + getDatePath() + "/" + HtmlUtil.urlEncode(getTitle());
    }
}
