// Stand-in for an SDK-internal type (Firebase Performance's session) merged into app/dispatch/ActionRunnable.
package com.google.firebase.perf.session;

public class PerfSession {
}
