/*
 * Immutable holder of three flags (success, startPlayback and shouldLoadBookData), with value
 * equality over all three and positional accessors for destructuring.
 */
package app.chapters;

public final class AdTokenResult {
    public final boolean success;
    public final boolean startPlayback;
    public final boolean shouldLoadBookData;

    public AdTokenResult(boolean success, boolean startPlayback, boolean shouldLoadBookData) {
        this.success = success;
        this.startPlayback = startPlayback;
        this.shouldLoadBookData = shouldLoadBookData;
    }

    // Destructuring, as in `val (success, startPlayback, shouldLoadBookData) = result`.
    public final boolean component1() {
        return this.success;
    }

    public final boolean component2() {
        return this.startPlayback;
    }

    public final boolean component3() {
        return this.shouldLoadBookData;
    }

    /**
     * Equal only to another AdTokenResult whose three flags all match; identity short-circuits to
     * true, and null or any other type gives false.
     */
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof AdTokenResult) {
                AdTokenResult adTokenResult = (AdTokenResult) obj;
                if (this.success == adTokenResult.success && this.startPlayback == adTokenResult.startPlayback && this.shouldLoadBookData == adTokenResult.shouldLoadBookData) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Folds each flag the way Boolean.hashCode does (1231 for true, 1237 for false) with
        // multiplier 31; all three true gives (1231*31+1231)*31+1231 = 1222383.
        return ((((this.success ? 1231 : 1237) * 31) + (this.startPlayback ? 1231 : 1237)) * 31) + (this.shouldLoadBookData ? 1231 : 1237);
    }

    public final String toString() {
        return "AdTokenResult(success=" + this.success + ", startPlayback=" + this.startPlayback + ", shouldLoadBookData=" + this.shouldLoadBookData + ")";
    }
}
