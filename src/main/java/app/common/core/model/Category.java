package app.common.core.model;

import java.io.Serializable;

/**
 * One row of the Categories table, with its name already decrypted.
 */
public class Category implements Serializable {
    public int id;
    public String name;
    public int numStories;

    public Category(int id, String name, int numStories) {
        this.id = id;
        this.name = name;
        this.numStories = numStories;
    }
}
