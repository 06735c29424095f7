// Stand-in for Play services' TaskCompletionSource under the name the merged app/dispatch/ActionRunnable
// gives it (Firebase Messaging's intent completion).
package completion;

import com.google.android.gms.tasks.TaskCompletionSource;

public class CompletionSource extends TaskCompletionSource<Object> {
}
