package app.misc;

import app.injection.Labels;

public final class LabelTable {
    public final String[] labels;
    public int count;

    public LabelTable() {
        // Holds the Labels.VALUES array itself, not a copy; count starts at zero.
        labels = Labels.VALUES;
    }
}
