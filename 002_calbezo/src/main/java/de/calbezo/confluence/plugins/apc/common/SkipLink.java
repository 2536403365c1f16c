package de.calbezo.confluence.plugins.apc.common;

/**
 * simple POJO describing a skip link
 */
public class SkipLink
{
    /**
     * Both values are set only in the constructor, and there are no setters, so a skip link never
     * changes after creation.
     */
    private String anchor;
    private String messageKey;

    /**
     *
     * @param anchor an internal anchor
     * @param messageKey the message key to be translated
     */
    public SkipLink(String anchor, String messageKey)
    {
        this.anchor = anchor;
        this.messageKey = messageKey;
    }

    /**
     *
     * @return an internal anchor
     */
    public String getAnchor()
    {
        return anchor;
    }

    /**
     *
     * @return the message key to be translated
     */
    public String getMessageKey()
    {
        return messageKey;
    }
}
