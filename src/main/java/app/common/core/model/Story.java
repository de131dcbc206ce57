package app.common.core.model;

import java.io.Serializable;

/**
 * One row of the Stories table. fileName names the book's feed file on the feed server.
 */
public class Story implements Serializable {
    public int storyId;
    public int categoryId;
    public String title;
    public String author;
    public String imageName;
    public String fileName;
    public String rate;
    public boolean isFavorite;

    public Story(int storyId, String title, String author, String imageName, String fileName, String rate, boolean isFavorite) {
        this.storyId = storyId;
        this.title = title;
        this.author = author;
        this.imageName = imageName;
        this.fileName = fileName;
        this.rate = rate;
        this.isFavorite = isFavorite;
    }
}
