/*
 * Static helpers with no shared state, covering several unrelated jobs. Several methods add the
 * encoded size of a tag or field number, from one of four sizing routines, to sizes the caller has
 * already worked out. Others build strings and either return them or hand them to a web view or a
 * message call. One factory picks a signal provider from feature flags, and a second configures
 * that provider. One method dispatches a named function call inside a script scope. The rest read
 * binders from parcels, build billing results or fill maps and bundles.
 */
package app.helpers;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import tracking.TrackingUtils;

import com.android.billingclient.api.BillingResult;
import com.google.android.gms.ads.internal.client.zzbd;
import com.google.android.gms.ads.internal.client.zzm;
import com.google.android.gms.ads.internal.util.client.zzo;
import com.google.android.gms.ads.internal.util.zze;
import com.google.android.gms.ads.nonagon.signalgeneration.zzaa;
import com.google.android.gms.internal.ads.ce1;
import com.google.android.gms.internal.ads.ci_2;
import com.google.android.gms.internal.ads.de1;
import com.google.android.gms.internal.ads.ge1;
import com.google.android.gms.internal.ads.jh0;
import com.google.android.gms.internal.ads.oo;
import com.google.android.gms.internal.ads.ue1;
import com.google.android.gms.internal.ads.vp;
import com.google.android.gms.internal.ads.ym2;
import com.google.android.gms.internal.ads.zw;
import com.google.android.gms.internal.measurement.e0_2;
import com.google.android.gms.internal.measurement.i7_2;
import com.google.android.gms.internal.play_billing.g3_2;
import com.google.protobuf.CodedOutputStream;

import ui.AppInitializer;

import app.util2.DefaultLogger;

import app.player.listener.StringFormatter;

import app.support.GeneralUtils;

import binding.AdsTimerBinding;

import config.Defaults;

import playback.PlaybackListener;

import remote.RemoteObject;
import remote.RemoteObjectStub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.xml.sax.Attributes;

import media.PlayerViewModel;

/**
 * The class has no fields, so calls share nothing and may come in any order.
 */
public abstract class CommonHelpers {

    /**
     * The tag's encoded size from CodedOutputStream.e is computed here, and the three sizes are
     * added unchanged.
     */
    public static int taggedSizeSum4(int tag, int sz1, int sz2, int sz3) {
        return CodedOutputStream.e(tag) + sz1 + sz2 + sz3;
    }

    /**
     * The early return on an empty array is required, because views[0] is read below. One listener
     * instance, built with the whole array, is shared by every view.
     */
    public static void attachFocusHighlight(EditText... views) {
        if (views.length == 0) {
            return;
        }
        com.google.android.material.datepicker.e_2 listener = new com.google.android.material.datepicker.e_2(0, views);
        for (View v : views) {
            v.setOnFocusChangeListener(listener);
        }
        View first = views[0];
        // The runnable is posted only to the first view and runs after 100 ms, once the current
        // layout pass has had a chance to finish.
        first.postDelayed(new com.google.android.material.bottomappbar.a_2(first, 1), 100L);
    }

    /**
     * The low three bits of a protobuf tag are its wire type. For tag 12, 12 & 7 = 4, so the
     * result is true. For tag 11 the wire type is 3, so the result is true only when isOpen is
     * set.
     */
    public static boolean isGroupTag(int tag, boolean isOpen) {
        int wireType = tag & 7;
        return wireType == 4 || (isOpen && wireType == 3);
    }

    // A real provider is only created when the flag for this format is on.
    public static ce1 createSignalProvider(int type, Context context) {
        // When ge1.a() is false, the type is ignored and a ue1 is returned.
        if (ge1.a()) {
            // The switch uses type minus 2. Type 4 hits case 2, type 22 hits case 20, and type 112
            // hits case 110. Any unlisted value falls to the default and yields false.
            int version = type - 2;
            boolean enabled;

            switch (version) {
                case 2:
                case 3:
                case 6:
                case 7:
                case 8:
                    // The boxed Boolean is unboxed here, so a null flag value throws
                    // NullPointerException.
                    enabled = (Boolean) vp.c.o();
                    break;
                case 4:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                    enabled = (Boolean) vp.d.o();
                    break;
                case 5:
                    enabled = (Boolean) vp.b.o();
                    break;
                case 110:
                    enabled = (Boolean) zzbd.zzc().a(oo.P9);
                    break;
                case 20:
                case 21:
                    enabled = (Boolean) vp.e.o();
                    break;
                default:
                    enabled = false;
                    break;
            }

            if (enabled) {
                // de1 receives the original type, not the shifted value.
                return new de1(context, type);
            }
            return new ue1();
        }
        return new ue1();
    }

