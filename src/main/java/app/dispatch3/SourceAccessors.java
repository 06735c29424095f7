/*
 * getSource and getBytes always return null and setSource ignores its arguments, so callers must
 * handle null results.
 */
package app.dispatch3;

import yads.im1;
import yads.mx0;
import yads.ss1;

public abstract class SourceAccessors {
    public static mx0 getSource(ss1 source) {
        return null;
    }

    public static void setSource(ss1 source, im1 dataSource) {
    }

    public static byte[] getBytes(ss1 source) {
        return null;
    }
}
