/*
 * Static lookup table from old macro parameter names to new widget parameter names, read by
 * EvnetraDeprecatedWidgetMacro. Each key can fan out to several targets, and the old value is
 * copied unchanged to every one of them. Old names without an entry are not converted.
 */
package de.calbezo.confluence.plugins.evnetra_htmlclient;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps older configuration parameter names to new parameter names.
 */
public class EvnetraDeprecatedWidgetParameterMapping {

  /**
   * Contains the old -> new parameter mapping.
   */
  public static final Map<String, String[]> MAP = new HashMap<>();
  static {
    MAP.put("showCreatePost", new String[] { "edShowCreate" });
    MAP.put("canReply", new String[] { "msgShowReply" });
    MAP.put("createPostRows", new String[] { "edInitLines" });
    // Two targets, so one old setting drives both the tag option and the tag field.
    MAP.put("showTagInput", new String[] { "edShowTag", "edShowTagField" });
    MAP.put("defaultTags", new String[] { "edAddDefaultTags" });
    MAP.put("showSearch", new String[] { "fiShowFilter" });
    MAP.put("showBlogSelection", new String[] { "fiShowTopic", "edShowTopicChooser" });
    MAP.put("showTags", new String[] { "fiShowTagCloud" });
    MAP.put("showUsers", new String[] { "fiShowAuthor" });
    MAP.put("blogAliases", new String[] { "fiPreselectedTopics", "edPreselectedTopic" });
    MAP.put("blogIds", new String[] { "fiPreselectedTopicIds" });
    MAP.put("userIds", new String[] { "fiPreselectedAuthorIds" });
    MAP.put("postSearchString", new String[] { "fiPreselectedSearch" });
    // fiShowFilter is also the target of showSearch, so these two old parameters write the same
    // new key.
    MAP.put("showPostList", new String[] { "msgShowMessages", "fiShowFilter" });
    MAP.put("showUserImages", new String[] { "msgShowAuthorImg" });
    MAP.put("maxCount", new String[] { "msgMaxCount" });
  }
}