    /**
     * Only a de1 is configured, through a(), f(state), j(...) and then possibly zze, in that
     * order. A ue1 is returned untouched.
     */
    public static ce1 createConfiguredSignalProvider(Context context, int type, int state, zzm ad) {
        ce1 provider = createSignalProvider(type, context);
        if (provider instanceof de1) {
            de1 custom = (de1) provider;
            custom.a();
            custom.f(state);
            String placement = ad.zzp_2;
            custom.j(zzaa.zzd(ad.zzm));
            boolean matches;
            // A null or empty placement skips the regex entirely, so zze is never called for it.
            if (TextUtils.isEmpty(placement)) {
                matches = false;
            } else {
                // Pattern.matches requires the whole placement to match, not just a prefix, and it
                // compiles the pattern on every call.
                matches = Pattern.matches((String) zzbd.zzc().a(oo.H9), placement);
            }
            if (matches) {
                custom.zze(placement);
            }
        }
        return provider;
    }

    /**
     * A name found in the scope must resolve to an h_2, or the call fails with "<name> is not a
     * function". A name not found in the scope is accepted only when it is hasOwnProperty; any
     * other name throws "Object has no function <name>".
     */
    public static com.google.android.gms.internal.measurement.n_2 callObjectFunction(
            com.google.android.gms.internal.measurement.j_2 scope,
            com.google.android.gms.internal.measurement.q_2 ref,
            AdsTimerBinding call,
            ArrayList callArgs) {
        String fnName = ref.b;
        if (scope.zzj(fnName)) {
            com.google.android.gms.internal.measurement.n_2 method = scope.zzk(fnName);
            if (method instanceof com.google.android.gms.internal.measurement.h_2) {
                return ((com.google.android.gms.internal.measurement.h_2) method).a(call, callArgs);
            }
            throw new IllegalArgumentException(GeneralUtils.concat(fnName, " is not a function"));
        }
        if ("hasOwnProperty".equals(fnName)) {
            // The argument list is checked against a count of 1 before element 0 is read.
            Defaults.checkArgCount("hasOwnProperty", 1, callArgs);
            com.google.android.gms.internal.measurement.n_2 key = (com.google.android.gms.internal.measurement.n_2) callArgs.get(0);
            // The key is evaluated through the caller's evaluator. Its zzc() result is looked up
            // in the scope, which selects constant I2 when the name is present and J2 when it is
            // not.
            com.google.android.gms.internal.measurement.u_2 thisIn = (com.google.android.gms.internal.measurement.u_2) call.evaluator;
            return scope.zzj(thisIn.b(call, key).zzc())
                    ? com.google.android.gms.internal.measurement.n_2.I2
                    : com.google.android.gms.internal.measurement.n_2.J2;
        }
        throw new IllegalArgumentException(StringFormatter.concat("Object has no function ", fnName));
    }

    /**
     * For base -45 and extra 10, "-45" has length 3, so the result is 13. The minus sign counts
     * toward the length.
     */
    public static int computeStringSize(int base, int extra) {
        return String.valueOf(base).length() + extra;
    }

    public static void evaluateJsCall(zw webCall, String template, String script) {
        // A null script counts as the four characters of "null", because String.valueOf converts
        // it.
        int len = StringFormatter.addLength(1, String.valueOf(script).length(), template);
        StringBuilder sb = new StringBuilder(len + 2);
        // The pieces are passed in the order template, "(", script, ");".
        webCall.zza(com.mbridge.msdk.activity.a_2.m(sb, template, "(", script, ");"));
    }

    public static void dispatchOpenIntentEvent(zw webView, JSONObject event) {
        // The event's JSON text becomes the second argument. The fallback empty function keeps the
        // script from failing when window.AFMA_ReceiveMessage is undefined.
        StringBuilder js = com.mbridge.msdk.activity.a_2.p("(window.AFMA_ReceiveMessage || function() {})('openIntentAsync',",
                event.toString(), ");");
        String full = js.toString();
        int ignored = zze.zza;
        String msg = "Dispatching AFMA event: ".concat(full);
        zzo.zzd(msg);
        // The same text that was logged is what gets sent to the web view.
        webView.zza(js.toString());
    }

    public static int varintSizeSum3(int fieldNumber, int size1, int size2) {
        // The field number's size comes from ym2.b.
        return ym2.b(fieldNumber) + size1 + size2;
    }

    /**
     * For 10, 5, 3 and 2, the result is 10 + 5 - 3 + 2 = 14.
     */
    public static int combineOffsets(int a, int b, int c, int d) {
        return a + b - c + d;
    }

    public static int computeClampedSize(int base, int ratio, int divisor, int prefix, int minimum) {
        // Integer division truncates before prefix is added. For 100, 3, 4, 8 and 50, 300 / 4 =
        // 75, plus 8 is 83, and max(83, 50) = 83. With base 10, 30 / 4 = 7, plus 8 is 15, so the
        // minimum 50 wins. A divisor of 0 throws ArithmeticException.
        return Math.max((base * ratio) / divisor + prefix, minimum);
    }

