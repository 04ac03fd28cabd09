package com.taldarex.seene.api.service.seene;

import com.taldarex.seene.api.PageMeta;
import com.taldarex.seene.api.PageMetaProvider;
import com.taldarex.seene.api.ResourceProvider;
import com.taldarex.seene.api.client.ApiClient;
import com.taldarex.seene.api.client.ApiRequest;
import com.taldarex.seene.api.client.DateFormatter;
import com.taldarex.seene.api.client.PageIterator;
import com.taldarex.seene.api.client.PagedRequest;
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
 * Service for homescreen widgets and the content each widget loads from its own datasource.
 */
public class HomescreenService extends SeeneService {

    public HomescreenService(ApiClient client) {
        super(client);
    }

    /**
     * A collection of all the available widgets for the homescreen.
     *
     * @return a list of widgets on the homescreen
     */
    public List<Widget> getWidgets() throws IOException {
        // Loads all widget pages into memory at once.
        return getAll(pageWidgets());
    }

    /**
     * Creates a page iterator over all the available widgets for the homescreen.
     *
     * @return a page iterator to iterate through all widgets
     */
    public PageIterator<Widget> pageWidgets() {
        return pageWidgets(20);
    }

    /**
     * Creates a page iterator over all the available widgets for the homescreen.
     *
     * @param size page size
     * @return a page iterator to iterate through all widgets
     */
    public PageIterator<Widget> pageWidgets(int size) {
        return pageWidgets(1, size);
    }

    /**
     * Creates a page iterator over all the available widgets for the homescreen.
     *
     * @param start starting page
     * @param size page size
     * @return a page iterator to iterate through all widgets
     */
    public PageIterator<Widget> pageWidgets(int start, int size) {
        PagedRequest<Widget> request = createPagedRequest(start, size);
        request.setUri("/homescreen");
        // The response is parsed as WidgetsContainer so items and page meta come back together.
        request.setType(WidgetsContainer.class);
        return createPageIterator(request);
    }

    /**
     * Retrieves a set of widget&apos;s content from the widget datasource url. Returns an
     * empty list if the datasource url is {@code null} or empty.
     *
     * @param widget widget
     * @return a list of retrieved widget contents
     * @throws IllegalArgumentException if the widget is {@code null}
     */
    public List<WidgetContent> getWidgetContents(Widget widget) throws IOException {
        checkWidget(widget);
        List<WidgetContent> widgetContents;
        // A widget with no datasource gives an empty immutable list with no request sent.
        if (widget.getDatasourceUrl() == null || widget.getDatasourceUrl().isEmpty()) {
            widgetContents = Collections.emptyList();
        } else {
            ApiRequest request = createRequest();
            // Spaces are removed from the datasource url and a leading slash is added to form the
            // request path.
            String uri = "/" + widget.getDatasourceUrl().replace(" ", "");
            Map<String, String> params = new HashMap<String, String>();
            // The identifier is only sent when present; an empty id is left out.
            if (widget.getId() != null && !widget.getId().isEmpty()) {
                params.put("widget_identifier", widget.getId());
            }
            // Sends the last fetch time so the server can tell what has changed since then.
            if (widget.getDataRequestedAt() != null) {
                DateFormatter dateFormatter = DateFormatter.getInstance();
                params.put("data_last_requested_at", dateFormatter.format(widget
                        .getDataRequestedAt()));
            }
            request.setParams(params);
            request.setUri(uri);
            request.setType(WidgetContents.class);
            try {
                // The unchecked cast trusts that WidgetContents is a List of WidgetContent.
                widgetContents = ((List<WidgetContent>) getClient().get(request).getBody());
                // Ids and priorities are assigned only on a successful fetch, and that also
                // updates the widget's request time.
                processWidgetContentList(widget, widgetContents);
            } catch (ClassCastException e) {
                // A body of an unexpected type gives an empty list, and the request time is left
                // unchanged.
                widgetContents = Collections.emptyList();
            }
        }
        return widgetContents;
    }

    private void processWidgetContentList(Widget widget,
            List<WidgetContent> widgetContents) {
        // Assign an id to each item based on each widget id + item id.
        // This adds the ability to host multiple of the same type of widget
        // and still maintain unique ids for each content item.
        // Also set an increasing priority for each item that will be used to sort.
        int counter = 0;

        for (WidgetContent widgetContent : widgetContents) {
            // Only the first non-null of scene, album, user and hashtag is used to form the id.
            String contentId = null;
            if (widgetContent.getScene() != null) {
                contentId = generateWidgetContentId(widget, widgetContent.getScene().getId());
            } else if (widgetContent.getAlbum() != null) {
                contentId = generateWidgetContentId(widget,
                        Long.toString(widgetContent.getAlbum().getId()));
            } else if (widgetContent.getUser() != null) {
                contentId = generateWidgetContentId(widget,
                        Long.toString(widgetContent.getUser().getId()));
            } else if (widgetContent.getHashtag() != null) {
                contentId = generateWidgetContentId(widget,
                        widgetContent.getHashtag().getName());
            }
            // Items with none of these keep whatever id they already had.
            if (contentId != null) {
                widgetContent.setId(contentId);
            }
            widgetContent.setVisible(true); // implicitly mark them as visible
            widgetContent.setPriority(counter);

            counter++;
        }

        // Stamped after processing, so the next fetch sends this time as data_last_requested_at.
        widget.setDataRequestedAt(new Date());
    }

    private String generateWidgetContentId(Widget widget, String itemId) {
        // For example widget "w1" and item "42" give "w1::42"; a null widget id shows as "null".
        return String.format("%s::%s", widget.getId(), itemId);
    }

    /**
     * Response shape for homescreen pages; the field names widgets and meta must match the JSON
     * keys.
     */
    public static class WidgetsContainer implements PageMetaProvider,
            ResourceProvider<Widget> {
        private PageMeta meta;
        private List<Widget> widgets;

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
