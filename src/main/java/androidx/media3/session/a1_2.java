/*
 * Keeps one object and one long and passes them to whichever callback interface is invoked, with
 * each method casting the object to its own type. The two constructors fill the same two fields in
 * opposite argument order. The database function treats the object as a backend context and writes
 * its next request time into transport_contexts, updating first and inserting only when no row
 * matched. A caller must pair the constructor argument with the matching method, or the cast there
 * throws ClassCastException.
 */
package androidx.media3.session;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.RemoteException;

import com.my.target.n7_2;

import priority.PriorityCodes;
import store.DatabaseFunction;
import transport.BackendContext;
import yads.af_2;
import yads.kb0;
import yads.mf1;
import yads.ye_2;

public final class a1_2 implements g1_2, mf1, DatabaseFunction, com.my.target.l1_2 {
    /**
     * Its type depends on the method called: n7_2, BackendContext, k1_2 or ye_2.
     */
    public final Object c;
    public final long b;

    public a1_2(Object obj, long value) {
        this.c = obj;
        this.b = value;
    }

    public a1_2(long nextRequestMs, BackendContext transportContext) {
        this.b = nextRequestMs;
        this.c = transportContext;
    }

    @Override
    public void a(Object obj) {
        ((n7_2) this.c).a(this.b, (com.my.target.y5_2) obj);
    }

    // Stores the next request time for the backend and priority, inserting a row when none was updated.
    @Override
    public Object apply(Object obj) {
        String[] whereArgs = new String[2];
        ContentValues contentValues = new ContentValues();
        SQLiteDatabase database = (SQLiteDatabase) obj;
        BackendContext transportContext = (BackendContext) this.c;
        contentValues.put("next_request_ms", Long.valueOf(this.b));
        whereArgs[0] = transportContext.backendName();
        // The priority code goes into the query as a string, but the insert stores it as an
        // Integer.
        whereArgs[1] = String.valueOf(PriorityCodes.toCode(transportContext.priority()));
        // update returns the number of rows it changed, so 0 means no row exists for this backend
        // and priority. The same ContentValues, which already holds next_request_ms, then gets the
        // key columns added, so the new row carries all three values.
        if (database.update("transport_contexts", contentValues, "backend_name = ? and priority = ?", whereArgs) < 1) {
            contentValues.put("backend_name", transportContext.backendName());
            contentValues.put("priority", Integer.valueOf(PriorityCodes.toCode(transportContext.priority())));
            database.insert("transport_contexts", (String) null, contentValues);
        }
        return null;
    }

    @Override
    public void d(y_2 controllerCallbackBinder, int i) throws RemoteException {
        k1_2 sessionControllerRecord = (k1_2) this.c;
        long time = this.b;
        // Sends the record's c field together with the call's int and the stored time.
        controllerCallbackBinder.U0(sessionControllerRecord.c, i, time);
    }

    @Override
    public void invoke(Object obj) {
        kb0.a((ye_2) this.c, this.b, (af_2) obj);
    }
}