    public static int toIntExact(long value) {
        // The cast keeps the low 32 bits, and comparing against the original long detects any
        // loss. For 2^31 the cast gives -2^31, so the method throws. For -5 the value comes back
        // unchanged.
        int result = (int) value;
        if (value != result) {
            throw new ArithmeticException();
        }
        return result;
    }

    public static int getElementTypeOrdinal(Attributes attributes, int index) {
        // The attribute's local name is resolved through TrackingUtils.forName, and its enum
        // position is returned.
        return TrackingUtils.forName(attributes.getLocalName(index)).ordinal();
    }

    /**
     * Only the response code and the debug message are set on the builder.
     */
    public static BillingResult buildBillingResult(int code, String debugMessage) {
        BillingResult.Builder builder = BillingResult.newBuilder();
        builder.setResponseCode(code);
        builder.setDebugMessage(debugMessage);
        return builder.build();
    }

    public static Object getFunctionArgument(e0_2 fn, int arity, ArrayList args, int index) {
        // The count check uses fn.name() and the given arity. The index itself is not checked
        // against arity, so get still throws if it is out of range for the list.
        Defaults.checkArgCount(fn.name(), arity, args);
        return args.get(index);
    }

    /**
     * The returned string includes whatever sb already held, and sb keeps the appended text
     * afterwards. The char is appended as a character, not as its numeric code.
     */
    public static String appendLongAndChar(StringBuilder sb, long value, char ch) {
        sb.append(value);
        sb.append(ch);
        return sb.toString();
    }

    public static String appendStringIntString(StringBuilder sb, String first, int middle, String last) {
        sb.append(first);
        sb.append(middle);
        sb.append(last);
        return sb.toString();
    }

    /**
     * The list is appended through its toString, so [1, 2] becomes "[1, 2]".
     */
    public static String appendListAndChar(StringBuilder sb, List list, char ch) {
        sb.append(list);
        sb.append(ch);
        return sb.toString();
    }

    /**
     * If key1 equals key2, the second put overwrites the first and the map holds a single entry.
     */
    public static HashMap createTwoEntryMap(String key1, String val1, String key2, String val2) {
        HashMap map = new HashMap();
        map.put(key1, val1);
        map.put(key2, val2);
        return map;
    }

    public static Iterator iterateViews(ViewGroup group) {
        return new AppInitializer(group).iterator();
    }

    /**
     * The parcel is recycled right after the read, so the caller must not touch src again.
     */
    public static RemoteObject readInterfaceAndRecycle(Parcel src) {
        RemoteObject binder = RemoteObjectStub.asInterface(src.readStrongBinder());
        src.recycle();
        return binder;
    }

    /**
     * Unlike readInterfaceAndRecycle, src is not recycled here. out is passed to ci_2.f after the
     * binder is read.
     */
    public static RemoteObject readInterfaceAndValidate(Parcel src, Parcel out) {
        RemoteObject binder = RemoteObjectStub.asInterface(src.readStrongBinder());
        ci_2.f(out);
        return binder;
    }

    public static void sendWebMessage(String payload, String type, String host) {
        // The message is type followed by payload, and a null payload becomes "null".
        jh0.K(host, type.concat(String.valueOf(payload)));
    }

    /**
     * Everything already in sb is sent along with prefix and year, and sb keeps the added text.
     */
    public static void appendAndSendMessage(StringBuilder sb, String prefix, int year, String host) {
        sb.append(prefix);
        sb.append(year);
        jh0.K(host, sb.toString());
    }

    public static void registerListener(PlaybackListener listener, PlayerViewModel viewModel) {
        // The listener is wrapped before it is dispatched through the view model.
        viewModel.dispatch(new androidx.media3.common.a_2(listener));
    }

    public static void putCurrentTimeMillis(DefaultLogger logger, Bundle out, String key) {
        // getClass() throws NullPointerException when logger is null, so a null logger fails
        // before the bundle is written.
        logger.getClass();
        // The stored value is wall-clock milliseconds, so it can jump when the device clock
        // changes.
        out.putLong(key, System.currentTimeMillis());
    }

    public static int taggedSizeSum3(int fieldNumber, int size1, int size2) {
        // The field number's size here comes from i7_2.A rather than ym2.b.
        return i7_2.A(fieldNumber) + size1 + size2;
    }

    public static int varintSizeSum4(int fieldNumber, int size1, int size2, int size3) {
        return ym2.b(fieldNumber) + size1 + size2 + size3;
    }

    public static int rawSizeSum3(int tag, int a, int b) {
        // The tag's size comes from g3_2.x.
        return g3_2.x(tag) + a + b;
    }

    public static int taggedSizeSumOf4(int fieldNumber, int size1, int size2, int size3) {
        // This is the four-part form of taggedSizeSum3 and uses the same i7_2.A sizing.
        return i7_2.A(fieldNumber) + size1 + size2 + size3;
    }

    public static int rawSizeSum4(int tag, int a, int b, int c) {
        // This is the four-part form of rawSizeSum3 and uses the same g3_2.x sizing.
        return g3_2.x(tag) + a + b + c;
    }
}
