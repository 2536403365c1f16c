// Stand-in for the host application's API (the host is not available here): keeps the pages and blog posts in memory: lookups by id, by space and title, the page tree, blog posts by date; a save publishes the create/update events when an EventPublisher is set. Only the members this project calls, plus save/trash for the host.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityManager;
import com.atlassian.confluence.core.ListBuilder;
import com.atlassian.confluence.event.events.content.blogpost.BlogPostCreateEvent;
import com.atlassian.confluence.event.events.content.blogpost.BlogPostUpdateEvent;
import com.atlassian.confluence.event.events.content.page.PageCreateEvent;
import com.atlassian.confluence.event.events.content.page.PageUpdateEvent;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.event.api.EventPublisher;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

public class PageManager {

    private static final Comparator<BlogPost> NEWEST_FIRST =
            Comparator.comparing(BlogPost::getCreationDate, Comparator.nullsLast(Comparator.reverseOrder()));

    private final Map<Long, AbstractPage> pages = new LinkedHashMap<>();
    private EventPublisher eventPublisher;

    public void setEventPublisher(EventPublisher eventPublisher) {
        this.eventPublisher = eventPublisher;
    }

    // Null for an unknown or removed id.
    public synchronized AbstractPage getAbstractPage(long id) {
        AbstractPage page = pages.get(id);
        return page != null && !page.isDeleted() ? page : null;
    }

    public Page getPage(long id) {
        AbstractPage page = getAbstractPage(id);
        return page instanceof Page ? (Page) page : null;
    }

    public BlogPost getBlogPost(long id) {
        AbstractPage page = getAbstractPage(id);
        return page instanceof BlogPost ? (BlogPost) page : null;
    }

    public Page getPage(String spaceKey, String title) {
        for (AbstractPage page : getAllAbstractPages()) {
            if (page instanceof Page && Objects.equals(spaceKey, page.getSpaceKey()) && Objects.equals(title, page.getTitle())) {
                return (Page) page;
            }
        }
        return null;
    }

    // The blog post of the space with this title posted on the day of the given calendar.
    public BlogPost getBlogPost(String spaceKey, String title, Calendar day) {
        for (BlogPost post : getBlogPosts(spaceKey, day, Calendar.DATE, 0, Integer.MAX_VALUE)) {
            if (Objects.equals(title, post.getTitle())) {
                return post;
            }
        }
        return null;
    }

    // All current pages and blog posts.
    public synchronized List<AbstractPage> getAllAbstractPages() {
        return pages.values().stream().filter(p -> !p.isDeleted()).collect(Collectors.toList());
    }

    // The pages of the space without a parent, in natural title order.
    public ListBuilder<Page> getTopLevelPagesBuilder(Space space) {
        String spaceKey = space != null ? space.getKey() : null;
        NaturalStringComparator titles = new NaturalStringComparator();
        List<Page> topLevel = getAllAbstractPages().stream()
                .filter(p -> p instanceof Page && ((Page) p).getParent() == null && Objects.equals(spaceKey, p.getSpaceKey()))
                .map(p -> (Page) p)
                .sorted((a, b) -> titles.compare(a.getTitle(), b.getTitle()))
                .collect(Collectors.toList());
        return new ListBuilder<>(topLevel);
    }

    // All blog posts of the space, newest first.
    public List<BlogPost> getBlogPosts(String spaceKey) {
        return getAllAbstractPages().stream()
                .filter(p -> p instanceof BlogPost && Objects.equals(spaceKey, p.getSpaceKey()))
                .map(p -> (BlogPost) p)
                .sorted(NEWEST_FIRST)
                .collect(Collectors.toList());
    }

    // period is a Calendar field (Calendar.DATE, MONTH, YEAR): the posts from day up to one period later.
    public long getBlogPostCount(String spaceKey, Calendar day, int period) {
        return postsInPeriod(spaceKey, day, period).size();
    }

    public List<BlogPost> getBlogPosts(String spaceKey, Calendar day, int period, int startIndex, int maxResults) {
        List<BlogPost> posts = postsInPeriod(spaceKey, day, period);
        int from = Math.max(0, Math.min(startIndex, posts.size()));
        int to = (int) Math.min((long) from + Math.max(0, maxResults), posts.size());
        return new ArrayList<>(posts.subList(from, to));
    }

    // The newest blog post of the same space posted before the given one, or null.
    public BlogPost findPreviousBlogPost(BlogPost blogPost) {
        if (blogPost == null || blogPost.getCreationDate() == null) {
            return null;
        }
        for (BlogPost post : getBlogPosts(blogPost.getSpaceKey())) {
            if (post != blogPost && post.getCreationDate() != null && post.getCreationDate().before(blogPost.getCreationDate())) {
                return post;
            }
        }
        return null;
    }

    private List<BlogPost> postsInPeriod(String spaceKey, Calendar day, int period) {
        Date start = day.getTime();
        Calendar endCalendar = (Calendar) day.clone();
        endCalendar.add(period, 1);
        Date end = endCalendar.getTime();
        return getBlogPosts(spaceKey).stream()
                .filter(p -> p.getCreationDate() != null && !p.getCreationDate().before(start) && p.getCreationDate().before(end))
                .collect(Collectors.toList());
    }

    // Stores new or changed content: gives new content an id and dates, keeps the parent's children
    // up to date, then publishes the page or blog post create/update event.
    public void saveContentEntity(AbstractPage page) {
        boolean isNew;
        synchronized (this) {
            isNew = page.getId() == 0 || !pages.containsKey(page.getId());
            if (page.getId() == 0) {
                page.setId(ContentEntityManager.nextId());
            } else {
                ContentEntityManager.registerId(page.getId());
            }
            Date now = new Date();
            if (isNew) {
                if (page.getCreationDate() == null) {
                    page.setCreationDate(now);
                }
                if (page.getLastModificationDate() == null) {
                    page.setLastModificationDate(page.getCreationDate());
                }
            } else {
                page.setLastModificationDate(now);
            }
            page.setDeleted(false);
            pages.put(page.getId(), page);
            if (page instanceof Page) {
                linkToParent((Page) page);
            }
        }
        publish(page, isNew);
    }

    // Moves the content to the trash: it is no longer found; a page's children move up to its parent.
    public synchronized void trashPage(AbstractPage page) {
        page.setDeleted(true);
        if (page instanceof Page) {
            Page removed = (Page) page;
            Page parent = removed.getParent();
            if (parent != null) {
                parent.getChildren().remove(removed);
            }
            for (Page child : new ArrayList<>(removed.getChildren())) {
                child.setParent(parent);
                removed.getChildren().remove(child);
                if (parent != null && !parent.getChildren().contains(child)) {
                    parent.getChildren().add(child);
                }
            }
        }
    }

    private void linkToParent(Page page) {
        for (AbstractPage other : pages.values()) {
            if (other instanceof Page && other != page.getParent()) {
                ((Page) other).getChildren().remove(page);
            }
        }
        Page parent = page.getParent();
        if (parent != null && !parent.getChildren().contains(page)) {
            parent.getChildren().add(page);
        }
    }

    private void publish(AbstractPage page, boolean isNew) {
        if (eventPublisher == null) {
            return;
        }
        if (page instanceof Page) {
            eventPublisher.publish(isNew ? new PageCreateEvent(this, (Page) page) : new PageUpdateEvent(this, (Page) page));
        } else if (page instanceof BlogPost) {
            eventPublisher.publish(isNew ? new BlogPostCreateEvent(this, (BlogPost) page) : new BlogPostUpdateEvent(this, (BlogPost) page));
        }
    }
}
