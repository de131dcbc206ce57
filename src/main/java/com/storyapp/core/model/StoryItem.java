package com.storyapp.core.model;

/**
 * One track of a book's feed.
 */
public class StoryItem {
    public String title;
    public String mp3Url;

    public StoryItem(String title, String mp3Url) {
        this.title = title;
        this.mp3Url = mp3Url;
    }
}
