/*
 * Holds one treatise's data in final fields set only by the constructor, so a record never changes
 * once made and can be shared between views freely.
 */
package org.alvotor.apps.reatise;

/**
 * One treatise of the list as the server describes it; absent texts hold "null".
 */
public class Treatise {

    public final long id;
    /**
     * A missing value is the text "null", not a null reference, so it has to be compared by
     * content.
     */
    public final String title, author, description, gender, age, sets, type, publisher;
    /** The file's extension with a leading dot. */
    public final String fileType;
    /**
     * As an int it holds at most 2147483647.
     */
    public final int fileSize;
    public final String imagePath, downloadPath;
    /**
     * Plain counts as the server sends them; any shortening such as 1.2K is done when they are
     * shown.
     */
    public final int downloadCount, score;

    public Treatise(long id, String title, String author, String description,
                    String gender, String age, String sets, String type, String publisher,
                    String fileType, int fileSize, String imagePath, String downloadPath,
                    int downloadCount, int score) {
        this.id = id;
        this.title = title;
        this.author = author;
        this.description = description;
        this.gender = gender;
        this.age = age;
        this.sets = sets;
        this.type = type;
        this.publisher = publisher;
        this.fileType = fileType;
        this.fileSize = fileSize;
        this.imagePath = imagePath;
        this.downloadPath = downloadPath;
        this.downloadCount = downloadCount;
        this.score = score;
    }
}
