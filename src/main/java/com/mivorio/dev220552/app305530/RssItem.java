package com.mivorio.dev220552.app305530;

import android.content.ContentResolver;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public final class RssItem {
    private String baseUrl;
    boolean cacheEnabled;

    ContentResolver contentResolver;
    String content;
    String description;
    String encodedContent;
    String fetchedDate;
    String guid;
    boolean hasDate;
    String link;
    String mediaLink;
    long rowId;
    String title;
    String updatedDate;
    boolean valid;
    String channelImage;
    String pubDate;
    String thumbUrl;
    private String feedBaseUrl;

    boolean keepExisting = false;

    RssItem(ContentResolver resolver, long rowId, boolean cacheEnabled, boolean keepExisting) {
        fetchedDate = "";
        this.cacheEnabled = cacheEnabled;
        contentResolver = resolver;
        this.rowId = rowId;
        this.keepExisting = keepExisting;
        fetchedDate = DateParser.now();
        String str = "Setting mFetchedDate: " + fetchedDate;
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
                if (baseUrl.equals("") || (elementValue.indexOf("http://") != -1))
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
                if (baseUrl.equals("") || (elementValue.indexOf("http://") != -1))
                    mediaLink = elementValue;
                else
                    mediaLink = baseUrl + "/" + elementValue;
            }
            mediaLink = mediaLink.replaceAll("\u0000", "");
            String str = "RSSFeed.Entries.MEDIA_LINK: " + mediaLink;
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
            pubDate = DateParser.parse(elementValue);
        }else if (elementKey == "updated")
        {
            hasDate = true;
            updatedDate = DateParser.parse(elementValue);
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
