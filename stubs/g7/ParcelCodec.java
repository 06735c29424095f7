// Stand-in for the Install Referrer library's obfuscated parcel helper (g7, not in the build): the static
// field that app/referrer/InstallReferrerServiceProxy and InstallReferrerServiceStub read before a parcel.
package g7;

public final class ParcelCodec {
    public static int initMarker;
}
