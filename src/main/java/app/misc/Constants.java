package app.misc;

public final class Constants {

    /**
     * The int argument is ignored; it only selects this public constructor.
     */
    public Constants(int i) {
        // Chains to the private constructor, which does nothing.
        this();
    }

    private Constants() {
    }
}
