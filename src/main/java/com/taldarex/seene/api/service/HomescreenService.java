/*
 * Lists homescreen widgets through the shared paging support and fetches each widget's contents
 * from that widget's own data source path. pageWidgets builds a paged request on the homescreen
 * segment that deserializes into WidgetsContainer, whose widget list and page meta drive the
 * iterator; getWidgets collects every page. getWidgetContents issues a plain GET built from the
 * widget's datasource URL, then processWidgetContentList stamps each item and records the fetch
 * time on the widget. Because that time is sent back as a parameter on the next call with the same
 * widget object, results depend on the order of calls.
 */
package com.taldarex.seene.api.service;

import static com.taldarex.seene.api.client.SeeneConstants.PARAM_DATA_LAST_REQUESTED_AT;
import static com.taldarex.seene.api.client.SeeneConstants.PARAM_WIDGET_ID;

import com.taldarex.seene.api.PageMeta;
import com.taldarex.seene.api.PageMetaProvider;
import com.taldarex.seene.api.ResourceProvider;
import com.taldarex.seene.api.client.DateFormatter;
import com.taldarex.seene.api.client.PageIterator;
import com.taldarex.seene.api.client.PagedRequest;
import com.taldarex.seene.api.client.SeeneClient;
import com.taldarex.seene.api.client.SeeneConstants;
import com.taldarex.seene.api.client.SeeneRequest;
import com.taldarex.seene.api.widget.Widget;
import com.taldarex.seene.api.widget.WidgetContent;
import com.taldarex.seene.api.widget.WidgetContents;

import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Service for homescreen items.
 */
public class HomescreenService extends SeeneService {

    /**
     * Creates a new service.
     */
    public HomescreenService() {
        super();
    }

    /**
     * Creates a new service.
     * 
     * @param client The client used to execute REST calls.
     */
    public HomescreenService(SeeneClient client) {
        super(client);
    }

    /**
     * Returns a list of homescreen widgets.
     */
    public List<Widget> getWidgets() throws IOException {
        return getAll(pageWidgets());
    }

    /**
     * @see #getWidgets()
     */
    public PageIterator<Widget> pageWidgets() {
        // Uses a default page size of 20.
        return pageWidgets(20);
    }

    /**
     * @see #getWidgets()
     */
    public PageIterator<Widget> pageWidgets(int size) {
        // Starts from page 1.
        return pageWidgets(1, size);
    }

    /**
     * @see #getWidgets()
     */
    public PageIterator<Widget> pageWidgets(int start, int size) {
        PagedRequest<Widget> request = createPagedRequest(start, size);
        request.setUri(SeeneConstants.SEGMENT_HOMESCREEN);
        // The type is the container rather than Widget, because the response wraps the list
        // together with its paging meta.
        request.setType(WidgetsContainer.class);
        return createPageIterator(request);
    }

    /**
     * Get the contents in a {@link Widget}.
     *
     * @param widget Widget for whom the contents have to be fetched.
     * @throws IllegalArgumentException If the widget is Null.
     *
     * @return the widget contents, or an empty list if the widget has no data source or the
     *         response could not be read as a content list.
     */
    public List<WidgetContent> getWidgetContents(Widget widget) throws IOException {
        checkWidget(widget);
        List<WidgetContent> contents;
        // A null or empty datasource URL yields an empty list without making any request.
        if (widget.getDatasourceUrl() != null && !widget.getDatasourceUrl().isEmpty()) {
            SeeneRequest request = createRequest();
            // Spaces are stripped and a leading slash is added; for example "widgets/top scenes"
            // becomes "/widgets/topscenes".
            String url = "/" + widget.getDatasourceUrl().replace(" ", "");
            Map<String, String> params = new HashMap<String, String>();
            if (widget.getId() != null && !widget.getId().isEmpty()) {
                params.put(PARAM_WIDGET_ID, widget.getId());
            }
            // On the first fetch this is null, so the parameter is omitted; a successful fetch
            // sets it, so later calls with the same widget send it.
            if (widget.getDataRequestedAt() != null) {
                DateFormatter dateFormatter = new DateFormatter();
                params.put(PARAM_DATA_LAST_REQUESTED_AT,
                        dateFormatter.format(widget.getDataRequestedAt()));
            }
            request.setParams(params);
            request.setUri(url);
            request.setType(WidgetContents.class);
            try {
                // Only the erased List type is checked by the cast, so a body that is not a List
                // throws ClassCastException and falls through to an empty result.
                contents = (List<WidgetContent>) client.get(request).getBody();
                processWidgetContentList(widget, contents);
            } catch (ClassCastException exception) {
                // Processing is skipped on this path, so the widget's requested-at time stays
                // unchanged.
                contents = Collections.<WidgetContent>emptyList();
            }
        } else {
            contents = Collections.emptyList();
        }
        return contents;
    }

    private void processWidgetContentList(Widget widget, List<WidgetContent> contents) {
        // Priority follows response order: 0 for the first item, 1 for the next, and so on.
        int priority = 0;
        for (WidgetContent content : contents) {
            String id = null;
            // The first non-null of scene, album, user and hashtag decides the id; for example
            // widget "w1" with album 7 gives "w1::7". If none is set, the item's existing id is
            // kept.
            if (content.getScene() != null) {
                id = generateWidgetContentId(widget, content.getScene().getId());
            } else if (content.getAlbum() != null) {
                id = generateWidgetContentId(widget, Long.toString(content.getAlbum().getId()));
            } else if (content.getUser() != null) {
                id = generateWidgetContentId(widget, Long.toString(content.getUser().getId()));
            } else if (content.getHashtag() != null) {
                id = generateWidgetContentId(widget, content.getHashtag().getName());
            }
            if (id != null) {
                content.setId(id);
            }
            content.setVisible(true);
            content.setPriority(priority);
            priority = priority + 1;
        }
        // Uses the local clock, taken after every item has been stamped.
        widget.setDataRequestedAt(new Date());
    }

    private String generateWidgetContentId(Widget widget, String id) {
        // String.format writes a null widget id as "null", so the prefix becomes "null::".
        return String.format("%s::%s", widget.getId(), id);
    }

    /**
     * Wrapper class for the JSON data.
     */
    public static class WidgetsContainer
            implements PageMetaProvider, ResourceProvider<Widget> {

        /**
         * No setters are provided, so these fields are filled only by the response deserializer.
         */
        private List<Widget> widgets;
        private PageMeta meta;

        @Override
        public List<Widget> getResources() {
            return widgets;
        }

        @Override
        public PageMeta getPageMeta() {
            return meta;
        }
    }
}
