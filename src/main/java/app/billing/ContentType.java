/*
 * Three content filters. toString maps each ordinal to "any", "ebooks" or "audiobooks", and
 * getEntries exposes the cached entries in declaration order, so an index picks a constant.
 */
package app.billing;

import kotlin.NoWhenBranchMatchedException;

import org.jetbrains.annotations.NotNull;

public enum ContentType {
    ANY, EBOOKS, AUDIOBOOKS;

    private static final kotlin.enums.EnumEntries<ContentType> ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    @NotNull
    public static final ContentTypeCompanion Companion = new ContentTypeCompanion(0);

    @NotNull
    public static kotlin.enums.EnumEntries<ContentType> getEntries() {
        return ENTRIES;
    }

    @Override
    public String toString() {
        int index = ordinal();
        if (index == 0) {
            return "any";
        }
        if (index == 1) {
            return "ebooks";
        }
        if (index == 2) {
            return "audiobooks";
        }
        // Cannot be reached with three constants; a fourth constant without its own branch here
        // makes toString throw.
        throw new NoWhenBranchMatchedException();
    }
}
