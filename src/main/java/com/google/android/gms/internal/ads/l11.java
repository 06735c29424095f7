/*
 * Relays callback calls under the instance lock to two optional receivers. Most calls go to the
 * object held in b, while C, N2 and g go to the object in c, and zzj notifies both. The receivers
 * are installed by R2 and F2 and can be replaced at any time. A call that arrives while the
 * matching field is null is dropped, not queued. Every method is synchronized, so a setter cannot
 * interleave with a forwarded call, and each call sees one consistent receiver.
 */
package com.google.android.gms.internal.ads;

import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.zze;

public final class l11 extends sy implements jj0 {
   /**
    * Assigned by F2; receives the calls from C, N2 and g, plus the final step of zzj.
    */
   public androidx.media3.session.i3_2 c;
   /**
    * Assigned by R2; receives every other forwarded callback.
    */
   public ty b;

   /**
    * Stores a w21 as the ty receiver; passing null switches forwarding to b off, because each
    * forwarder null-checks first.
    */
   public final synchronized void R2(w21 delegate) {
      this.b = delegate;
   }

   @Override
   public final synchronized void C(zze error) {
      // The field is read once into a local, so the null test and the call use the same reference.
      androidx.media3.session.i3_2 session = this.c;
      if (session != null) {
         session.g(error);
      }

   }

   @Override
   public final synchronized void Z() throws RemoteException {
      ty delegate = this.b;
      if (delegate != null) {
         delegate.Z();
      }

   }

   @Override
   public final synchronized void z0() throws RemoteException {
      ty delegate = this.b;
      if (delegate != null) {
         delegate.z0();
      }

   }

   @Override
   public final synchronized void g1(zzbyh info) {
      ty delegate = this.b;
      if (delegate != null) {
         delegate.g1(info);
      }

   }

   @Override
   public final synchronized void N2(int code, String message) {
      androidx.media3.session.i3_2 session = this.c;
      if (session != null) {
         session.f(code, message);
      }

   }

   @Override
   public final synchronized void g(int code) {
      androidx.media3.session.i3_2 session = this.c;
      if (session != null) {
         session.e(code);
      }

   }

   @Override
   public final synchronized void t() throws RemoteException {
      ty delegate = this.b;
      if (delegate != null) {
         delegate.t();
      }

   }

   @Override
   public final synchronized void F2(androidx.media3.session.i3_2 session) {
      this.c = session;
   }

   @Override
   public final synchronized void O(zze error) throws RemoteException {
      ty delegate = this.b;
      if (delegate != null) {
         delegate.O(error);
      }

   }

   @Override
   public final synchronized void zzv(String value) throws RemoteException {
      ty delegate = this.b;
      if (delegate != null) {
         delegate.zzv(value);
      }

   }

   @Override
   public final synchronized void N(a40 payload) throws RemoteException {
      ty delegate = this.b;
      if (delegate != null) {
         delegate.N(payload);
      }

   }

   @Override
   public final synchronized void P0(String first, String second) throws RemoteException {
      ty delegate = this.b;
      if (delegate != null) {
         delegate.P0(first, second);
      }

   }

   @Override
   public final synchronized void zze() throws RemoteException {
      ty delegate = this.b;
      if (delegate != null) {
         delegate.zze();
      }

   }

   @Override
   public final synchronized void zzi() throws RemoteException {
      ty delegate = this.b;
      if (delegate != null) {
         delegate.zzi();
      }

   }

   @Override
   public final synchronized void zzq() throws RemoteException {
      ty delegate = this.b;
      if (delegate != null) {
         delegate.zzq();
      }

   }

   @Override
   public final synchronized void zzs(int code) {
      ty delegate = this.b;
      if (delegate != null) {
         delegate.zzs(code);
      }

   }

   @Override
   public final synchronized void zzf() throws RemoteException {
      ty delegate = this.b;
      if (delegate != null) {
         delegate.zzf();
      }

   }

   @Override
   public final synchronized void zzh() throws RemoteException {
      ty delegate = this.b;
      if (delegate != null) {
         delegate.zzh();
      }

   }

   @Override
   public final synchronized void zzz() throws RemoteException {
      ty delegate = this.b;
      if (delegate != null) {
         delegate.zzz();
      }

   }

   /**
    * Accepts the call and does nothing, so neither receiver is notified.
    */
   @Override
   public final synchronized void E1(ds metadata, String value) {
   }

   @Override
   public final synchronized void zzj() throws RemoteException {
      ty delegate = this.b;
      if (delegate != null) {
         delegate.zzj();
      }

      // Runs after the call on b, so c is notified second; if b's zzj throws RemoteException,
      // c.c() is skipped.
      androidx.media3.session.i3_2 session = this.c;
      if (session != null) {
         session.c();
      }

   }

   @Override
   public final synchronized void zzk() throws RemoteException {
      ty delegate = this.b;
      if (delegate != null) {
         delegate.zzk();
      }

   }

   @Override
   public final synchronized void zzo() throws RemoteException {
      ty delegate = this.b;
      if (delegate != null) {
         delegate.zzo();
      }

   }
}
