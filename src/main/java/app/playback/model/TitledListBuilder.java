package app.playback.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Mutable title and item list, defaulting to empty values.
 */
public final class TitledListBuilder {
    public String title = "";
    public List items = new ArrayList();
}
