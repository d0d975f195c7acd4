package com.mivorio.dev220552.app305530;

import android.content.ContentResolver;
import android.content.ContentValues;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public final class RssItem {
    private String baseUrl;
    boolean saveMedia;

    ContentResolver contentResolver;
    String content;
    String description;
    String encodedContent;
    String fetchedDate;
    String guid;
    boolean hasDate;
    String link;
    String mediaLink;
    long channelId;
    String title;
    String updatedDate;
    boolean valid;
    String channelImage;
    String pubDate;
    String thumbUrl;
    private String feedBaseUrl;

    boolean keepExisting = false;

    RssItem(ContentResolver resolver, long channelId, boolean saveMedia, boolean keepExisting) {
        fetchedDate = "";
        this.saveMedia = saveMedia;
        contentResolver = resolver;
        this.channelId = channelId;
        this.keepExisting = keepExisting;
        fetchedDate = DateHelper.getCurrentDate();
        reset();
        feedBaseUrl = "";
        channelImage = "";

    }

    public final void reset(){
        title = "";
        guid = "";
        link = "";
        mediaLink = "";
        thumbUrl = "";
        description = "";
        content = "";
        pubDate = fetchedDate;
        updatedDate = "";
        encodedContent = "";
        baseUrl = "";
        valid = true;
        hasDate = false;
    }

    public final void setElement(String elementKey, String elementValue){
        if (elementKey == "title")
            title = elementValue;
        else if (elementKey == "guid")
            guid = elementValue;
        else if (elementKey == "link"){
            if (elementValue.startsWith("/"))
                elementValue = elementValue.substring(1);
            if (elementValue != null) {
                if (baseUrl.equals("") || (elementValue.indexOf("://") != -1))
                    link = elementValue;
                else
                    link = baseUrl + "/" + elementValue;
            }
            link = link.replaceAll("\u0000", "");
            link = link.trim();
        }else if (elementKey == "media_link") {
            if (elementValue.startsWith("/"))
                elementValue = elementValue.substring(1);
            if (elementValue != null) {
                if (baseUrl.equals("") || (elementValue.indexOf("://") != -1))
                    mediaLink = elementValue;
                else
                    mediaLink = baseUrl + "/" + elementValue;
            }
            mediaLink = mediaLink.replaceAll("\u0000", "");
        }else if (elementKey == "description")
        {
            if (!description.equals(""))
                description = description + " ";
            description = description + elementValue;
        }else if (elementKey == "content")
        {
            if (!content.equals(""))
                content = content + " ";
            content = content + elementValue;
        }else if (elementKey == "pubdate")
        {
            hasDate = true;
            pubDate = DateHelper.parse(elementValue);
        }else if (elementKey == "updated")
        {
            hasDate = true;
            updatedDate = DateHelper.parse(elementValue);
        }else if (elementKey == "thumb")
            thumbUrl = elementValue;
        else if (elementKey == "encoded")
            encodedContent = elementValue;
        else if (elementKey == "xmlbase")
        {
            if (elementValue.startsWith("/"))
                elementValue = elementValue.substring(1);
            if (elementValue.endsWith("/"))
                elementValue = elementValue.substring(0, -1 + elementValue.length());
            if (baseUrl.equals("")){
                if (!feedBaseUrl.equals(""))
                    baseUrl = feedBaseUrl + "/" + elementValue;
                else
                    baseUrl = elementValue;
            }else
            {
                baseUrl = baseUrl + "/" + elementValue;
            }
        }else if (elementKey == "feed_xmlbase")
        {
            int i = elementValue.lastIndexOf("/");
            if ((i != -1) && (elementValue.indexOf(".", i) != -1))
                elementValue = elementValue.substring(0, i);
            if (elementValue.endsWith("/"))
                elementValue = elementValue.substring(0, -1 + elementValue.length());
            feedBaseUrl = elementValue;
        }else if (elementKey == "channel_image")
        {
            channelImage = elementValue;
        }
    }

    /**
     * Stores the item in FeedItems under its channel (channelId): the row that holds its guid (its link
     * when it has none) is updated, or a row is added. last_update becomes this fetch's date, which
     * keeps the row when RssService removes the items no longer in the feed. With keepExisting a
     * stored row keeps its other fields; the media link is stored with saveMedia.
     */
    final void save() {
        String[] keys = {String.valueOf(channelId), guid.equals("") ? link : guid};
        ContentValues touched = new ContentValues();
        touched.put("last_update", fetchedDate);
        ContentValues values = new ContentValues(touched);
        values.put("channel_id", channelId);
        values.put("guid", keys[1]);
        values.put("title", title);
        values.put("link", link);
        values.put("thumb", thumbUrl);
        values.put("description", description);
        values.put("content", content);
        values.put("encoded", encodedContent);
        // An entry dated only by its update is listed under that date
        values.put("pubdate", pubDate.equals(fetchedDate) && !updatedDate.equals("") ? updatedDate : pubDate);
        values.put("updated", updatedDate);
        values.put("channel_image", channelImage);
        if (saveMedia) {
            values.put("media_link", mediaLink);
        }
        if (contentResolver.update(FeedItems.CONTENT_URI, keepExisting ? touched : values, "channel_id = ? AND guid = ?", keys) == 0) {
            contentResolver.insert(FeedItems.CONTENT_URI, values);
        }
    }

    final boolean extractThumbnail(String html)
    {
        boolean bRet = false;
        if(thumbUrl == null || thumbUrl.equals("")){
            Document hdoc = Jsoup.parse(html);
            if(hdoc == null)
                hdoc = Jsoup.parseBodyFragment(html);
            if(hdoc != null){
                Element imgElement = hdoc.select("img").first();
                if (imgElement != null) {
                    thumbUrl = imgElement.attr("src");
                }
            }
            if(thumbUrl != null && !thumbUrl.equals(""))
                bRet = true;
        }
        return bRet;
    }
}
