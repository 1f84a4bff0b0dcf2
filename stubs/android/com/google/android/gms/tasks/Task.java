// Stand-in for Google Play services' Task (not served), as returned by the Firebase stand-ins'
// writes. Those writes are finished when the call returns, and the app reads nothing from the
// returned Task (TaskSincVenda only calls toString() on one), so it carries no state.
package com.google.android.gms.tasks;

public final class Task<TResult> {
}
