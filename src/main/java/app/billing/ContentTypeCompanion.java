package app.billing;

public final class ContentTypeCompanion {
    // the argument only distinguishes this constructor from the private one
    public ContentTypeCompanion(int i) {
        this();
    }

    /**
     * Looks up i in getEntries(), so i follows the declaration order of ContentType.
     */
    public static final ContentType fromIndex(int i) {
        return (ContentType) ContentType.getEntries().get(i);
    }

    private ContentTypeCompanion() {
    }
}
