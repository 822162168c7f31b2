/*
 * Defines a Binder interface through which a caller starts a recognition service, stops it with a
 * boolean flag, and asks whether it is recognizing. Stub is the receiving side: a service
 * subclasses it, and onTransact maps each incoming transaction code to the matching method. Proxy
 * is the calling side: each method writes the interface token and any argument into a Parcel,
 * sends it with transact, then reads back any exception and result. asInterface picks between the
 * two, so a caller in the same process skips marshalling. Both sides must agree on the codes and
 * on the order in which values are written and read.
 */
package com.zenvetia.bcr.worldcard.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Recognition Service Interface
 */
public interface IRecognize extends IInterface {
    public static abstract class Stub extends Binder implements IRecognize {
    	
        /**
         * Written first into every request and checked by enforceInterface, so a Parcel built for
         * another interface is rejected before any argument is read.
         */
        private static final String DESCRIPTOR = "com.zenvetia.bcr.worldcard.aidl.IRecognize";

        /**
         * Transaction codes shared by Stub and Proxy; changing one on a single side sends calls to
         * the wrong method.
         */
        static final int TRANSACTION_startRecognize = 1;
        static final int TRANSACTION_stopRecognize = 2;
        static final int TRANSACTION_isRecognize = 3;

        /**
         * Registering this object under DESCRIPTOR lets queryLocalInterface return it, which is
         * how asInterface detects a caller in the same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IRecognize asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A non-null result means the binder lives in this process, so the object is used
            // directly and calls need no Parcels.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IRecognize))) {
                return ((IRecognize) iin);
            }
            // Otherwise, including when the local object is not an IRecognize, every call is
            // marshalled through the binder.
            return new Proxy(obj);
        }

        @Override
		public IBinder asBinder() {
            return this;
        }

        @Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query without checking a token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_startRecognize: {
                    data.enforceInterface(DESCRIPTOR);
                    this.startRecognize();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopRecognize: {
                    data.enforceInterface(DESCRIPTOR);
                    final boolean _arg0;
                    // Proxy writes 1 for true and 0 for false; any non-zero int reads as true.
                    _arg0 = (0 != data.readInt());
                    this.stopRecognize(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isRecognize: {
                    data.enforceInterface(DESCRIPTOR);
                    final boolean _result = this.isRecognize();
                    reply.writeNoException();
                    // Proxy.isRecognize reads this int only after readException, so it must follow
                    // the no-exception marker.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
            }
            // Codes not handled above go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IRecognize {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
            
            /*
             * Starts the recognition in the remote service
             */
            @Override
            public void startRecognize() throws RemoteException {
                // Both Parcels come from a pool and are recycled in finally, so they are returned
                // even when transact or readException throws.
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_startRecognize, _data, _reply, 0);
                    // Rethrows an exception that the service wrote into the reply, so a failure on
                    // the remote side surfaces in the caller.
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            
            @Override
            public void stopRecognize(boolean aIsDestory) throws RemoteException {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(((aIsDestory) ? (1) : (0)));
                    mRemote.transact(Stub.TRANSACTION_stopRecognize, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            
            /*
             * Check if the recognition service is running(under recognition behavior)
             */
            @Override
            public boolean isRecognize() throws RemoteException {
            	
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                boolean _result = false;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isRecognize, _data, _reply, 0);
                    _reply.readException();
                    // Reads the int written after writeNoException; any non-zero value means the
                    // service reported that it is recognizing.
                    _result = (0 != _reply.readInt());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }

    // AIDL Method declare
    public void startRecognize() throws RemoteException;
    
    public void stopRecognize(boolean aIsDestory) throws RemoteException;

    public boolean isRecognize() throws RemoteException;
}
