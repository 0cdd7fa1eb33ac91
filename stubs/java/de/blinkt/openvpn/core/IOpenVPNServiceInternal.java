// Stand-in for the AIDL interface de.blinkt.openvpn.core.IOpenVPNServiceInternal of the OpenVPN engine
// (the real library is not available here). Written by hand in the generated form; in-process only.
package de.blinkt.openvpn.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IOpenVPNServiceInternal extends IInterface {

    boolean stopVPN(boolean replaceConnection) throws RemoteException;

    /**
     * onTransact is not overridden, so a call reaching this binder from another process runs no
     * method, where a generated stub dispatches it.
     */
    abstract class Stub extends Binder implements IOpenVPNServiceInternal {
        private static final String DESCRIPTOR = "de.blinkt.openvpn.core.IOpenVPNServiceInternal";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The service's own object when the binder is local; null otherwise, as there is no proxy
         * for another process.
         */
        public static IOpenVPNServiceInternal asInterface(IBinder obj) {
            if (obj == null)
                return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IOpenVPNServiceInternal)
                return (IOpenVPNServiceInternal) iin;
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
