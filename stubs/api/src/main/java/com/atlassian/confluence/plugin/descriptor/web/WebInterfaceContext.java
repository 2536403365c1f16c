// Stand-in for the host application's API (the host is not available here): what a web-item condition is asked about: the current user and the page, space, comment and personal information on screen, plus any other parameters.
package com.atlassian.confluence.plugin.descriptor.web;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.PersonalInformation;

import java.util.Map;

public interface WebInterfaceContext {

    ConfluenceUser getCurrentUser();

    AbstractPage getPage();

    Space getSpace();

    Comment getComment();

    PersonalInformation getPersonalInformation();

    Map<String, Object> getParameters();
}
