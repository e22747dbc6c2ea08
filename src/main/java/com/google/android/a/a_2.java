/*
 * Turns an IBinder into a client proxy: a() returns a new Parcel already stamped with the
 * interface descriptor, and a(Parcel) sends the filled parcel as the first call code and returns
 * the reply.
 */
package com.google.android.a;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class a_2 implements IInterface {
   private final IBinder a;
   private final String b;

   public a_2(IBinder binder, String descriptor) {
      this.a = binder;
      this.b = descriptor;
   }

   public final Parcel a() {
      Parcel data = Parcel.obtain();
      data.writeInterfaceToken(b);
      return data;
   }

   /**
    * The request parcel is recycled in every case; the reply is recycled only on failure, so on
    * success the caller owns it and must recycle it.
    */
   public final Parcel a(Parcel data) throws RemoteException {
      Parcel reply = Parcel.obtain();
      try {
         a.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
         reply.readException();
      } catch (RuntimeException | RemoteException ex) {
         reply.recycle();
         throw ex;
      } finally {
         data.recycle();
      }
      return reply;
   }

   public final IBinder asBinder() {
      return a;
   }
}
