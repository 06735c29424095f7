/*
 * Returns the SHA-1 digest of a package's signing certificate. It returns null when the package
 * has no signatures or more than one. An unknown package throws NameNotFoundException.
 */
package app.util2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.google.android.gms.common.wrappers.Wrappers;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AppSignatures {
    public static byte[] sha1Signature(Context context, String str) throws PackageManager.NameNotFoundException {
        // 64 = PackageManager.GET_SIGNATURES
        PackageInfo info = Wrappers.packageManager(context).getPackageInfo(str, 64);
        Signature[] signatures = info.signatures;
        if (signatures != null) {
            // Packages with several signers are rejected rather than hashing only the first.
            if (signatures.length != 1) {
                return null;
            }
            int i = 0;
            // Up to two tries to get a SHA-1 MessageDigest; if both throw
            // NoSuchAlgorithmException, the method falls through and returns null.
            while (true) {
                if (i >= 2) {
                    break;
                }
                try {
                    MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
                    if (messageDigest != null) {
                        messageDigest.update(info.signatures[0].toByteArray());
                        return messageDigest.digest();
                    }
                } catch (NoSuchAlgorithmException unused) {
                }
                i++;
            }
        }
        return null;
    }
}
