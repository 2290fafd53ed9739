package org.alvotor.apps.reatise;

/**
 * A category of the drawer, with the number of treatises it holds.
 */
public class Category {

    /**
     * Saved as the selected category and passed when loading that category's list.
     */
    public final int id;
    public final String title;
    public final int count;

    public Category(int id, String title, int count) {
        this.id = id;
        this.title = title;
        this.count = count;
    }
}
